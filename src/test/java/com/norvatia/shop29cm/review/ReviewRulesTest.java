/*
 * The write button is tried signed out and under three signed-in cases that must each be refused
 * with their own alert. Then the write screen is taken through its checks in order: rating, text
 * length, the photo limit, the info screen, discard on back, and an upload made to fail by a
 * system property and then confirmed.
 */
package com.norvatia.shop29cm.review;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.review.ReviewSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvatia.shop29cm.ProductReviewInfoActivity;
import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

/** The rules the review jobs rest on: who may write, the write screen's checks, the photo limit, a failed upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReviewRulesTest {

    @Test
    public void theReviewerStateDecidesWhoWrites() throws Exception {
        Host host = open("1001", null, "상품 후기(4)");
        host.tap("btn_product_review_write");
        assertEquals(MenuType.SIGN_IN, screen());
        // The sign-in page is opened with login_type 3 in its bundle.
        assertEquals(3, MenuManager.getInstance().getCurrentPage().bundle.getInt("login_type"));

        // Each case is product, member and the expected alert: purchase required, already written,
        // and the writing period passed.
        String[][] cases = {{"1001", "review01", "구매하신 분만 후기를 쓸 수 있습니다."},
                {"1016", "review01", "이미 후기를 쓰셨습니다."}, {"1001", "member01", "후기 작성 기간이 지났습니다."}};
        for (String[] c : cases) {
            host = open(c[0], c[1], "상품 후기");
            host.tap("btn_product_review_write");
            alert(host, c[2], "확인");
            assertEquals(MenuType.PRODUCT_REVIEW, screen());
        }
    }

    private static Bitmap photo(Host host, int i) {
        ViewGroup pics = (ViewGroup) host.find("view_product_review_pics");
        return ((BitmapDrawable) ((ImageView) pics.getChildAt(i).findViewById(R.id.img_item_uload_image)).getDrawable()).getBitmap();
    }

    @Test
    public void theWriteScreenChecksRatingTextAndPhotosAndRetriesAFailedUpload() throws Exception {
        Host host = open("1014", "review01", "상품 후기(4)");
        host.tap("btn_product_review_write");
        // With nothing filled in, the rating is checked first.
        host.tap("btn_menu");
        alert(host, "별점을 선택해 주세요.", "확인");
        host.tap("ratingbar_product_review");
        // 좋아요 with its trailing space is 4 characters, one short of 5, so with the rating now set
        // the text check refuses it.
        host.type("edit_product_review_message", "좋아요 ");
        host.tap("btn_menu");
        alert(host, "후기 내용을 5자 이상 입력해 주세요.", "확인");

        // the gallery's photo, kept turned: scaled to 640 wide, then turned; the camera's, kept level
        host.tap("btn_product_review_add_image");
        host.step("photo:90");
        assertEquals("480x640", photo(host, 0).getWidth() + "x" + photo(host, 0).getHeight());
        host.tap("btn_product_review_add_pic");
        host.step("photo");
        assertEquals("640x480", photo(host, 1).getWidth() + "x" + photo(host, 1).getHeight());
        // The count of outside requests is taken before both buttons are tried at the limit; it
        // stays the same, so neither button asks the gallery or the camera once two photos are
        // held.
        int asked = host.external.size();
        for (String add : new String[] {"btn_product_review_add_image", "btn_product_review_add_pic"}) {
            host.tap(add);
            alert(host, "사진은 2장까지 올릴 수 있습니다.", "확인");
        }
        assertEquals(asked, host.external.size());
        host.tap("btn_item_uload_image_remove");
        assertEquals(1, ((ViewGroup) host.find("view_product_review_pics")).getChildCount());

        host.tap("tv_title");
        assertTrue(host.top() instanceof ProductReviewInfoActivity);
        host.tap("btn_close");
        host.back();
        alert(host, "작성 중인 내용이 사라집니다.", "취소");
        assertEquals(MenuType.PRODUCT_REVIEW_WRITE, screen());

        host.type("edit_product_review_message", "좋아요. 잘 쓰고 있어요.");
        // The property is cleared in finally, so a failed assertion leaves no failing mode for
        // later tests; the tap on 확인 comes after it is cleared, and the review is then kept with
        // the one remaining photo.
        System.setProperty("shop.mode", "fail");
        try {
            host.tap("btn_menu");
            host.pass(1000);
            assertTrue(host.texts(), host.find("사진을 올리지 못했습니다.") != null);
        } finally {
            System.clearProperty("shop.mode");
        }
        host.tap("확인");
        host.pass(1000);
        assertEquals(MenuType.PRODUCT_REVIEW, screen());
        assertEquals(1, ReviewTest.kept("1014", "review01").getJSONArray("image").length());
    }
}
