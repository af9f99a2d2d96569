/*
 * Lists the students of the user's current class and opens per-student screens from that list.
 * onCreate sets up the header and list, then requests the class roster. Each successful response
 * refills a shared StudentListData, recomputes the first-letter index, and creates or refreshes
 * the adapter. Tapping a row or the adapter's point action opens the comments screen for that
 * student, and returning from any activity started for a result reloads the roster. onResume and
 * onPause record page time with the analytics agent.
 */
package com.norvonix.primary.student_comments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.ModifyStudentInfoActivity;
import com.norvonix.primary.comment_student.ListSingleStudentCommentsActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.StudentDetailListener;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListStudentsActivity extends BasicAppCompatActivity {

    /**
     * Shown from onStart to onEnd of each roster request.
     */
    private RelativeLayout progress;
    // 返回按钮
    private ImageView mBtnBack;
    // 列表控件
    private ListView listView;
    // 数据集
    private StudentListData studentlist;
    // 每个首字母第一次出现的位置
    private ArrayList<Integer> firstList = new ArrayList<>();
    // 学生适配器
    private StudentAdapter studentdapter;
    // 用户身份
    private int role;
    /**
     * Receives row positions from the adapter: the point and detail callbacks open screens for
     * that student, while the album and health callbacks do nothing.
     */
    private StudentDetailListener mListener = new StudentDetailListener(){
        @Override
        public void onStuPointClick(int pos) {
            StudentItem item = (StudentItem)studentdapter.getItem(pos);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            intent.setClass(ListStudentsActivity.this, ListSingleStudentCommentsActivity.class);
            // Started for a result so that onActivityResult reloads the roster on return; the
            // request code itself is never checked.
            startActivityForResult(intent, 1256);
        }

        @Override
        public void onStuAlbumnClick(int pos) {

        }

        @Override
        public void onStuDetailClik(int pos) {
            Intent intent = new Intent();
            StudentItem item = (StudentItem)studentdapter.getItem(pos);
            intent.putExtra("item", item);
            intent.setClass(ListStudentsActivity.this, ModifyStudentInfoActivity.class);
            startActivity(intent);
        }

        @Override
        public void onStuHealthClick(int pos) {

        }

    };
    //发布
    private TextView mPublish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_students_activity);
        initView();
        initData();
    }

    private void initView() {

        // An app type of 3 gets a header without the "发布" (publish) label; every other value shows
        // it.
        role = UserDataManager.getInstance().getAppType();
        if (role == 3) {
            super.initLayout(pageTitle, true, false, "");
        }else {
            super.initLayout(pageTitle, true, true, "发布");
        }
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with an empty intent to the caller, then closes.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ListStudentsActivity.this.finish();
            }
        });

        mPublish = (TextView) findViewById(R.id.public_head_in);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(ListStudentsActivity.this,NewPointActivity.class);
                // SINGLE_TOP reuses NewPointActivity if it is already at the top of the task
                // instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });

        progress = (RelativeLayout) findViewById(R.id.layout_progress);
        listView = (ListView) findViewById(R.id.stu_list_view);
        // Has the same effect as onStuPointClick: it opens the comments screen for the tapped
        // student and expects a result.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentItem item = (StudentItem)studentdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("item", item);
                intent.setClass(ListStudentsActivity.this, ListSingleStudentCommentsActivity.class);
                startActivityForResult(intent, 1256);
            }
        });
    }

    private void initData() {
        getStudentInfoByClass();
    }

    // 获取指定班级的学生
    private void getStudentInfoByClass() {
        long classId = UserDataManager.getInstance().getCurrentClassid();
        //获取学生信息
        MyAsyncHttpClient.get(this, Macro.classStudentsUrl + "?class_id=" + classId, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                parseStudentsJsonObject(response);

                // An empty roster after a successful parse shows the "no students" message instead
                // of the list.
                if (studentlist == null || studentlist.getCount() == 0) {
                    showErrorLayout("暂无学生");
                } else {
                    hideErrorLayout();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // The error appears only when nothing has been loaded yet, so a failed reload
                // keeps the previous list on screen.
                if (studentlist == null || studentlist.getCount() == 0) {
                    showErrorLayout("获取学生信息失败，请稍后重试");
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                progress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Every successful response refills the list; only the first one creates the adapter. The
     * StudentListData instance comes from UserDataManager, so clearing and refilling it here also
     * changes what other users of that instance see.
     */
    private void parseStudentsJsonObject(JSONObject json) {
        if (studentlist == null) {
            studentlist = UserDataManager.getInstance().getStudentListData();
        }
        this.studentlist.clearData();
        this.studentlist.parseStudentListData(json);
        this.firstList.clear();

        ArrayList<String> temp = new ArrayList<>();
        // A single pass records the index of each letter's first occurrence; for example, letters
        // A, A, B, C, C give firstList [0, 2, 3].
        for (int i = 0; i < this.studentlist.getCount(); i++) {
            String firstLetter = this.studentlist.getItem(i).getFirstLetter();
            if (!temp.contains(firstLetter)) {
                temp.add(firstLetter);
                this.firstList.add(i);
            }
        }

        // Later responses rely on notifyDataSetChanged alone, because studentlist and firstList
        // keep their object identity and are only refilled.
        if (studentdapter == null) {
            studentdapter = new StudentAdapter(this,mListener,this.studentlist, this.firstList);
            studentdapter.setTxtColor(0xFF000000);
            listView.setAdapter(studentdapter);
        } else {
            studentdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity, whatever its request or result code, triggers a full reload of
        // the roster.
        getStudentInfoByClass();
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart("学生点评");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学生点评");
        MobclickAgent.onPause(this);
    }
}
