/*
 * Robolectric tests that drive the feed's download paths against the in-process backend. post()
 * signs in a teacher and writes a 5000-byte file into the backend's upload directory. It then
 * links the file into album 5002, sets the simulated network to Wi-Fi or mobile, and returns the
 * feed row that holds the album. Each test taps through the app's screens and then waits in
 * arrives() until the file has reached the app's download image directory at full length. The
 * tests cover the picture pager, an immediate Wi-Fi video download, and a mobile-network video
 * that waits in the task manager until it is started.
 */
package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static com.norvonix.primary.media.Media.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.download.TasksManagerActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.school.MainPubSchoolFragment;
import com.norvonix.primary.setting_activity.MainSettingFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** A teacher on the school tab, whose feed holds a post with the backend's file {@code name} (a video or two pictures). */
    private static View post(String name, boolean wifi) throws Exception {
        MainActivity main = signIn("13800000002", "Abc12345");
        // The length of 5000 is the figure arrives() compares against, so a partly written
        // download is not counted as done.
        byte[] data = new byte[5000];
        data[7] = 42;
        Files.write(new File(st().uploadDir(), name).toPath(), data);
        JsonObject o = st().find("albums", "business_id", 5002);
        // A video is appended under files/b/. A picture replaces index 1 of picture_urls under
        // files/s/, so the album keeps its picture count, which the pager test expects to be
        // exactly 2.
        if (name.endsWith(".mp4")) o.getAsJsonArray("video_urls").add(st().url() + "files/b/" + name);
        else o.getAsJsonArray("picture_urls").set(1, new com.google.gson.JsonPrimitive(st().url() + "files/s/" + name));
        // The shadow's active network is what the download confirmation reads: the wifi flag picks
        // TYPE_WIFI or TYPE_MOBILE, and the network is always marked connected.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ListView feed = showTab(main, MainPubSchoolFragment.class).getView().findViewById(R.id.listview_school_fragment);
        // The loop scans adapter positions for the album's title. The row it returns is freshly
        // inflated by getView rather than taken from the list, but the listeners set by the
        // adapter still fire on its children, and its context is the MainActivity that tests cast
        // it to.
        waitUntil("feed", () -> feed.getCount() > 2);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            View row = feed.getAdapter().getView(i, null, feed);
            if (withText(row, "秋游照片") != null) return row;
        }
        // Reached only when no row contains the album title.
        throw new AssertionError("no post");
    }

    /**
     * Resolves the same directory FileUtil gives the app, so the checks look where the app
     * actually saves.
     */
    private static File downloaded(String name) {
        return new File(FileUtil.getDownloadImageDir(RuntimeEnvironment.getApplication()), name);
    }

    private static void arrives(File f) {
        // length() is 0 while the file is absent, so both a missing file and a partial file keep
        // the poll waiting.
        waitUntil(f.getName(), () -> f.length() == 5000);
    }

    @Test
    public void theViewerSwipesBetweenPicturesAndDownloadsTheCurrentOne() throws Exception {
        // Mobile network is used here because the picture download does not go through the Wi-Fi
        // confirmation.
        View row = post("trip9.jpg", false);
        MainActivity main = (MainActivity) row.getContext();
        AdapterView<?> grid = row.findViewById(R.id.nine_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ImagePagerActivity pager = follow(main, ImagePagerActivity.class);
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        pager.onSaveInstanceState(saved);
        // Rebuilding from the same intent with the saved bundle stands in for recreation of the
        // activity, and the restored pager must reopen on page 1, not page 0.
        ImagePagerActivity turned = Robolectric.buildActivity(ImagePagerActivity.class, pager.getIntent()).setup(saved).get();
        assertEquals(1, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(turned.isFinishing() || main.isFinishing());
        click(pager, R.id.pager_btn);
        // The toast after the download tap is the target directory path itself.
        assertEquals(FileUtil.getDownloadImageDir(pager), lastToast());
        arrives(downloaded("trip9.jpg"));
        pager.onBackPressed();
        // After back, the pager finishes with result code 11.
        assertEquals(11, shadowOf(pager).getResultCode());
    }

    @Test
    public void onWifiAConfirmedVideoDownloadsAtOnce() throws Exception {
        // On Wi-Fi, the confirm screen announces an automatic start, and confirming both finishes
        // the screen and starts the transfer without any further step.
        View row = post("choir.mp4", true);
        row.findViewById(R.id.item_babyshow_layoutdownload).performClick();
        DownLoadConfirmActivity confirm = follow((MainActivity) row.getContext(), DownLoadConfirmActivity.class);
        assertEquals("当前网络WIFI已连接，点击确定将自动开始下载", ((TextView) confirm.findViewById(R.id.switch_msg)).getText().toString());
        click(confirm, R.id.btn_apply);
        assertTrue(confirm.isFinishing());
        assertTrue(lastToast().startsWith("WIFI环境下将自动下载"));
        arrives(downloaded("choir.mp4"));
    }

    @Test
    public void withoutWifiTheTaskWaitsInTheManagerUntilStartedThenOpensInThePlayer() throws Exception {
        View row = post("choir2.mp4", false);
        MainActivity main = (MainActivity) row.getContext();
        row.findViewById(R.id.item_babyshow_layoutdownload).performClick();
        DownLoadConfirmActivity confirm = follow(main, DownLoadConfirmActivity.class);
        assertTrue(((TextView) confirm.findViewById(R.id.switch_msg)).getText().toString().startsWith("当前网络没有WIFI连接"));
        click(confirm, R.id.btn_apply);
        // The task is queued but not started on mobile, so after the looper settles no file may
        // exist yet.
        settle();
        assertFalse(downloaded("choir2.mp4").exists());

        main.mTabHost.setCurrentTabByTag("tNavSetting");
        // The settings fragment is looked up by the same tag only after 600 ms of posted
        // main-looper work, so that the tab switch has been carried out and its view exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = ((MainSettingFragment) main.getSupportFragmentManager().findFragmentByTag("tNavSetting")).getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // The click is passed a null view, and the entry is found by the name of its model
            // item rather than by position.
            if (((MainButtonEntity) list.getItemAtPosition(i)).getName().equals("下载管理")) list.performItemClick(null, i, i);
        }
        TasksManagerActivity tasks = follow(main, TasksManagerActivity.class);
        RecyclerView rows = tasks.findViewById(R.id.recycler_view);
        // Waits for the newest row's action button to read "下载", which is the state of a queued
        // task that has not been started.
        waitUntil("list", () -> ((TextView) last(rows).findViewById(R.id.task_action)).getText().toString().equals("下载"));
        last(rows).findViewById(R.id.task_action).performClick();
        waitUntil("done", () -> ((TextView) last(rows).findViewById(R.id.task_status)).getText().toString().equals("已完成"));
        assertEquals(5000, downloaded("choir2.mp4").length());
        // The same action button, on a finished task, opens the player instead of starting a
        // download.
        last(rows).findViewById(R.id.task_action).performClick();
        VideoActivity player = follow(tasks, VideoActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The player is given the local file path, not the backend URL.
        assertEquals(downloaded("choir2.mp4").getPath(), video.getVideoURIString());
    }

    /** The newest task's row (the manager lists tasks in the order they were added). */
    private static View last(RecyclerView rows) {
        // Only laid-out children count, so this is the newest task only while it is on screen.
        return rows.getChildAt(rows.getChildCount() - 1);
    }
}
