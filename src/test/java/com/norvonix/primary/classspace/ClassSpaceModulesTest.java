/*
 * Checks the class tab's module grid for a teacher, a manager and a parent. It covers which
 * modules each role sees, which screen each one starts and with what extras. It also covers how
 * school rights, a parent's plan and new album posts change the grid. ClassTab signs in from the
 * app's start and can change the backend replacement's state after the login screen opens but
 * before sign-in. It then taps grid cells found by their tags. Expected screens are written
 * relative to the package prefix P.
 */
package com.norvonix.primary.classspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.albumn.ClassSpaceActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassSpaceModulesTest {
    private static final String P = "com.norvonix.primary.";

    /**
     * Both lists run in the same order: the i-th identify must start the i-th screen, and the
     * intent's pageTitle must equal that button's name.
     */
    private static void opensAll(ClassTab tab, List<String> identifies, String... screens) {
        // Comparing the whole list also checks the grid's order and that no other module shows up.
        assertEquals(identifies, tab.modules());
        for (int i = 0; i < identifies.size(); i++) {
            Intent started = tab.tap(identifies.get(i));
            assertEquals(identifies.get(i), P + screens[i], started.getComponent().getClassName());
            assertEquals(tab.entity(i).getName(), started.getStringExtra("pageTitle"));
        }
    }

    @Test
    public void teacherOpensEveryModuleOfTheClassTab() {
        ClassTab tab = ClassTab.open("13800000002", "tNavClass");
        opensAll(tab, Arrays.asList("tCourse", "tHomework", "tOnlineVideo", "tClassSpace", "tUsedReport", "tAbsenceManage",
                "tManualSign", "tStudentComment", "tClassScore", "tMasterNote", "tClassAttendance", "tShuangShiHomework", "tShuangShiHomeworkComment"),
                "course.DetailCourseActivity", "homework.ListHomeWorkActivity", "activity.ListOnlineVideoActivity",
                "albumn.ClassSpaceActivity", "activity.ListClassUsageActivity", "absence.LeaveActivity",
                "activity.StudentOrTeacherAttendanceActivity", "student_comments.ListStudentsActivity",
                "achievement.ListTestActivity", "report.managermailreport.ListManagerMailActivity",
                "attendance.AttendanceWebViewActivity", "homework.SocialHomeworkWebActivity",
                "homework_evaluation.HomeworkEvaluationListActivity");
        // Extra checks for modules that pass more than a title: the absence screen gets itemtype
        // 3, and the attendance page is opened with isclass set.
        assertEquals(3, tab.tap("tAbsenceManage").getIntExtra("itemtype", 0));
        assertTrue(tab.tap("tClassAttendance").getBooleanExtra("isclass", false));
    }

    @Test
    public void managerGetsTheSchoolWideManualSign() {
        ClassTab tab = ClassTab.open("13800000001", "tNavClass");
        // The manager gets gManualSign in place of the teacher's tManualSign, yet it opens the
        // same attendance screen.
        assertTrue(tab.modules().contains("gManualSign"));
        assertFalse(tab.modules().contains("tManualSign"));
        assertEquals(P + "activity.StudentOrTeacherAttendanceActivity", tab.tap("gManualSign").getComponent().getClassName());
    }

    @Test
    public void parentOpensEveryModuleForTheCurrentChild() {
        ClassTab tab = ClassTab.open("13900000004", "sNavClass");
        opensAll(tab, Arrays.asList("sCourse", "sHomework", "sOnlineVideo", "sClassSpace", "sAbsenceManage",
                "sStudentComment", "sClassScore", "sMasterNote", "sParentMessage", "sShuangShiHomework", "sShuangShiHomeworkComment"),
                "course.DetailCourseActivity", "homework.ListHomeWorkActivity", "activity.ListOnlineVideoActivity",
                "albumn.ClassSpaceActivity", "absence.LeaveActivity", "comment_student.ListSingleStudentCommentsActivity",
                "achievement.ListTestActivity", "report.managermailreport.ListManagerMailActivity", "parent_message.ParentMessageActivity",
                "homework.SocialHomeworkWebActivity", "homework_evaluation.HomeworkEvaluationPersonalActivity");
        // The score screen gets business_id 3001 as a long extra. A missing extra would read as
        // the default 0.
        assertEquals(3001L, tab.tap("sClassScore").getLongExtra("business_id", 0));
        // On the parent's class tab, both the change button and the record button are hidden.
        assertEquals(View.GONE, tab.view.findViewById(R.id.public_change).getVisibility());
        assertEquals(View.GONE, tab.view.findViewById(R.id.record_choose_fab).getVisibility());
    }

    @Test
    public void schoolWithoutOnlineVideoHidesTheModule() {
        // The seed runs before sign-in, so the first school right, set to 0 here, is what the
        // sign-in loads. The online video module then isn't in the grid at all.
        assertFalse(ClassTab.open("13800000002", "tNavClass",
                s -> s.table("school_rights").get(0).getAsJsonObject().addProperty("value", "0")).modules().contains("tOnlineVideo"));
    }

    @Test
    public void parentWithoutVideoInTheirPlanIsToldSo() {
        // With include_video false the module stays listed, but tapping it starts nothing, so tap
        // returns null and a toast explains why.
        ClassTab parent = ClassTab.open("13900000004", "sNavClass", s -> s.object("parent_right").addProperty("include_video", false));
        assertNull(parent.tap("sOnlineVideo"));
        assertEquals("您暂未开通该业务,请向学校申请开通", AppTestSupport.lastToast());
    }

    @Test
    public void redDotMarksNewClassSpacePostsUntilSeen() {
        ClassTab tab = ClassTab.open("13800000002", "tNavClass");
        int space = tab.modules().indexOf("tClassSpace");
        // The dot appears only after the tab is shown, so it is waited for. The loop then checks
        // that the class space cell is the only one marked.
        AppTestSupport.waitUntil("class space dot", () -> tab.entity(space).isShowDot());
        for (int i = 0; i < tab.modules().size(); i++) {
            assertEquals(tab.modules().get(i), i == space, tab.entity(i).isShowDot());
        }
        // A null view is enough here: the grid's item listener still gets the position, and the
        // album screen starts from the main activity.
        tab.grid.performItemClick(null, space, space);
        ClassSpaceActivity album = AppTestSupport.follow(tab.main, ClassSpaceActivity.class);
        // Waits until the album has shown more than two rows before going back to the tab.
        AppTestSupport.waitUntil("album loaded", () -> ((android.widget.ListView) album.findViewById(R.id.listview_class_show)).getAdapter().getCount() > 2);

        // Switching to another tab and back makes the class tab check for new posts again, so the
        // dot state is read afresh.
        tab.main.mTabHost.setCurrentTabByTag("tNavSchool");
        tab.main.mTabHost.setCurrentTabByTag("tNavClass");
        AppTestSupport.waitUntil("dot cleared", () -> !tab.entity(space).isShowDot());

        // A copy of the third album post under a new business_id counts as an unseen post, so the
        // dot has to come back after the next switch.
        JsonObject post = ClassTab.state().table("albums").get(2).getAsJsonObject().deepCopy();
        post.addProperty("business_id", 5100);
        ClassTab.state().table("albums").add(post);
        tab.main.mTabHost.setCurrentTabByTag("tNavSchool");
        tab.main.mTabHost.setCurrentTabByTag("tNavClass");
        AppTestSupport.waitUntil("dot for the new post", () -> tab.entity(space).isShowDot());
    }
}
