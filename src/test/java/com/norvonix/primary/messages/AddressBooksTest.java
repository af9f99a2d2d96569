/*
 * Robolectric tests of the contact lists. They cover the staff address book (team tree, search and
 * call, the class-parents tab leading to chat), a manager's staff list with details, a call and a
 * statistics chart, and a teacher's class-parents list with long and short numbers. They also
 * check that roles the lists send no request for leave the progress cover hidden. The sign-in,
 * module, row and text helpers come from MessagesTest, and the backend state is changed directly
 * through BackendServer.
 */
package com.norvonix.primary.messages;

import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static com.norvonix.primary.messages.MessagesTest.module;
import static com.norvonix.primary.messages.MessagesTest.row;
import static com.norvonix.primary.messages.MessagesTest.signIn;
import static com.norvonix.primary.messages.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.DetailTeacherInfoActivity;
import com.norvonix.primary.activity.ListConnetctParentsActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.addressbook.ListConnetctTeacherActivity;
import com.norvonix.primary.addressbook.ListTeacherMeConnectActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.report.tearcherreport.ListTeacherReportActivity;
import com.norvonix.primary.server.BackendServer;

import java.lang.reflect.Field;

import org.achartengine.model.CategorySeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The staff address book, staff details and statistics, a class's parents. */
@RunWith(RobolectricTestRunner.class)
public class AddressBooksTest {

    @Test
    public void staffAddressBookShowsTeamTreeSearchAndParents() {
        MainActivity main = signIn("13800000001");
        ListTeacherMeConnectActivity book = Robolectric.buildActivity(ListTeacherMeConnectActivity.class, module(main, "tContact")).setup().get();
        // The tree view or its adapter may not exist yet, so both are checked inside the poll.
        waitUntil("team tree", () -> {
            ExpandableListView tree = book.findViewById(R.id.expandlistview);
            return tree != null && tree.getExpandableListAdapter() != null;
        });
        ExpandableListView tree = book.findViewById(R.id.expandlistview);
        View group = tree.getExpandableListAdapter().getGroupView(0, true, null, tree);
        assertEquals("数学组", text(group, R.id.node_value));
        View member = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
        assertEquals("张老师", text(member, R.id.item_tv_name));
        View teachers = book.findViewById(R.id.container);
        ((TextView) teachers.findViewById(R.id.search_edit_text)).setText("张");
        ListView found = teachers.findViewById(R.id.search_listView);
        assertEquals(1, found.getAdapter().getCount());
        row(found, 0).findViewById(R.id.item_btn_phone).performClick();
        assertEquals("tel:13800000003", shadowOf(book).getNextStartedActivity().getDataString());

        // The parents tab loads its own list, and each row's message button opens a chat.
        book.findViewById(R.id.radioConnectParent).performClick();
        ListView parents = book.findViewById(R.id.teacher_xlist);
        waitUntil("class parents", () -> parents.getAdapter().getCount() > 0);
        row(parents, 0).findViewById(R.id.teacher_item_messagebutton).performClick();
        follow(book, ActivityChatConversation.class);
    }

    @Test
    public void managerOpensStaffDetailsAndStatistics() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListConnetctTeacherActivity.class)
                .putExtra("role", 1014).putExtra("page", "manage");
        ListConnetctTeacherActivity staff = Robolectric.buildActivity(ListConnetctTeacherActivity.class, intent).setup().get();
        ListView list = staff.findViewById(R.id.teacher_xlist);
        // The list shows two entries because the signed-in account is left out of it.
        waitUntil("staff but oneself", () -> list.getAdapter().getCount() == 2);
        int li = 0;
        while (!"李老师".equals(text(row(list, li), R.id.teacher_item_name))) li++;
        list.performItemClick(row(list, li), li, li);
        DetailTeacherInfoActivity detail = follow(staff, DetailTeacherInfoActivity.class);
        waitUntil("details", () -> "班主任".equals(((TextView) detail.findViewById(R.id.teacher_position)).getText().toString()));
        assertEquals("女", text(detail.getWindow().getDecorView(), R.id.teacher_sex));
        // With CALL_PHONE granted, the call button starts ACTION_CALL directly with the teacher's
        // number.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppTestSupport.click(detail, R.id.use_phone);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getDataString());

        AppTestSupport.click(staff, R.id.public_head_in);
        ListTeacherReportActivity report = follow(staff, ListTeacherReportActivity.class);
        // Reads the private mSeries by reflection; the polls see updates only because the activity
        // refills this same series object.
        Field f = ListTeacherReportActivity.class.getDeclaredField("mSeries");
        f.setAccessible(true);
        CategorySeries series = (CategorySeries) f.get(report);
        waitUntil("positions", () -> series.getItemCount() == 3);
        report.findViewById(R.id.radioTeacherSex).performClick();
        waitUntil("sexes", () -> series.getItemCount() == 2);
        // Switching to the sex chart leaves two categories, with 1 woman and 2 men.
        assertEquals("女 1.0|男 2.0", series.getCategory(0) + " " + series.getValue(0) + "|" + series.getCategory(1) + " " + series.getValue(1));
    }

    @Test
    public void teacherCallsAndChatsWithClassParents() {
        signIn("13800000002");
        // Only the first student gets a short number, so only its parent's row shows the
        // short-number button; row 1 hides it.
        BackendServer.start().state().find("students", "student_id", 3001).addProperty("cornet", "6601");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListConnetctParentsActivity.class).putExtra("role", 1015);
        ListConnetctParentsActivity parents = Robolectric.buildActivity(ListConnetctParentsActivity.class, intent).setup().get();
        ListView list = parents.findViewById(R.id.teacher_xlist);
        waitUntil("class parents", () -> list.getAdapter().getCount() == 2);
        View mother = row(list, 0);
        assertEquals("陈小明妈妈", text(mother, R.id.teacher_item_name));
        mother.findViewById(R.id.teacher_item_phonebutton).performClick();
        assertEquals("tel:13900000004", shadowOf(parents).getNextStartedActivity().getDataString());
        mother.findViewById(R.id.teacher_item_phonebutton_short).performClick();
        assertEquals("tel:6601", shadowOf(parents).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.teacher_item_phonebutton_short).getVisibility());
        mother.findViewById(R.id.teacher_item_messagebutton).performClick();
        ActivityChatConversation chat = follow(parents, ActivityChatConversation.class);
        // The chat is addressed by the parent's IM identifier, im_104.
        assertEquals("im_104", chat.getIntent().getStringExtra("identify"));

        // a role that the list sends no request for leaves no progress cover over it
        intent.putExtra("role", 1014);
        assertEquals(View.GONE, Robolectric.buildActivity(ListConnetctParentsActivity.class, intent).setup().get()
                .findViewById(R.id.layout_progress).getVisibility());
        // The cached teacher list is cleared before the intent is reused, via setClass, for the
        // teacher list with role 1015.
        UserDataManager.getInstance().getTeacherListData().clear();
        intent.setClass(RuntimeEnvironment.getApplication(), ListConnetctTeacherActivity.class).putExtra("role", 1015);
        assertEquals(View.GONE, Robolectric.buildActivity(ListConnetctTeacherActivity.class, intent).setup().get()
                .findViewById(R.id.layout_progress).getVisibility());
    }
}
