/*
 * Robolectric tests of the weekly menu screens. One account only reads: it sees this week's text
 * menu with no publish button, then opens an earlier picture menu from history. Another account
 * publishes a picture menu and a text menu from the floating button's sheet. weekMenu signs in and
 * waits until the detail screen's title leaves "暂无食谱". publishFrom opens a publish screen and date
 * drives its date pickers. published waits for that screen to finish with RESULT_OK and hands the
 * result to the detail screen, which the tests then watch reload.
 */
package com.norvonix.primary.school;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.school.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.cook.DetailCookActivity;
import com.norvonix.primary.cook.ListCookActivity;
import com.norvonix.primary.cook.NewCookPicActivity;
import com.norvonix.primary.cook.NewCookTextActivity;
import com.norvonix.primary.cook.NewSubCookActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CookTest {

    /**
     * The empty seed runnable leaves the server's data unchanged, so the seeded menus are what
     * load.
     */
    private static DetailCookActivity weekMenu(String account) {
        MainActivity main = signIn(account, () -> { });
        click(main, R.id.school_cook_layout);
        DetailCookActivity detail = follow(main, DetailCookActivity.class);
        // The title reads "暂无食谱" until the menu request answers, so the wait ends once any real
        // title is shown.
        waitUntil("menu", () -> !title(detail).equals("暂无食谱"));
        return detail;
    }

    private static String title(Activity a) {
        return text(a, R.id.cook_title);
    }

    /**
     * month is 1-based for callers while DatePickerDialog.updateDate takes a 0-based month, so 10
     * becomes 9 for October.
     */
    private static void date(Activity a, int id, int year, int month, int day) {
        click(a, id);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        confirm();
    }

    /**
     * The floating button opens a sheet dialog; tap finds the item by its visible text inside that
     * dialog's decor view.
     */
    private static Activity publishFrom(DetailCookActivity detail, String sheetItem, Class<? extends Activity> screen) {
        detail.findViewById(R.id.detail_cook_fab).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sheetItem);
        return follow(detail, screen);
    }

    /**
     * Robolectric does not pass the finished screen's result back on its own, so receiveResult
     * delivers RESULT_OK to the detail screen as if it had returned from that class.
     */
    private static void published(DetailCookActivity detail, Activity screen) {
        waitUntil("published", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(detail).receiveResult(new Intent(detail, screen.getClass()), Activity.RESULT_OK, null);
    }

    @Test
    public void showsThisWeeksTextMenuAndOpensAnEarlierPictureMenuFromHistory() {
        DetailCookActivity detail = weekMenu("13900000004");
        assertEquals("2024-10-14--2024-10-18食谱", title(detail));
        // Only days that have entries get a row, so the list holds Monday and Tuesday; each row's
        // texts appear in order, each followed by "|".
        assertEquals(Arrays.asList("星期一|午餐|番茄炒蛋|点心|苹果|", "星期二|午餐|红烧鸡块|"), rowTexts((ListView) detail.findViewById(R.id.detail_cook_list)));
        // A text menu hides the header picture, and this account gets no publish button.
        assertEquals(View.GONE, detail.findViewById(R.id.cook_header_imageview).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_cook_fab).getVisibility());

        click(detail, R.id.public_head_in);
        ListCookActivity history = follow(detail, ListCookActivity.class);
        ListView rows = history.findViewById(R.id.cook_dynamic_list);
        assertEquals(2, rows.getCount());
        assertTrue(rowTexts(rows).get(1).contains("2024-10-07--2024-10-11食谱|"));
        // Position 1 is the second history row, the earlier week checked just above.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DetailCookActivity earlier = follow(history, DetailCookActivity.class);
        assertEquals("2024-10-07--2024-10-11食谱", title(earlier));
        // A picture menu shows the header image, and a menu opened from history hides the history
        // button.
        assertEquals(View.VISIBLE, earlier.findViewById(R.id.cook_header_imageview).getVisibility());
        assertEquals(View.GONE, earlier.findViewById(R.id.public_head_in).getVisibility());
        click(earlier, R.id.cook_header_imageview);
        ImagePagerActivity pager = follow(earlier, ImagePagerActivity.class);
        // The pager gets one full-size image URL built from the server's base URL and files/b/.
        assertEquals(Arrays.asList(st().url() + "files/b/cook_week41.jpg"), pager.getIntent().getStringArrayListExtra("images"));
    }

    @Test
    public void aTeacherPublishesAPictureMenu() throws Exception {
        DetailCookActivity detail = weekMenu("13800000002");
        Activity screen = publishFrom(detail, "发布图片食谱", NewCookPicActivity.class);
        // A start of 28 October after an end of 25 October is rejected by the date check first,
        // before the missing-picture check.
        date(screen, R.id.select_date1, 2024, 10, 28);
        date(screen, R.id.select_date2, 2024, 10, 25);
        click(screen, R.id.public_head_in);
        assertEquals("开始时间大于结束时间，请重新设置", lastToast());
        // With the end moved to 1 November, the dates pass, and the next toast reports that no
        // picture was added.
        date(screen, R.id.select_date2, 2024, 11, 1);
        click(screen, R.id.public_head_in);
        assertEquals("请上传您的食谱", lastToast());

        click(screen, R.id.imageview_add);
        // picture("menu.png") is handed to the publish screen as the chosen image.
        pick(screen, picture("menu.png"));
        click(screen, R.id.public_head_in);
        published(detail, screen);
        assertEquals("提交成功", lastToast());
        waitUntil("new menu", () -> title(detail).equals("2024-10-28--2024-11-01食谱"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cook_header_imageview).getVisibility());
        JsonArray cooks = st().table("cooks");
        // The newest cooks row holds the uploaded picture under the server's files/b/ path.
        assertTrue(cooks.get(cooks.size() - 1).getAsJsonObject().get("pic_url").getAsString().startsWith(st().url() + "files/b/"));
    }

    @Test
    public void aTeacherPublishesATextMenu() {
        DetailCookActivity detail = weekMenu("13800000002");
        Activity screen = publishFrom(detail, "文字食谱", NewCookTextActivity.class);
        date(screen, R.id.select_date1, 2024, 10, 28);
        date(screen, R.id.select_date2, 2024, 11, 1);
        click(screen, R.id.public_head_in);
        // This toast is shown when the text menu has no items yet.
        assertEquals("请填写课程内容", lastToast());
        // imageView1 adds to Monday's list and imageView3 to Wednesday's, as the day rows asserted
        // after publishing show.
        item(screen, R.id.imageView1, "午餐", "饺子");
        item(screen, R.id.imageView3, "午餐", "米饭");
        item(screen, R.id.imageView3, "点心", "香蕉");
        // Wednesday's list holds its two items in the order they were added.
        assertEquals(Arrays.asList("午餐|米饭|", "点心|香蕉|"), rowTexts((ListView) screen.findViewById(R.id.listview3)));
        click(screen, R.id.public_head_in);
        published(detail, screen);
        waitUntil("new menu", () -> title(detail).equals("2024-10-28--2024-11-01食谱"));
        // Tuesday, Thursday and Friday have no items, so they get no rows.
        assertEquals(Arrays.asList("星期一|午餐|饺子|", "星期三|午餐|米饭|点心|香蕉|"), rowTexts((ListView) detail.findViewById(R.id.detail_cook_list)));
        click(detail, R.id.public_head_in);
        // History now counts three menus: the two that were there and the one just published.
        assertEquals(3, ((ListView) follow(detail, ListCookActivity.class).findViewById(R.id.cook_dynamic_list)).getCount());
    }

    /**
     * Opens the sub-item screen from the given add button and fills in a name and content. It
     * publishes there and then hands that screen's result code and intent back to the publish
     * screen, since Robolectric does not deliver them on its own.
     */
    private static void item(Activity screen, int add, String desc, String value) {
        click(screen, add);
        NewSubCookActivity sub = follow(screen, NewSubCookActivity.class);
        type(sub, R.id.begin_time_value, desc);
        type(sub, R.id.courese_content, value);
        click(sub, R.id.publish_courese);
        shadowOf(screen).receiveResult(new Intent(screen, NewSubCookActivity.class), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }
}
