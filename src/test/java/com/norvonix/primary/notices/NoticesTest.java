/*
 * Tests the notice list, deletion, detail and confirmation screens against the fake backend. state
 * exposes the backend's tables to this class and to CommentsScoresTest, and notice writes rows
 * straight into the notices table. openNotices signs in, runs a seed before the personal tab
 * loads, then opens the first module whose tag, after its first character, is Announce. The list
 * carries a header, so rows are read through the wrapped adapter, and clicks and long presses use
 * positions shifted up by one.
 */
package com.norvonix.primary.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainPersonalFragment;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.notice.DetailAnnounceActivity;
import com.norvonix.primary.notice.ListAnnounceActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notice list, delete, detail, confirm. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    static State state() {
        // Every access goes through BackendServer.start(), whose state holds the tables that tests
        // seed and inspect.
        return BackendServer.start().state();
    }

    /** Signs in and taps the personal tab's notice module. */
    static ListAnnounceActivity openNotices(String account) {
        return openNotices(account, () -> { });
    }

    static ListAnnounceActivity openNotices(String account, Runnable seed) {
        MainActivity main = AppTestSupport.signIn(account, "Abc12345");
        seed.run();
        Fragment tab = AppTestSupport.showTab(main, MainPersonalFragment.class);
        GridView grid = tab.getView().findViewById(R.id.mana_gridView);
        AppTestSupport.waitUntil("modules", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String tag = ((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG();
            // The tag's first character is skipped, so any tag ending in Announce after one
            // leading character matches; null tags are passed over.
            if (tag != null && tag.substring(1).equals("Announce")) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return AppTestSupport.follow(main, ListAnnounceActivity.class);
            }
        }
        throw new AssertionError("no notice module");
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.notice_dynamic_list);
    }

    static ListAdapter rows(ListView l) {
        // The list's adapter is a HeaderViewListAdapter; the wrapped adapter counts only notices,
        // which is what waitRows and title rely on.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    static String title(ListView l, int row) {
        return ((TextView) rows(l).getView(row, null, l).findViewById(R.id.announce_title)).getText().toString();
    }

    static void waitRows(ListView l, int n) {
        AppTestSupport.waitUntil(n + " notices", () -> rows(l).getCount() == n);
    }

    /** A notice from teacher 102 to the students of the given ids (type 4) or classes (type 2). */
    static JsonObject notice(long id, int type, String title, long... to) {
        JsonObject n = new JsonObject();
        n.addProperty("business_id", id);
        n.addProperty("reference_id", 1001);
        n.addProperty("type", type);
        JsonArray ids = new JsonArray();
        for (long t : to) ids.add(t);
        n.add("relation_ids", ids);
        // The receivers text depends only on type: type 4 gets two student names, any other type a
        // class name.
        n.addProperty("receivers", type == 4 ? "陈小明、张小丽" : "一年级一班");
        n.addProperty("title", title);
        n.addProperty("content", "内容" + id);
        n.addProperty("account_id", 102);
        n.addProperty("account_name", "李老师");
        // The day digit is id % 9 + 1, always between 1 and 9; for example, id 7601 gives 5 + 1 =
        // 6.
        n.addProperty("publish_time", "2024-11-0" + (id % 9 + 1) + " 08:00:00");
        n.add("picture_urls", new JsonArray());
        n.add("confirmed", new JsonArray());
        // The same object is returned after being added, and later tests add pictures and
        // confirmations to it.
        state().table("notices").add(n);
        return n;
    }

    @Test
    public void listShowsNewestFirstRefreshesAndLoadsMore() {
        ListAnnounceActivity screen = openNotices("13800000002", () -> {
            // Eleven class notices, 7601 to 7611, are added on top of the one already seeded.
            for (int i = 1; i <= 11; i++) notice(7600 + i, 2, "通知" + i, 2001);
        });
        // The first page holds 10 rows, newest first: notice 11 at row 0 and notice 2 at row 9.
        waitRows(list(screen), 10);
        assertEquals("通知11", title(list(screen), 0));
        assertEquals("通知2", title(list(screen), 9));
        screen.onLoadMore();
        // Loading more adds notice 1 and the notice seeded before, giving 12 rows with the earlier
        // notice last.
        waitRows(list(screen), 12);
        assertEquals("期中家长会通知", title(list(screen), 11));
        notice(7800, 2, "新通知", 2001);
        // Refreshing picks up 7800, added after the list loaded, at the top.
        screen.onRefresh();
        waitRows(list(screen), 13);
        assertEquals("新通知", title(list(screen), 0));
    }

    @Test
    public void noNoticeShowsTheEmptyLayout() {
        // This account receives no notices, so the empty layout and its message must show.
        ListAnnounceActivity screen = openNotices("13800000003");
        AppTestSupport.waitUntil("empty layout", () -> screen.findViewById(R.id.layout_nothing).getVisibility() == View.VISIBLE);
        assertEquals("暂无通知", ((TextView) screen.findViewById(R.id.text_msg_error)).getText().toString());
    }

    static void longPress(ListView l, int row) {
        // The position is row + 1 because the header takes position 0; no view is passed.
        l.getOnItemLongClickListener().onItemLongClick(l, null, row + 1, row + 1);
    }

    @Test
    public void publisherDeletesOwnNoticeByLongPress() {
        ListAnnounceActivity screen = openNotices("13800000002");
        waitRows(list(screen), 1);
        // Reset clears earlier dialogs, so a null latest dialog later means this long press opened
        // none.
        ShadowAlertDialog.reset();
        longPress(list(screen), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("row removed", () -> rows(list(screen)).getCount() == 0);
        // find returns null once the row with business id 7501 is gone.
        AppTestSupport.waitUntil("deleted on the server", () -> state().find("notices", "business_id", 7501) == null);
    }

    @Test
    public void othersCannotDelete() {
        ListAnnounceActivity screen = openNotices("13900000004");
        waitRows(list(screen), 1);
        ShadowAlertDialog.reset();
        longPress(list(screen), 0);
        // For an account that did not publish the notice, the long press opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void teacherOpensDetailWithReceiversPicturesAndUnconfirmed() {
        ListAnnounceActivity screen = openNotices("13800000002");
        // A type-4 notice to students 3001 and 3004, with 3001 already confirmed, so only one
        // receiver is left unconfirmed.
        JsonObject n = notice(7700, 4, "春游通知", 3001, 3004);
        n.getAsJsonArray("picture_urls").add(state().url() + "files/b/a.png");
        n.getAsJsonArray("confirmed").add(3001);
        // The notice was added after the list loaded, so it appears only after a refresh.
        screen.onRefresh();
        waitRows(list(screen), 2);
        // Position 1 is the first notice below the header, here the one just added, as the detail
        // text checks.
        list(screen).performItemClick(null, 1, 1);
        DetailAnnounceActivity detail = AppTestSupport.follow(screen, DetailAnnounceActivity.class);
        assertEquals("李老师", text(detail, R.id.detail_announce_publish));
        assertEquals("春游通知", text(detail, R.id.detail_announce_title));
        assertEquals("内容7700", text(detail, R.id.detail_announce_content));
        GridView receivers = detail.findViewById(R.id.receiverlist);
        assertEquals(2, receivers.getAdapter().getCount());
        // The unread section is shown because one receiver has not confirmed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_unread).getVisibility());
        GridView unread = detail.findViewById(R.id.unreadlist);
        // The unconfirmed names arrive after the detail opens, so the grid's adapter is awaited.
        AppTestSupport.waitUntil("unconfirmed names", () -> unread.getAdapter() != null);
        assertEquals(1, unread.getAdapter().getCount());
        assertEquals("张小丽", unread.getAdapter().getItem(0));
        GridView pictures = detail.findViewById(R.id.grid_view_announce);
        assertEquals(1, pictures.getAdapter().getCount());
        // Tapping the picture starts the image pager with the notice's picture URLs as its images
        // extra.
        pictures.performItemClick(null, 0, 0);
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringArrayListExtra("images").get(0).endsWith("files/b/a.png"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void parentOpeningANoticeConfirmsIt() {
        ListAnnounceActivity screen = openNotices("13900000004");
        waitRows(list(screen), 1);
        list(screen).performItemClick(null, 1, 1);
        AppTestSupport.follow(screen, DetailAnnounceActivity.class);
        // Opening the detail as the parent adds the child's id to the notice's confirmed list,
        // which then serializes as [3001].
        AppTestSupport.waitUntil("confirmed", () -> state().find("notices", "business_id", 7501)
                .getAsJsonArray("confirmed").toString().equals("[3001]"));
    }
}
