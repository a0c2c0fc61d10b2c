/*
 * Each test opens a product's review list through ReviewSteps.open and checks both the screen and,
 * through kept, what the server saved. Rows are found by their text; stars are checked by the
 * drawable resource each star view was made from, and other row parts by their visibility. The
 * three flows are a signed-out list with paging, review01 editing then deleting their review on
 * 1021, and review01 writing a new one with two photos on 1010.
 */
package com.norvatia.shop29cm.review;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.review.ReviewSteps.open;
import static com.norvatia.shop29cm.review.ReviewSteps.row;
import static com.norvatia.shop29cm.review.ReviewSteps.rows;
import static com.norvatia.shop29cm.review.ReviewSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;
import shopstub.ReviewRoutes;

/** The review jobs, from the product screen's review button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewTest {

    /** The server's review of member on product, the newest, or null. */
    static JSONObject kept(String product, String member) {
        JSONObject found = null;
        // Every review is scanned and the last match kept; a review without product or member
        // reads as an empty string and never matches.
        for (JSONObject r : ReviewRoutes.reviews) {
            if (r.optString("product").equals(product) && r.optString("member").equals(member)) found = r;
        }
        return found;
    }

    private static int star(View row, int id) {
        // shadowOf gives the resource id the background drawable was created from, so on and off
        // stars compare as drawable ids.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsStarsAndPhotosAndPagesToTheLast() throws Exception {
        Host host = open("1006", null, "상품 후기(23)");
        assertEquals(MenuType.PRODUCT_REVIEW, screen());
        // 23 reviews, 20 of them on the first page.
        assertEquals(20, rows(host));
        View first = row(host, "포장이 꼼꼼했어요.");
        // Star 3 on and star 4 off pin where this row's rating stops.
        assertEquals(R.drawable.ico_star_32_on, star(first, R.id.img_item_review_rating_3));
        assertEquals(R.drawable.ico_star_32_off, star(first, R.id.img_item_review_rating_4));
        // This row has no photo dot; the row checked next has one.
        assertFalse(shown(first, R.id.img_item_review_dot_img));

        assertTrue(shown(row(host, "색이 예뻐서 자주 쓸 것 같아요."), R.id.img_item_review_dot_img));
        host.tap("배송이 빨라서 좋았어요.");
        View twoPhotos = row(host, "배송이 빨라서 좋았어요.");
        assertTrue(shown(twoPhotos, R.id.img_item_review_00));
        assertTrue(shown(twoPhotos, R.id.img_item_review_01));
        // Signed out, an open row shows its photos but no delete or edit button.
        assertFalse(shown(twoPhotos, R.id.btn_item_review_remove));
        assertFalse(shown(twoPhotos, R.id.btn_item_review_modify));
        // another row opens in its place
        host.tap("색이 예뻐서 자주 쓸 것 같아요.");
        View onePhoto = row(host, "색이 예뻐서 자주 쓸 것 같아요.");
        assertTrue(shown(onePhoto, R.id.img_item_review_00));
        assertFalse(shown(onePhoto, R.id.img_item_review_01));
        assertFalse(shown(row(host, "포장이 꼼꼼했어요."), R.id.img_item_review_00));

        // The first scroll brings the last 3 rows; the second adds none.
        host.scroll("listview");
        assertEquals(23, rows(host));
        host.scroll("listview");
        assertEquals(23, rows(host));
    }

    @Test
    public void ownReviewIsEditedThenDeleted() throws Exception {
        Host host = open("1021", "review01", "상품 후기(4)");
        // The photo's address is taken before the edit, to check it is unchanged after.
        String photo = kept("1021", "review01").getJSONArray("image").getJSONObject(0).getString("url");
        host.tap("포장이 꼼꼼했어요.");
        assertTrue(shown(row(host, "포장이 꼼꼼했어요."), R.id.btn_item_review_remove));
        host.tap("btn_item_review_modify");
        alert(host, "후기를 수정하시겠습니까?", "확인");
        assertEquals(MenuType.PRODUCT_REVIEW_WRITE, screen());
        // The write screen opens filled: rating 4, the old text, and the one photo with its remove
        // button.
        assertEquals(4, ((RatingBar) host.find("ratingbar_product_review")).getRating(), 0);
        assertEquals("포장이 꼼꼼했어요.", ((EditText) host.find("edit_product_review_message")).getText().toString());
        assertNotNull(host.find("btn_item_uload_image_remove"));
        host.type("edit_product_review_message", "포장이 꼼꼼하고 펜도 부드러워요.");
        host.tap("btn_menu");

        assertEquals(MenuType.PRODUCT_REVIEW, screen());
        assertNotNull(host.texts(), host.find("포장이 꼼꼼하고 펜도 부드러워요."));
        JSONObject r = kept("1021", "review01");
        assertEquals("포장이 꼼꼼하고 펜도 부드러워요.", r.getString("text"));
        JSONObject image = r.getJSONArray("image").getJSONObject(0);
        // The unchanged photo keeps its address and is saved as 640x480.
        assertEquals(photo + " 640x480", image.getString("url") + " " + image.getInt("width") + "x" + image.getInt("height"));

        host.tap("btn_item_review_remove");
        alert(host, "후기를 삭제하시겠습니까?", "확인");
        assertNull(host.find("포장이 꼼꼼하고 펜도 부드러워요."));
        // 4 rows before the delete, 3 after.
        assertEquals(3, rows(host));
        // the row opened in its place is not the user's: no edit or delete on it
        assertNull(host.find("btn_item_review_remove"));
        assertNull(kept("1021", "review01"));
    }

    @Test
    public void reviewIsWrittenWithPhotosFromTheCameraAndTheGallery() throws Exception {
        Host host = open("1010", "review01", "상품 후기(2)");
        host.tap("btn_product_review_write");
        assertEquals(MenuType.PRODUCT_REVIEW_WRITE, screen());
        // A tap on the rating bar is saved as rating 3, checked below.
        host.tap("ratingbar_product_review");
        host.type("edit_product_review_message", "가볍고 발이 편해요. 매일 신어요.");
        host.tap("btn_product_review_add_pic");
        // The first photo, added through btn_product_review_add_pic with a 90 turn, is saved
        // 480x640; the second, through btn_product_review_add_image and level, is saved 640x480,
        // in the order they were added.
        host.step("photo:90");
        host.tap("btn_product_review_add_image");
        host.step("photo");
        host.tap("btn_menu");
        // The host passes 1000 so the uploads and the save finish before the screen is checked.
        host.pass(1000);

        assertEquals(MenuType.PRODUCT_REVIEW, screen());
        assertNotNull(host.texts(), host.find("가볍고 발이 편해요. 매일 신어요."));
        JSONObject r = kept("1010", "review01");
        assertEquals(3, r.getInt("rating"));
        JSONArray images = r.getJSONArray("image");
        assertEquals(2, images.length());
        assertEquals("480x640", images.getJSONObject(0).getInt("width") + "x" + images.getJSONObject(0).getInt("height"));
        assertEquals("640x480", images.getJSONObject(1).getInt("width") + "x" + images.getJSONObject(1).getInt("height"));
        // The second photo's address starts with the server's base and /upload/, so it went to
        // that server.
        assertTrue(images.toString(), images.getJSONObject(1).getString("url").startsWith(host.server.base() + "/upload/"));
        // The order number, option code and price go into one string so a failure shows all three.
        assertEquals("2016070500201 0002 59000", String.join(" ", r.getString("ordernumber"), r.getString("optioncode"), r.getString("usersellprice")));
    }
}
