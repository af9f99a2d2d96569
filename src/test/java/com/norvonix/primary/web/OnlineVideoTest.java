/*
 * Covers the online camera list reached from a class tab. open() signs in with an optional seed,
 * taps the tab's "OnlineVideo" module, follows to ListOnlineVideoActivity and waits for its
 * expandable adapter. tap() builds one child row from the adapter and clicks one of its buttons.
 * The test plays cameras as a teacher, including one outside its open hours, then signs in as the
 * manager to start a playback with the camera's data.
 */
package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ListOnlineVideoActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.server.State;
import com.norvonix.primary.videogo.ui.playback.PlayBackListActivity;
import com.norvonix.primary.videogo.ui.realplay.EZRealPlayActivity;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online cameras, grouped, played in their open hours, played back. */
@RunWith(RobolectricTestRunner.class)
public class OnlineVideoTest {

    static ListOnlineVideoActivity open(String account, String tag, Consumer<State> seed) {
        // The module identify is the tag's first letter plus "OnlineVideo", so "tNavClass" leads
        // to "tOnlineVideo".
        MainActivity main = WebModuleTest.tap(WebModuleTest.signIn(account, seed), tag, tag.charAt(0) + "OnlineVideo");
        ListOnlineVideoActivity list = AppTestSupport.follow(main, ListOnlineVideoActivity.class);
        // The adapter is set only once the camera list has arrived, so waiting for it makes the
        // group and child counts reliable.
        AppTestSupport.waitUntil("cameras", () -> ((ExpandableListView) list.findViewById(R.id.olvideo_list)).getExpandableListAdapter() != null);
        return list;
    }

    static void tap(ListOnlineVideoActivity list, int group, int child, int button) {
        ExpandableListView view = list.findViewById(R.id.olvideo_list);
        // A fresh child view is built for the given group and child, so its buttons carry that
        // row's data without being on screen.
        view.getExpandableListAdapter().getChildView(group, child, false, null, view).findViewById(button).performClick();
        // Waits a fixed 600 ms of real time after the click before the caller checks the result.
        // An interrupt fails the test.
        try { Thread.sleep(600); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    @Test
    public void teacherPlaysInOpenHoursAndManagerPlaysBack() {
        ListOnlineVideoActivity list = open("13800000002", "tNavClass", s -> { // an open camera after the closed 一班教室
            // The copy keeps every field of the first camera row except the name, location and
            // device serial set below.
            JsonObject canteen = s.table("online_videos").get(0).getAsJsonObject().deepCopy();
            canteen.addProperty("videoname", "食堂");
            canteen.addProperty("videolocation", "一楼");
            canteen.addProperty("hk_deviceserial", "D400");
            s.table("online_videos").add(canteen);
        });
        ExpandableListAdapter groups = ((ExpandableListView) list.findViewById(R.id.olvideo_list)).getExpandableListAdapter();
        // Group 0 is named as checked below. Group 1 holds one camera for the teacher.
        assertEquals(2, groups.getGroupCount());
        ExpandableListView view = list.findViewById(R.id.olvideo_list);
        assertEquals("校园", ((TextView) groups.getGroupView(0, true, null, view).findViewById(R.id.item_expandable_group)).getText().toString());
        assertEquals(1, groups.getChildrenCount(1));

        tap(list, 1, 0, R.id.olvideo_btn_realplay);
        // The camera in group 1 is outside its open hours, so it shows a toast instead of playing.
        AppTestSupport.waitUntil("closed hours", () -> "当前时段不开放在线视频".equals(AppTestSupport.lastToast()));
        tap(list, 0, 0, R.id.olvideo_btn_realplay);
        EZRealPlayActivity play = AppTestSupport.follow(list, EZRealPlayActivity.class);
        assertTrue(((TextView) play.findViewById(R.id.ez_video_info)).getText().toString().contains("D100"));
        tap(list, 0, 1, R.id.olvideo_btn_realplay);
        play = AppTestSupport.follow(list, EZRealPlayActivity.class);
        // The info text is the location, a line break, then the device serial and "/ 1", taken
        // from the copied row.
        assertEquals("一楼\nD400 / 1", ((TextView) play.findViewById(R.id.ez_video_info)).getText().toString());

        ListOnlineVideoActivity school = open("13800000001", "tNavClass", null);
        // The manager signs in again with no seed and sees two cameras in group 1, where the
        // teacher saw one.
        assertEquals(2, ((ExpandableListView) school.findViewById(R.id.olvideo_list)).getExpandableListAdapter().getChildrenCount(1));
        tap(school, 0, 0, R.id.olvideo_btn_playback);
        AppTestSupport.waitUntil("playback", () -> shadowOf(school).peekNextStartedActivity() != null);
        Intent back = shadowOf(school).getNextStartedActivity();
        assertEquals(PlayBackListActivity.class.getName(), back.getComponent().getClassName());
        // The playback intent carries the camera as a parcelable EZCameraInfo with serial D100,
        // plus a "queryDate" extra.
        assertEquals("D100", ((EZCameraInfo) back.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO")).getDeviceSerial());
        assertTrue(back.hasExtra("queryDate"));
    }
}
