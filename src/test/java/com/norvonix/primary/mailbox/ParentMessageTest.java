/*
 * Drives the parent-message screens end to end under Robolectric. Screens.open signs in as a
 * parent account and taps the module on the class tab. The seeded message in the list is checked
 * first. The write screen is then opened from the header button and a post is tried twice, first
 * with no content and then with text. The stored row is found in the backend by its content, and
 * resuming the list brings the new post into it.
 */
package com.norvonix.primary.mailbox;

import static com.norvonix.primary.mailbox.Screens.open;
import static com.norvonix.primary.mailbox.Screens.row;
import static com.norvonix.primary.mailbox.Screens.state;
import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.parent_message.NewParentMessageActivity;
import com.norvonix.primary.parent_message.ParentMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's messages to the class show read or unread; a new one joins the list. */
@RunWith(RobolectricTestRunner.class)
public class ParentMessageTest {

    /**
     * Reads the text of a TextView inside a row. It throws ClassCastException if the id names a
     * different kind of view, and NullPointerException if the row has no view with that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void parentSeesMessagesAndPostsOne() {
        ParentMessageActivity messages = open("13900000004", "sNavClass", "sParentMessage", ParentMessageActivity.class);
        ListView list = messages.findViewById(R.id.listView);
        // The list fills asynchronously, so the test polls until the adapter holds exactly the one
        // seeded message before reading row 0.
        AppTestSupport.waitUntil("messages", () -> list.getAdapter().getCount() == 1);
        assertEquals("孩子今天有点咳嗽，请多留意。", text(row(list, 0), R.id.text_title));
        assertEquals("陈妈妈", text(row(list, 0), R.id.text_name));
        assertEquals("已读", text(row(list, 0), R.id.text_state_read));

        AppTestSupport.click(messages, R.id.public_head_in);
        NewParentMessageActivity write = AppTestSupport.follow(messages, NewParentMessageActivity.class);
        assertEquals("陈小明", text(write.getWindow().getDecorView(), R.id.text_student));
        // Waits past the app's double-tap guard, since the commit would otherwise come too soon
        // after the header click; the same wait comes before the second commit.
        Screens.later();
        AppTestSupport.click(write, R.id.btn_commit);
        // Committing with empty content only raises a toast and leaves the screen open, which is
        // why a second commit follows.
        assertEquals("请输入内容", AppTestSupport.lastToast());
        AppTestSupport.type(write, R.id.text_content, "明天请假一天。");
        Screens.later();
        AppTestSupport.click(write, R.id.btn_commit);
        AppTestSupport.waitUntil("posted", write::isFinishing);
        assertEquals("发布成功", AppTestSupport.lastToast());
        JsonObject sent = state().find("parent_msgs", "content", "明天请假一天。");
        assertEquals(2001, sent.get("classId").getAsLong());
        assertEquals(3001, sent.get("studentId").getAsLong());

        // Forcing the list activity through onResume makes it fetch again; the test then expects
        // two rows, with the new message at row 0 and marked with the other read-state text.
        new Instrumentation().callActivityOnResume(messages);
        AppTestSupport.waitUntil("new message listed", () -> list.getAdapter().getCount() == 2);
        assertEquals("明天请假一天。", text(row(list, 0), R.id.text_title));
        assertEquals("未读", text(row(list, 0), R.id.text_state_read));
    }
}
