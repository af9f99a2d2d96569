/*
 * Robolectric tests of the homework module for a teacher and a parent. open() enters the module
 * through CourseTest.module with a seeding callback, keeps the activity and its list in fields,
 * and waits for the first item. item() maps a homework index to an adapter position past the pull
 * header. The tests cover listing, the detail with unconfirmed names, deleting only one's own
 * homework, loading older pages on a fling and newer ones on a pull, and publishing with a photo.
 */
package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.NewHomeWorkActivity;
import com.norvonix.primary.homework.HomeWorkItem;
import com.norvonix.primary.homework.ListHomeWorkActivity;
import com.norvonix.primary.notice.DetailAnnounceActivity;
import com.norvonix.primary.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * Both fields are set by open(), so every test must call it before item() or rows are used.
     */
    private ListHomeWorkActivity list;
    private ListView rows;

    private void open(String account, Runnable seed) {
        list = (ListHomeWorkActivity) CourseTest.module(account, "作业", ListHomeWorkActivity.class, seed);
        rows = list.findViewById(R.id.homework_dynamic_list);
        waitUntil("homework", () -> item(0) != null);
    }

    /** The homework in the list's row i (after the pull header), or null. */
    private HomeWorkItem item(int i) {
        // With one header, item(0) reads adapter position 1. Once the position reaches the count
        // it returns null, which lets waitUntil poll item(n) != null while a page loads.
        int p = i + rows.getHeaderViewsCount();
        return p < rows.getAdapter().getCount() ? (HomeWorkItem) rows.getAdapter().getItem(p) : null;
    }

    @Test
    public void listsTheClassHomeworkOpensOneAndDeletesOnlyOwn() {
        open("13800000002", () -> { });
        assertEquals("语文背诵", item(0).title);
        assertEquals("数学练习", item(1).title);
        st().business(7401).add("confirmed", new com.google.gson.JsonParser().parse("[3001]")); // 陈小明's parent has read it
        // Adapter position 2 is item(1), the homework marked confirmed just above, so its detail
        // lists exactly one unconfirmed name.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        DetailAnnounceActivity detail = follow(list, DetailAnnounceActivity.class);
        assertEquals("数学练习", ((HomeWorkItem) detail.getIntent().getSerializableExtra("item")).title);
        android.widget.GridView unread = detail.findViewById(R.id.unreadlist);
        waitUntil("unconfirmed names", () -> unread.getAdapter() != null);
        assertEquals(1, unread.getAdapter().getCount());
        assertEquals("张小丽", unread.getAdapter().getItem(0));

        // A long press on a homework this teacher did not publish shows no dialog. Position 1, her
        // own (business 7402), does, and confirming it deletes only that row on the server.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("deleted", () -> st().business(7402) == null);
        assertNotNull(st().business(7401));
    }

    @Test
    public void aParentLoadsOlderHomeworkAtTheEndAndNewerOnAPull() {
        // The seed copies homework 7401 ten times as 7410 to 7419, titled "练习0" to "练习9", giving
        // twelve in all.
        open("13900000004", () -> { for (int i = 0; i < 10; i++) copyRow("homeworks", 7401, 7410 + i, "title", "练习" + i); });
        waitUntil("first page", () -> item(9) != null);
        // Newest comes first and the first page holds ten items, so item(10) is absent until the
        // fling loads the older page.
        assertEquals("练习9", item(0).title);
        assertNull(item(10));
        flingToEnd(rows);
        waitUntil("older page", () -> item(11) != null);
        assertEquals("数学练习", item(11).title);
        copyRow("homeworks", 7401, 7420, "title", "新作业");
        ((XListView) rows).refresh();
        waitUntil("newer", () -> "新作业".equals(item(0).title));
        // 12 seeded plus the one new homework gives 13, with the header and footer rows left out
        // of the count.
        assertEquals(13, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // Position 1 is the new homework 7420; opening it as a parent records her student's
        // confirmation on the server.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        follow(list, DetailAnnounceActivity.class);
        waitUntil("homework confirmed", () -> st().business(7420).has("confirmed"));
        assertEquals("[3001]", st().business(7420).get("confirmed").toString());
    }

    @Test
    public void aTeacherPublishesHomeworkWithAPhotoAndItHeadsTheList() throws Exception {
        open("13800000002", () -> { });
        click(list, R.id.public_head_in);
        NewHomeWorkActivity screen = follow(list, NewHomeWorkActivity.class);
        // Publishing with an empty title is refused with the title_null toast.
        click(screen, R.id.public_head_in);
        assertEquals(screen.getString(R.string.title_null), lastToast());
        type(screen, R.id.point_title_value, "画一幅秋天");
        type(screen, R.id.point_content_value, "用彩笔画");
        Intent picker = add(screen, "图片");
        answer(screen, picker, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS,
                new ArrayList<>(Arrays.asList(file("leaf.png").getPath()))));
        int before = st().table("homeworks").size();
        click(screen, R.id.public_head_in);
        click(screen, R.id.public_head_in);
        waitUntil("published", screen::isFinishing);
        assertEquals("发布成功", lastToast());
        // The list only reloads when it receives the publish result, which is delivered here by
        // hand.
        shadowOf(list).receiveResult(new Intent(list, NewHomeWorkActivity.class), Activity.RESULT_OK, null);
        waitUntil("new homework", () -> "画一幅秋天".equals(item(0).title));
        JsonArray all = st().table("homeworks");
        assertEquals(before + 1, all.size());
        JsonObject added = all.get(all.size() - 1).getAsJsonObject();
        // Content, account_id 102 and one picture URL are joined into one string so that a single
        // assertion checks all three.
        assertEquals("用彩笔画 102 1", added.get("content").getAsString() + " " + added.get("account_id") + " " + added.getAsJsonArray("picture_urls").size());
    }
}
