/*
 * Checks class switching from the class tab. The chooser screen lists the staff member's classes
 * with the current one checked, and returns the picked class with result code 0. Once that result
 * reaches the main screen, the tab reloads its title, student list and school rights from the
 * backend state. A second test checks which accounts see the switch control at all.
 */
package com.norvonix.primary.classspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivitySwitchClassActivity;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.StudentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchClassTest {

    @Test
    public void teacherSwitchesToAnotherClass() {
        ClassTab tab = ClassTab.open("13800000002", "tNavClass");
        TextView title = tab.view.findViewById(R.id.public_head_title);
        assertEquals("一年级一班", title.getText().toString());
        assertEquals("切换班级", ((TextView) tab.view.findViewById(R.id.public_select)).getText().toString());

        tab.view.findViewById(R.id.public_change).performClick();
        // peek leaves the intent queued so follow can open the chooser from it. The same intent is
        // kept to hand the chooser's result back later with receiveResult.
        Intent request = shadowOf(tab.main).peekNextStartedActivity();
        ActivitySwitchClassActivity chooser = AppTestSupport.follow(tab.main, ActivitySwitchClassActivity.class);
        ListView list = chooser.findViewById(R.id.class_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("一年级二班", list.getAdapter().getItem(1));
        // Position 0, the current class, starts out checked.
        assertEquals(0, list.getCheckedItemPosition());

        // The first school_rights row is changed before the switch so a reload can be told apart
        // from the rights loaded at sign-in. The last wait checks for this.
        ClassTab.state().table("school_rights").get(0).getAsJsonObject().addProperty("value", "0");
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(chooser.isFinishing());
        // The chooser finishes with code 0, and that same code is passed to the main screen below.
        assertEquals(0, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(2002L, ((ClassItem) result.getSerializableExtra("class")).class_id);

        // Delivering the result by hand lets the main screen run its result handling, which starts
        // the switch.
        shadowOf(tab.main).receiveResult(request, 0, result);
        // The switch completes asynchronously, so the title is polled rather than read at once.
        AppTestSupport.waitUntil("title shows the new class", () -> "一年级二班".equals(title.getText().toString()));
        assertEquals("切换成功", AppTestSupport.lastToast());
        // The user data manager must now hold the new class and only that class's students.
        assertEquals(2002L, UserDataManager.getInstance().getClassiterm().class_id);
        List<String> names = new ArrayList<>();
        for (StudentItem s : UserDataManager.getInstance().getStudentListData().getDataList()) {
            names.add(s.student_name);
        }
        assertEquals(Arrays.asList("刘小刚"), names);
        AppTestSupport.waitUntil("rights reloaded", () -> "0".equals(AppRightUtil.getSchoolRight().get("online_video")));
        // The progress layout must be hidden again once the reload has ended.
        assertEquals(View.GONE, tab.view.findViewById(R.id.layout_progress).getVisibility());
    }

    @Test
    public void onlyStaffWithSeveralClassesOrManagersMaySwitch() {
        // The first account must see the switch control hidden and the second must see it shown.
        // Which roles and classes each account has comes from the backend data.
        assertEquals(View.GONE, ClassTab.open("13800000003", "tNavClass").view.findViewById(R.id.public_change).getVisibility());
        assertEquals(View.VISIBLE, ClassTab.open("13800000001", "tNavClass").view.findViewById(R.id.public_change).getVisibility());
    }
}
