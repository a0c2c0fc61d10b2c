/*
 * Each test opens a product's Q&A list through ReviewSteps.open and works it by taps and typing;
 * for deletes and writes it reads the server's saved questions back from ReviewRoutes.qnas through
 * kept. The product and member pick the data each case needs: 1001 has 23 questions and is seen
 * signed out, while 1002 has 4 with one of them by review01.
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

import android.widget.TextView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shophost.Host;
import shopstub.ReviewRoutes;

/** The Q&A jobs, from the product screen's Q&A button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QnaTest {

    private static JSONObject kept(String product, String member) {
        JSONObject found = null;
        for (JSONObject q : ReviewRoutes.qnas) {
            // Every question is scanned and the last match kept, and optString gives an empty
            // string for a missing field, so a question without those fields never matches; null
            // means none, which the delete test relies on.
            if (q.optString("product").equals(product) && q.optString("member").equals(member)) found = q;
        }
        return found;
    }

    @Test
    public void listOpensOneAnswerAtATimeAndPages() throws Exception {
        Host host = open("1001", null, "상품 문의(23)");
        assertEquals(MenuType.PRODUCT_QNA, screen());
        // The button read 23, but the first page holds 20 rows until the scroll below.
        assertEquals(20, rows(host));
        assertTrue(shown(row(host, "사이즈가 어떻게 되나요?"), R.id.btn_item_qna_tag_reply));
        host.tap("사이즈가 어떻게 되나요?");
        assertEquals("M 기준 가슴단면 56cm입니다.",
                ((TextView) row(host, "사이즈가 어떻게 되나요?").findViewById(R.id.tv_item_qna_reply)).getText().toString());
        // Opening another row closes the first, and a second tap on the open row closes it.
        host.tap("언제 다시 들어오나요?");
        assertFalse(shown(row(host, "사이즈가 어떻게 되나요?"), R.id.tv_item_qna_reply));
        assertTrue(shown(row(host, "언제 다시 들어오나요?"), R.id.tv_item_qna_reply));
        host.tap("언제 다시 들어오나요?");
        assertFalse(shown(row(host, "언제 다시 들어오나요?"), R.id.tv_item_qna_reply));
        // not answered yet, and not the user's
        host.tap("색이 사진과 같나요?");
        assertFalse(shown(row(host, "색이 사진과 같나요?"), R.id.tv_item_qna_reply));
        assertFalse(shown(row(host, "색이 사진과 같나요?"), R.id.btn_item_qna_remove));

        host.scroll("listview");
        assertEquals(23, rows(host));
    }

    @Test
    public void onlyOnesOwnQuestionIsDeleted() throws Exception {
        Host host = open("1002", "review01", "상품 문의(4)");
        host.tap("선물 포장이 되나요?");
        assertFalse(shown(row(host, "선물 포장이 되나요?"), R.id.btn_item_qna_remove));
        host.tap("색이 사진과 같나요?");
        assertTrue(shown(row(host, "색이 사진과 같나요?"), R.id.btn_item_qna_remove));
        // After the confirm the row is gone from the screen, the count drops from 4 to 3, and the
        // server no longer holds review01's question on 1002.
        host.tap("btn_item_qna_remove");
        alert(host, "문의를 삭제하시겠습니까?", "확인");
        assertNull(host.find("색이 사진과 같나요?"));
        assertEquals(3, rows(host));
        assertNull(kept("1002", "review01"));
    }

    @Test
    public void questionIsWrittenAfterSigningIn() throws Exception {
        Host host = open("1003", null, "상품 문의");
        host.tap("btn_product_review_write");
        assertEquals(MenuType.SIGN_IN, screen());
        host.type("edit_login_id", "review01");
        host.type("edit_login_password", "password01");
        host.tap("btn_login_ok");
        // Sign-in returns to the Q&A list, not to the write screen, so the write button is tapped
        // again.
        assertEquals(MenuType.PRODUCT_QNA, screen());

        host.tap("btn_product_review_write");
        assertEquals(MenuType.PRODUCT_QNA_WRITE, screen());
        assertNotNull(host.find("review01@example.com"));
        // 끈 길이 is 4 characters counting its space, under the 5 the alert asks for, so the write is
        // refused.
        host.type("edit_product_qna_write_message", "끈 길이");
        host.tap("btn_menu");
        alert(host, "문의 내용을 5자 이상 입력해 주세요.", "확인");
        host.back();
        // Back with text typed asks before discarding; 취소 keeps the write screen open.
        alert(host, "작성 중인 내용이 사라집니다.", "취소");
        host.type("edit_product_qna_write_message", "끈 길이를 줄일 수 있나요?");
        host.tap("tv_product_qna_write_email_receive_check");
        host.tap("btn_menu");

        assertEquals(MenuType.PRODUCT_QNA, screen());
        assertNotNull(host.texts(), host.find("끈 길이를 줄일 수 있나요?"));
        JSONObject q = kept("1003", "review01");
        // Both saved fields go into one string so a failure shows them together; after the check
        // tap, replymail is saved as n.
        assertEquals("review01@example.com n", q.getString("email") + " " + q.getString("replymail"));
    }
}
