/*
 * Drives the app under Robolectric through the message centre and one-to-one chats. Each test
 * signs in, seeds the fake backend's tables or feeds messages into the in-process IM manager, then
 * opens screens by tapping personal-tab modules and building the intents they record. signIn wipes
 * the saved account and the cached teacher list first, while signInAgain keeps backend and IM
 * state so a second account sees what the first one sent. List contents are checked by asking each
 * adapter for a fresh row view rather than reading views on screen.
 */
package com.norvonix.primary.messages;

import static com.norvonix.primary.AppTestSupport.follow;
import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.LoadingActivity;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.WebViewActivity;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.activity.imactivity.ImConversationActivity;
import com.norvonix.primary.activity.imactivity.SystemAnnounceActivity;
import com.norvonix.primary.addressbook.ListConnetctTeacherActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.server.BackendServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.umeng.socialize.controller.MemorySocialService;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message centre, system notices, chat between two accounts, a parent's teacher list. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Signs in from the app's start in a new process: no saved account, no cached teacher list. */
    static MainActivity signIn(String account) {
        // Removing the saved account makes the start flow behave as a first launch, so it reaches
        // the login screen instead of resuming a session.
        ShareUtil.getInstance().deleteConfig("account_no");
        // The teacher list lives in a singleton that outlives activities; clearing it makes the
        // contact screen fetch it again instead of reusing a previous test's copy.
        UserDataManager.getInstance().getTeacherListData().clear();
        return AppTestSupport.signIn(account, "Abc12345");
    }

    /** Taps a module of the personal tab and returns the intent it started. */
    static Intent module(MainActivity main, String identify) {
        // App type 3 picks the tab tagged sNavPersonal and every other type the tNavPersonal one,
        // so the same helper serves both kinds of account.
        String tag = UserDataManager.getInstance().getAppType() == 3 ? "sNavPersonal" : "tNavPersonal";
        main.mTabHost.setCurrentTabByTag(tag);
        // The fragment, its view and its grid adapter all appear asynchronously after the tab
        // switch, so all three are checked before the grid is read.
        waitUntil("personal tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && ((GridView) f.getView().findViewById(R.id.mana_gridView)).getAdapter() != null;
        });
        GridView grid = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.mana_gridView);
        // Modules are matched by their entity's tag rather than by position; if no tag matches,
        // the loop ends and the AssertionError is thrown.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                // A freshly built row view is passed as the clicked view, with position and id
                // both set to i.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // The click only records a started intent under Robolectric; the caller turns that
                // intent into a real activity.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no module " + identify);
    }

    static ImConversationActivity messageCentre(MainActivity main) {
        // The recorded intent is replayed through buildActivity, and setup runs create, start and
        // resume before the screen is returned.
        return Robolectric.buildActivity(ImConversationActivity.class, module(main, "tRealtimeMsg")).setup().get();
    }

    static View row(ListView list, int i) {
        // With no convertView, the adapter builds a new row from its current data, even if the
        // list has never been laid out.
        return list.getAdapter().getView(i, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs another account in from the app's start, keeping the backend's and the IM's state. */
    static MainActivity signInAgain(String account) {
        // settle runs first so pending work from the previous account finishes before its saved
        // account is removed.
        AppTestSupport.settle();
        ShareUtil.getInstance().deleteConfig("account_no");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Idling the main looper for 1100 ms runs the loading screen's delayed work, which starts
        // the login screen that follow then builds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Login login = follow(loading, Login.class);
        // A further 150 ms lets the login screen's posted setup run before its fields are typed
        // into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppTestSupport.type(login, R.id.login_user_edit, account);
        AppTestSupport.type(login, R.id.login_passwd_edit, "Abc12345");
        AppTestSupport.click(login, R.id.login_login_btn);
        return follow(login, MainActivity.class);
    }

    /**
     * Waits until the whole-second value changes, for example from 1700000000 (at .9 s) to
     * 1700000001, so the next message gets a strictly greater second.
     */
    static void nextSecond() {
        long second = System.currentTimeMillis() / 1000;
        waitUntil("a later second", () -> System.currentTimeMillis() / 1000 > second);
    }

    @Test
    public void messageCentreShowsNoticeAndChatsAndDeletesOne() {
        MainActivity main = signIn("13800000002");
        // Two announces with ids 9001 and 9002, titles ending in 1 and 2, and content paths ending
        // in the same number.
        for (int i = 1; i <= 2; i++) {
                JsonObject n = new JsonObject();
            n.addProperty("business_id", 9000 + i);
            n.addProperty("title", "系统升级" + i);
            n.addProperty("publish_time", "2026-12-0" + i);
            n.addProperty("content_url", "http://127.0.0.1/notice/" + i);
            BackendServer.start().state().table("system_announces").add(n);
        }
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("老师好");
        message.addElement(text);
        // An incoming text from im_104 gives the centre one conversation with one unread message.
        TIMManager.getInstance().receive("im_104", TIMConversationType.C2C, message);
        TIMMessage notice = new TIMMessage();
        notice.addElement(text);
        // The same text from im_system; the following waits expect the centre to show only the
        // im_104 conversation as a chat row.
        TIMManager.getInstance().receive("im_system", TIMConversationType.C2C, notice);
        ImConversationActivity centre = messageCentre(main);
        ListView list = centre.findViewById(R.id.conversation_list);
        // The header shows the title of announce 9002, the later of the two.
        waitUntil("notice header", () -> "系统升级2".equals(((TextView) centre.findViewById(R.id.message_System_content)).getText().toString()));
        waitUntil("chat row, no system account", () -> list.getAdapter().getCount() == 1);
        View chat = row(list, 0);
        assertEquals("老师好|1", text(chat, R.id.last_message) + "|" + text(chat, R.id.unread_num));

        // Context-menu info that points at row 0 as the target.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(chat, 0, 0);
        // A dynamic proxy supplies a MenuItem whose getMenuInfo returns that info and whose
        // getItemId returns 1; every other call returns null.
        MenuItem delete = (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[]{MenuItem.class},
                (p, m, a) -> m.getName().equals("getMenuInfo") ? info : m.getName().equals("getItemId") ? 1 : null);
        centre.onContextItemSelected(delete);
        assertEquals(0, list.getAdapter().getCount());
        // The IM's conversation list is checked to hold one entry after the row is removed from
        // the centre.
        assertEquals(1, TIMManager.getInstance().getConversionList().size());

        centre.findViewById(R.id.message_System_layout).performClick();
        SystemAnnounceActivity notices = follow(centre, SystemAnnounceActivity.class);
        ListView rows = notices.findViewById(R.id.systemMessage_listview);
        // Announces are listed newest first, so 9002 is above 9001.
        assertEquals("系统升级2|系统升级1", text(row(rows, 0), R.id.text_title) + "|" + text(row(rows, 1), R.id.text_title));
        // Row 1, the older announce, is opened; its content path must become the web view's URL.
        rows.performItemClick(row(rows, 1), 1, 1);
        WebViewActivity page = follow(notices, WebViewActivity.class);
        assertEquals("http://127.0.0.1/notice/1", ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView1)).getUrl());
        // The header button shares the page; the in-memory social service keeps the last share so
        // its target URL can be compared.
        AppTestSupport.click(page, R.id.public_head_in);
        assertEquals("http://127.0.0.1/notice/1", MemorySocialService.lastShared.targetUrl);
    }

    @Test
    public void parentChatsWithClassTeacherWhoReadsItLater() {
        MainActivity parent = signIn("13900000004");
        // The sContact module exists only in the s-prefixed personal tab, so signIn picked that
        // tab from the app type.
        Intent intent = module(parent, "sContact");
        ListConnetctTeacherActivity teachers = Robolectric.buildActivity(ListConnetctTeacherActivity.class, intent).setup().get();
        ListView list = teachers.findViewById(R.id.teacher_xlist);
        // The seeded data gives this account exactly one class teacher.
        waitUntil("class teachers", () -> list.getAdapter().getCount() == 1);
        View teacher = row(list, 0);
        teacher.findViewById(R.id.teacher_item_phonebutton).performClick();
        // The phone button starts a dial intent whose data is a tel: URI built from the teacher's
        // number.
        assertEquals("tel:13800000002", shadowOf(teachers).getNextStartedActivity().getDataString());
        teacher.findViewById(R.id.teacher_item_messagebutton).performClick();
        ActivityChatConversation chat = follow(teachers, ActivityChatConversation.class);
        AppTestSupport.type(chat, R.id.input_edit, "李老师您好，明天请假");
        AppTestSupport.click(chat, R.id.input_send);
        ListView sent = chat.findViewById(R.id.chat_list);
        // The sent message shows up in the sender's own chat list.
        waitUntil("sent message", () -> sent.getAdapter().getCount() == 1);

        // signInAgain keeps the IM store, so the teacher account finds the parent's message as an
        // unread conversation.
        MainActivity teacherMain = signInAgain("13800000002");
        ImConversationActivity centre = messageCentre(teacherMain);
        ListView chats = centre.findViewById(R.id.conversation_list);
        waitUntil("chat row", () -> chats.getAdapter().getCount() == 1);
        assertEquals("陈妈妈|李老师您好，明天请假|1", text(row(chats, 0), R.id.name) + "|"
                + text(row(chats, 0), R.id.last_message) + "|" + text(row(chats, 0), R.id.unread_num));
        chats.performItemClick(row(chats, 0), 0, 0);
        ActivityChatConversation read = follow(centre, ActivityChatConversation.class);
        ListView messages = read.findViewById(R.id.chat_list);
        // Opening the chat loads the one message, and the conversation's unread count on the IM
        // then reads 0.
        waitUntil("message read", () -> messages.getAdapter().getCount() == 1);
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "im_104").getUnreadMessageNum());

        nextSecond(); // the IM orders conversations by their last message's second
        TIMMessage later = new TIMMessage(); // a newer message from 刘爸爸 puts his row first
        TIMTextElem text = new TIMTextElem();
        text.setText("收到");
        later.addElement(text);
        TIMManager.getInstance().receive("im_105", TIMConversationType.C2C, later);
        // Both conditions are needed: a second row must exist, and the newer message must sit at
        // the top.
        waitUntil("newer row first", () -> chats.getAdapter().getCount() == 2 && text(row(chats, 0), R.id.last_message).equals("收到"));
        // Another second boundary gives the reply a greater timestamp than the message from
        // im_105, which lifts the first conversation back to the top.
        nextSecond();
        AppTestSupport.type(read, R.id.input_edit, "好的，三点来接");
        AppTestSupport.click(read, R.id.input_send);
        waitUntil("own reply first", () -> text(row(chats, 0), R.id.name).equals("陈妈妈"));
        assertEquals("好的，三点来接", text(row(chats, 0), R.id.last_message));
        // A new centre instance rebuilds its list from the IM, so the order is checked apart from
        // the old adapter.
        ListView reopened = messageCentre(teacherMain).findViewById(R.id.conversation_list);
        waitUntil("reopened list", () -> reopened.getAdapter().getCount() == 2);
        assertEquals("陈妈妈|好的，三点来接", text(row(reopened, 0), R.id.name) + "|" + text(row(reopened, 0), R.id.last_message));
    }
}
