/*
 * Tests event comments against the stub server: the detail's latest comments, the full list from
 * 더보기 paged, writing as a guest or as a member, and removing with confirmation. event opens an
 * event by title, as a guest when the member is null; row yields the list row holding a text, or
 * null when none does.
 */
package com.norvatia.shop29cm.event;

import android.view.View;
import android.widget.ListView;

import com.norvatia.shop29cm.R;
import com.norvatia.shop29cm.util.MenuManager.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shophost.Host;

import static com.norvatia.shop29cm.AppSteps.alert;
import static com.norvatia.shop29cm.AppSteps.click;
import static com.norvatia.shop29cm.AppSteps.page;
import static com.norvatia.shop29cm.AppSteps.screen;
import static com.norvatia.shop29cm.AppSteps.text;
import static com.norvatia.shop29cm.event.EventScreens.event;
import static com.norvatia.shop29cm.event.EventScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An event's comments: the latest in the detail, the list from "more" paged, writing (a guest is
 * asked to sign in), removing one's own with confirmation. Writing goes to the event "문구 이야기".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventCommentTest {
    private static final String DETAIL = "listview_event_detail";
    private static final String LIST = "listview";
    /**
     * The member signed in for writing; its comments show this id and are the only ones with a
     * remove button.
     */
    private static final String MEMBER = "event01";

    private static View remove(View row) {
        return row.findViewById(R.id.btn_item_comment_remove);
    }

    @Test
    public void moreOpensAllTheCommentsNewestFirstPaged() throws Exception {
        Host host = event(null, "여름 린넨 기획전");
        // the detail shows the latest three
        row(host, DETAIL, "더보기");
        // The detail holds only the latest three comments, so an older one is absent from it.
        assertTrue(host.find("배송이 빨라요.").isShown());
        assertTrue(host.find("린넨 팬츠도 있으면 좋겠어요.").isShown());
        assertNull(host.find("손수건 받고 싶어요."));

        host.tap("더보기");
        assertEquals(MenuType.EVENT_COMMENT, screen());
        assertEquals("501", page().bundle.getString("idx"));
        // Opened from 더보기, the comment screen starts without the writing area.
        assertNull(host.find("view_comment_write"));
        // five on the first page, the other two on the next
        ListView list = (ListView) host.find(LIST);
        // The footer is subtracted so only comment rows count: 5 from the first page plus 2 from
        // the next make 7, and no loading view remains once all pages are in.
        assertEquals(7, list.getCount() - list.getFooterViewsCount());
        assertNull(host.find("img_common_loading"));
        assertEquals("배송이 빨라요.", text(list.getChildAt(0), R.id.tv_item_comment_text));
        assertEquals("member02", text(list.getChildAt(0), R.id.tv_item_comment_id));
        // Seen as a guest, so no remove button shows even on the newest comment.
        assertFalse(remove(list.getChildAt(0)).isShown());
        assertEquals("린넨 셔츠 사고 싶어요.", text(row(host, LIST, "린넨 셔츠 사고 싶어요."), R.id.tv_item_comment_text));
    }

    @Test
    public void aGuestWhoWritesIsAskedToSignIn() throws Exception {
        Host host = event(null, "문구 이야기");
        host.tap("더보기");
        host.tap("btn_comment_write");
        assertEquals(MenuType.SIGN_IN, screen());
        assertEquals(0, page().bundle.getInt("login_type"));
    }

    @Test
    public void aCommentWrittenFromTheDetailShowsThereOnReturnAndIsRemovedAfterConfirming() throws Exception {
        Host host = event(MEMBER, "문구 이야기");
        // 댓글 쓰기 opens the comment screen with the editor already shown, unlike 더보기.
        host.tap("댓글 쓰기");
        assertEquals(MenuType.EVENT_COMMENT, screen());
        assertTrue(host.find("edit_comment_write").isShown());
        host.type("edit_comment_write", "만년필이 좋아요");
        host.tap("btn_comment_write_done");
        // The new comment comes back as the first child, newest first, with the member's id and a
        // remove button.
        View mine = ((ListView) host.find(LIST)).getChildAt(0);
        assertEquals("만년필이 좋아요", text(mine, R.id.tv_item_comment_text));
        assertEquals(MEMBER, text(mine, R.id.tv_item_comment_id));
        assertTrue(remove(mine).isShown());

        host.back();
        assertEquals(MenuType.EVENT_DETAIL, screen());
        click(host, remove(row(host, DETAIL, "만년필이 좋아요")));
        assertEquals("댓글을 삭제하시겠습니까?", text(host, "message"));
        // button2 cancels, so the row must still be found for the second try; button1 then removes
        // it from the detail and from the full list.
        host.tap("button2");
        click(host, remove(row(host, DETAIL, "만년필이 좋아요")));
        host.tap("button1");
        assertNull(host.find("만년필이 좋아요"));
        host.tap("더보기");
        assertNull(row(host, LIST, "만년필이 좋아요"));
    }

    @Test
    public void inTheListAnEmptyCommentFailsAndOnlyOnesOwnIsRemoved() throws Exception {
        Host host = event(MEMBER, "문구 이야기");
        host.tap("더보기");
        assertFalse(remove(row(host, LIST, "연필도 보고 싶어요.")).isShown());
        host.tap("btn_comment_write");
        // Done with nothing typed gives the empty-content alert.
        host.tap("btn_comment_write_done");
        assertEquals("내용을 입력해 주세요.", alert(host));

        host.tap("btn_comment_write");
        host.type("edit_comment_write", "잉크 색이 궁금해요");
        host.tap("btn_comment_write_done");
        click(host, remove(row(host, LIST, "잉크 색이 궁금해요")));
        host.tap("button2");
        assertTrue(row(host, LIST, "잉크 색이 궁금해요").isShown());
        click(host, remove(row(host, LIST, "잉크 색이 궁금해요")));
        host.tap("button1");
        assertNull(row(host, LIST, "잉크 색이 궁금해요"));
        // the server keeps it removed
        host.back();
        // Reopening the list loads it from the server again, where the removal stuck and another
        // member's comment remains without a remove button.
        host.tap("더보기");
        assertNull(row(host, LIST, "잉크 색이 궁금해요"));
        assertTrue(row(host, LIST, "연필도 보고 싶어요.").isShown());
    }
}
