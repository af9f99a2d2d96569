/*
 * Posts a comment about one student to the server and updates the cached student list when the
 * post succeeds. initView wires the header buttons and fills a spinner from UserDataManager's
 * student list, and each spinner selection stores the chosen id in selectdStudentid. publishNotice
 * checks the title, the content and that a student is chosen, then posts five form fields through
 * HttpRequest tagged with PUBLISH. The reply arrives as a Message on EventHandler, which passes a
 * successful publish reply to parsePublishsonObject. A server code of 0 raises the chosen
 * student's cached count, returns RESULT_OK and closes the screen.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OutNewPointActivity extends BasicAppCompatActivity {
    /**
     * Tag given to HttpRequest; EventHandler compares msg.arg1 with it before parsing a success
     * reply.
     */
    private int PUBLISH = 1;
    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private TextView pubinfo_title_value;
    private TextView pubinfo_content_value;
    /**
     * Stays null until the spinner reports a selection; publishNotice refuses to post while it is
     * null or 0, so updateStudentNumber can rely on it being set.
     */
    private Long selectdStudentid;
    private Spinner mySpinner;
    private ArrayAdapter<StudentItem> adapter;
    private EventHandler handler = null;
    StudentItem student;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newout_point);
        // Created before initView so the handler already exists when the publish button can first
        // be tapped.
        handler = new EventHandler(this);
        student = (StudentItem) getIntent().getSerializableExtra("item");
        initView();
    }

    public void initView() {
        super.initLayout("新建点评", true, true, "发布");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        pubinfo_title_value = (TextView) findViewById(R.id.point_title_value);
        pubinfo_content_value = (TextView) findViewById(R.id.point_content_value);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNotice();

            }
        });

        mySpinner = (Spinner) findViewById(R.id.Spinner_teacher);
        // The adapter wraps the list object held by UserDataManager, the same list that
        // updateStudentNumber later edits in place; each row's text comes from the item's
        // toString().
        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, UserDataManager.getInstance().getStudentListData().getDataList());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                arg0.setVisibility(View.VISIBLE);
                // arg2 is the row position in the adapter, so item is the StudentItem shown at
                // that row.
                StudentItem item = adapter.getItem(arg2);
                selectdStudentid = item.student_id;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                arg0.setVisibility(View.VISIBLE);

            }

        });
        mySpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // drop-down as usual.
                return false;
            }


        });


        mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    public void publishNotice() {
        // Account and class ids come from UserDataManager's cached user and class item, and are
        // sent as teacher_id and class_id.
        Long accountid = UserDataManager.getInstance().getUser().account_id;
        Long classid = UserDataManager.getInstance().getClassiterm().class_id;
        String title = pubinfo_title_value.getText().toString();
        String content = pubinfo_content_value.getText().toString();
        // Checks run in the order title, content, student, so only the first missing field gets a
        // toast; only the exact empty string is rejected, so a title of spaces passes.
        if (title.equals("")) {
            Toast.makeText(this, R.string.title_null, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (content.equals("")) {
            Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (selectdStudentid == null || selectdStudentid == 0) {
            Toast.makeText(this, R.string.toast_select_student, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // key and value are paired by index, and the count 5 passed to buildPostParams matches
        // both arrays; adding a field means changing all three.
        String key[] = {"title", "class_id", "student_id", "teacher_id", "content"};
        Object value[] = {title, classid, selectdStudentid, accountid, content};
        String params = Util.buildPostParams(5, key, value);
        HttpRequest quest = new HttpRequest(handler, Macro.commentStudentUrl, PUBLISH);
        quest.postRequest(params);
    }

    public void parsePublishsonObject(JSONObject jsonobject) {
        if (jsonobject != null) {
            // A reply without "code" defaults to 1 and is treated as a failure; a null reply shows
            // nothing at all.
            int code = jsonobject.optInt("code", 1);
            if (code == 0) {
                // Runs before finish so the caller sees the raised count and new time in the
                // cached list; RESULT_OK tells the caller the post went through.
                updateStudentNumber();
                Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
                //submit finish
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void updateStudentNumber() {
        StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
        for (StudentItem toitem : studentlist.getDataList()) {
            // Long.compareTo compares values, so entries match by id value rather than by object;
            // every entry with that id is updated, not only the first.
            if (selectdStudentid.compareTo(toitem.student_id) == 0) {
                toitem.point_number++;
                toitem.point_time = Util.getTime();
            }
        }

    }

    /**
     * Static with a WeakReference so queued messages do not keep a closed activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<OutNewPointActivity> mActivity;

        public EventHandler(OutNewPointActivity activity) {
            mActivity = new WeakReference<OutNewPointActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OutNewPointActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    // request failed
                    case 259: {
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // request succeeded
                    case 272: {
                        JSONObject root = (JSONObject) msg.obj;
                        // Only replies carrying the PUBLISH tag are parsed; success messages with
                        // any other arg1 are ignored.
                        if (msg.arg1 == activity.PUBLISH) {
                            activity.parsePublishsonObject(root);
                        }
                        break;
                    }
                }
            }

        }

    }

}
