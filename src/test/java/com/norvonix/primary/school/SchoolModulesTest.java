/*
 * Robolectric tests of the school tiles reached from the main screen. They cover news paging and
 * refresh, sharing a news page and clearing its unread dot, and works paging in both directions
 * and opening a work. They also cover publishing a student work, the official website tile, and
 * what each list shows when its table is empty. Each test signs in with a seed runnable that edits
 * the in-process server's tables before the app first loads them. copy takes a table, a source id,
 * a new id and a field value, and returns the new JsonObject for further edits.
 */
package com.norvonix.primary.school;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.school.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainFunHomeActivity;
import com.norvonix.primary.activity.NewBabyWorksActivity;
import com.norvonix.primary.babyworks.ListBabyWorksActivity;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.cook.DetailCookActivity;
import com.norvonix.primary.cook.ListCookActivity;
import com.norvonix.primary.school_news.ListSchoolNewsActivity;
import com.norvonix.primary.view.NoScrollPullRefreshListView;
import com.norvonix.primary.view.xgridview.PullToRefreshGridView;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.controller.MemorySocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolModulesTest {

    /**
     * The pull-to-refresh wrapper is unwrapped to its inner GridView, which holds the counts,
     * cells and item clicks.
     */
    private static GridView grid(Activity works) {
        return ((PullToRefreshGridView) works.findViewById(R.id.babyworks_dynamic_grid)).getRefreshableView();
    }

    @Test
    public void newsListRefreshesLoadsMoreSharesAnItemAndClearsItsTileDot() {
        MainActivity main = signIn("13800000002", () -> {
            // Adds ten news rows with ids 6901 to 6910, titled 旧闻1 to 旧闻10.
            for (int i = 1; i <= 10; i++) copy("school_news", 7001, 6900 + i, "title", "旧闻" + i);
        });
        waitUntil("unread dots", () -> main.findViewById(R.id.dot_school_news).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_school_works).getVisibility());
        click(main, R.id.school_news_layout);
        ListSchoolNewsActivity list = follow(main, ListSchoolNewsActivity.class);
        NoScrollPullRefreshListView rows = list.findViewById(R.id.notice_dynamic_list);
        // The first load shows 12 rows; loading more later brings this to 15.
        waitUntil("news", () -> rows.getCount() == 12);
        assertEquals("校园新闻", text(list, R.id.public_head_title));
        // The first title is checked at index 1 and the newest item is opened at position 1, so
        // row 0 is not a news item.
        assertTrue(rowTexts(rows).get(1).startsWith("读书月活动启动|"));
        // The view count is shown inside the row as "浏览次数:36".
        assertTrue(rowTexts(rows).get(2).startsWith("我校举办秋季运动会|") && rowTexts(rows).get(2).contains("|浏览次数:36|"));

        // Added after the first load and given a link, so only a refresh can bring it to the top.
        copy("school_news", 7001, 7003, "title", "新学期家长会").addProperty("link", st().url() + "share/news?id=7003");
        rows.refresh();
        waitUntil("refreshed", () -> rowTexts(rows).get(1).startsWith("新学期家长会|"));
        // Scrolling to the end asks for the next page, and the list grows from 12 to 15 rows.
        scrollToEnd(rows);
        waitUntil("older news", () -> rows.getCount() == 15);
        // The oldest seeded item, 旧闻1, shows up in the page loaded last.
        assertTrue(rowTexts(rows).get(13).startsWith("旧闻1|"));

        // Position 1 is the newest item, 新学期家长会, which opens in the web screen with its title.
        rows.performItemClick(rows.getChildAt(0), 1, 1);
        ActivityViewWebActivity web = follow(list, ActivityViewWebActivity.class);
        assertEquals("新学期家长会", web.getIntent().getStringExtra("title"));
        click(web, R.id.public_head_in);
        // The share target is the item's link with "&share=true" appended. The image is
        // news_sports.jpg, which the copied row shares with row 7001.
        assertEquals(st().url() + "share/news?id=7003&share=true", MemorySocialService.lastShared.targetUrl);
        assertEquals(st().url() + "files/b/news_sports.jpg", MemorySocialService.lastShared.image.url);
        // Pausing and resuming the main screen makes it fetch unread state again. Only the news
        // dot turns INVISIBLE, and the works dot stays VISIBLE.
        pauseResume(main);
        waitUntil("news dot cleared", () -> main.findViewById(R.id.dot_school_news).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_school_works).getVisibility());
    }

    @Test
    public void worksGridPagesBothWaysAndOpensAWork() {
        MainActivity main = signIn("13900000004", () -> {
            // Adds ten works with ids 6801 to 6810, each with its own student name.
            for (int i = 1; i <= 10; i++) copy("babyworks", 7101, 6800 + i, "student_name", "学生" + i);
        });
        click(main, R.id.school_pic_layout);
        ListBabyWorksActivity list = follow(main, ListBabyWorksActivity.class);
        GridView grid = grid(list);
        // The first page holds 10 cells; scrolling to the end adds 1, and a refresh after copying
        // 7102 adds another at the top.
        waitUntil("works", () -> grid.getCount() == 10);
        // This account gets no publish button on the works list.
        assertEquals(View.GONE, list.findViewById(R.id.public_head_in).getVisibility());
        // A cell's texts are the student name, class and time.
        assertEquals("陈小明|一年级一班|2024-10-18 16:00:00|", rowTexts(grid).get(0));

        scrollToEnd(grid);
        waitUntil("older works", () -> grid.getCount() == 11);
        copy("babyworks", 7101, 7102, "student_name", "新同学");
        ((PullToRefreshGridView) list.findViewById(R.id.babyworks_dynamic_grid)).setRefreshing();
        waitUntil("newer work", () -> grid.getCount() == 12);
        assertTrue(rowTexts(grid).get(0).startsWith("新同学|"));

        // Position 1 is the second cell, 陈小明's work, now that 新同学 sits first; its web screen gets
        // the share/works URL of 7101.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ActivityViewWebActivity web = follow(list, ActivityViewWebActivity.class);
        assertEquals("陈小明", web.getIntent().getStringExtra("title"));
        assertEquals(st().url() + "share/works?id=7101", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void aTeacherPublishesAStudentWork() throws Exception {
        MainActivity main = signIn("13800000002", () -> { });
        click(main, R.id.school_pic_layout);
        ListBabyWorksActivity list = follow(main, ListBabyWorksActivity.class);
        // One work is listed before publishing, and the grid count of 2 later proves the new one
        // was added.
        waitUntil("works", () -> grid(list).getCount() == 1);
        click(list, R.id.public_head_in);
        NewBabyWorksActivity publish = follow(list, NewBabyWorksActivity.class);
        addPhotos(publish, picture("drawing.png"));
        type(publish, R.id.edittext_record, "秋天的树");
        click(publish, R.id.public_head_in);
        // With a photo and text filled in but no student chosen, publishing is refused with this
        // toast.
        assertEquals("请选择学生", lastToast());

        click(publish, R.id.add_student);
        // Item 1 in the student chooser dialog is 张小丽, whose name then shows on the publish
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("张小丽", text(publish, R.id.point_selects_student));
        click(publish, R.id.public_head_in);
        waitUntil("published", publish::isFinishing);
        JsonArray works = st().table("babyworks");
        JsonObject added = works.get(works.size() - 1).getAsJsonObject();
        // get("student_id") prints the raw JSON number, so the stored id 3004 and the description
        // are joined for one comparison.
        assertEquals("3004 秋天的树", added.get("student_id") + " " + added.get("description").getAsString());
        // The publish screen's result code is handed to the list so it reloads, and the new work
        // then appears first.
        shadowOf(list).receiveResult(new Intent(list, NewBabyWorksActivity.class), shadowOf(publish).getResultCode(), null);
        waitUntil("new work listed", () -> grid(list).getCount() == 2);
        assertTrue(rowTexts(grid(list)).get(0).startsWith("张小丽|一年级一班|"));
    }

    @Test
    public void officialWebsiteTileOpensTheSchoolSite() {
        MainActivity main = signIn("13900000004", () -> { });
        click(main, R.id.school_teachers_layout);
        MainFunHomeActivity site = follow(main, MainFunHomeActivity.class);
        assertEquals("微官网", text(site, R.id.public_head_title));
        // The web view loads the URL held in Macro.MicroOfficialWebsite.
        assertEquals(Macro.MicroOfficialWebsite, ((WebView) site.findViewById(R.id.fun_home_webview)).getUrl());
    }

    @Test
    public void emptyListsSayWhatIsMissing() {
        MainActivity main = signIn("13800000002", () -> {
            for (String t : new String[]{"school_news", "babyworks", "cooks"}) {
                while (st().table(t).size() > 0) st().table(t).remove(0);
            }
        });
        click(main, R.id.school_news_layout);
        Activity news = follow(main, ListSchoolNewsActivity.class);
        waitUntil("empty news", () -> news.findViewById(R.id.layout_nothing).getVisibility() == View.VISIBLE);
        assertEquals("暂无校园资讯", text(news, R.id.text_msg_error));
        // The tiles are clicked on the main screen even though other screens were started, since
        // Robolectric does not pause it.
        click(main, R.id.school_pic_layout);
        Activity works = follow(main, ListBabyWorksActivity.class);
        waitUntil("empty works", () -> works.findViewById(R.id.layout_nothing).getVisibility() == View.VISIBLE);
        assertEquals("暂无学生作品", text(works, R.id.text_msg_error));
        click(main, R.id.school_cook_layout);
        Activity cook = follow(main, DetailCookActivity.class);
        // The menu screen has no empty layout to wait for, so the test waits until its progress
        // view is gone and then reads the title.
        waitUntil("cook loaded", () -> cook.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        assertEquals("暂无食谱", text(cook, R.id.cook_title));
        click(cook, R.id.public_head_in);
        Activity history = follow(cook, ListCookActivity.class);
        // The menu history shows its empty layout with the same "暂无食谱" text.
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_nothing).getVisibility());
        assertEquals("暂无食谱", text(history, R.id.text_msg_error));
    }
}
