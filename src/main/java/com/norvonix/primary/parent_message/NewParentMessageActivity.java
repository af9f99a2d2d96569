/*
 * Screen where a parent writes a message about the current student and posts it. onCreate binds
 * the views, takes the current student from UserDataManager and shows its name. The commit button
 * checks that a student is present and that the trimmed text is not empty, then posts school,
 * parent, student, text and class to Macro.getParentMessage. On success it shows a toast and
 * finishes. On failure it shows a toast and hides the progress overlay. A tap that
 * Util.isFastDoubleClick flags is ignored, which keeps a double tap from posting twice.
 */
package com.norvonix.primary.parent_message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewParentMessageActivity extends BasicAppCompatActivity {


    /**
     * Shown when the post starts. It is hidden only on failure, because on success the screen
     * finishes instead.
     */
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.text_student)
    TextView textStudent;
    @BindView(R.id.text_content)
    EditText textContent;
    /**
     * Set once in initData. A null value makes isParamsOK refuse to submit.
     */
    private StudentItem mCurrentStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_parent_message);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        mCurrentStudent = UserDataManager.getInstance().getStudentiterm();
    }

    private void initView() {
        publicHeadTitle.setText("新建留言");
        publicHeadIn.setVisibility(View.GONE);
        textStudent.setText(UserDataManager.getInstance().getStudentiterm().student_name);
    }

    @OnClick({R.id.public_head_back, R.id.btn_commit})
    public void onViewClicked(View view) {
        // This check runs before the switch, so it covers both the back button and commit.
        if(Util.isFastDoubleClick()){
            return;
        }
        switch (view.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    /**
     * Returns an empty list when the response is null, the code is nonzero or target is missing. A
     * response with no code counts as 0. Entries that are not objects are skipped. A missing field
     * takes the opt default, 0 for numbers and "" for strings. first_parent_id and
     * first_parent_name are read from first_account_id and first_account_name.
     */
    public List<StudentItem> parseMultiStudentJsonObject(JSONObject response) {
        List<StudentItem> multiStudentList = new ArrayList<StudentItem>();
        if (null != response) {
            int code = response.optInt("code");
            if (code == 0) {
                JSONArray targetArray = response.optJSONArray("target");
                if (null != targetArray) {
                    int len = targetArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject targetObject = targetArray.optJSONObject(i);
                        if (null != targetObject) {
                            StudentItem studentItem = new StudentItem();
                            studentItem.student_id = targetObject.optLong("student_id");
                            studentItem.student_name = targetObject.optString("student_name");
                            studentItem.sex = targetObject.optInt("sex");
                            studentItem.birthday = targetObject.optString("birthday");
                            studentItem.picture_id = targetObject.optLong("picture_id");
                            studentItem.picture_url = targetObject.optString("picture_url");
                            studentItem.class_id = targetObject.optLong("class_id");
                            studentItem.class_name = targetObject.optString("class_name");
                            studentItem.school_id = targetObject.optLong("school_id");
                            studentItem.school_name = targetObject.optString("school_name");
                            studentItem.first_parent_id = targetObject.optLong("first_account_id");
                            studentItem.first_parent_name = targetObject.optString("first_account_name");
                            studentItem.first_account_no = targetObject.optString("first_account_no");
                            studentItem.state = targetObject.optInt("state");
                            studentItem.point_number = targetObject.optInt("point_number");
                            studentItem.albumn_number = targetObject.optInt("albumn_number");
                            studentItem.absence_number = targetObject.optInt("absence_number");
                            studentItem.relation_name = targetObject.optString("relation_name");
                            studentItem.student_no = targetObject.optString("student_no");
                            multiStudentList.add(studentItem);
                        }
                    }
                }
            }
        }
        return multiStudentList;
    }

    /**
     * Sends the same trimmed text that isParamsOK checked.
     */
    private void commit() {
        if (isParamsOK()) {
            String message = textContent.getText().toString().trim();
            requestSubmitMessage(message);
        }
    }

    /**
     * Only the first problem gets a toast: the student is checked before the text. Text made only
     * of whitespace counts as empty.
     */
    private boolean isParamsOK() {
        boolean isOk = false;
        if (mCurrentStudent == null) {
            showToast("请选择学生");
        } else if (TextUtils.isEmpty(textContent.getText().toString().trim())) {
            showToast("请输入内容");
        } else {
            isOk = true;
        }
        return isOk;
    }

    private void requestSubmitMessage(String message) {
        // Names and values are matched by position, so reordering one array means reordering the
        // other the same way.
        RequestParams params = Util.buildPostParams(new String[]{"schoolId", "parentId", "studentId", "content", "classId"},
                new Object[]{UserDataManager.getInstance().getCurrentSchoolId(),
                        UserDataManager.getInstance().getUser().account_id,
                        mCurrentStudent.student_id, message
                        , UserDataManager.getInstance().getCurrentClassid()});
        // Posts to the same endpoint that ParentMessageActivity reads with a GET.
        client.post(this, Macro.getParentMessage, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                showToast("发布成功");
                // ParentMessageActivity opens this screen and reloads in onResume, so finishing
                // brings the user back to a refreshed list.
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject object) {
                super.onMyFailure(object);
                showToast("发布留言失败");
                // Hiding the overlay here lets the user edit the text and tap commit again.
                layoutProgress.setVisibility(View.GONE);
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
    }
}
