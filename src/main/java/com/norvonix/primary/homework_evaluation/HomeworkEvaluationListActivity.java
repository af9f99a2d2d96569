/*
 * Shows the students of the user's current class as a list and opens a student's personal
 * evaluation page when one is tapped. onCreate sets up the layout and the recycler, then requests
 * the class roster. On success the response is parsed into the student list obtained from
 * UserDataManager. A map from each first letter to the index of its first student is then built,
 * and a new adapter is attached. The progress view is shown when the request starts and hidden
 * when it ends, whatever the outcome.
 */
package com.norvonix.primary.homework_evaluation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentListData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkEvaluationListActivity extends BasicAppCompatActivity {

    private View mProgress;
    private RecyclerView mRecycler;
    private HomeworkStudentListAdapter mAdapter;

    private Map<String, Integer> mFirstLetterMap;
    private StudentListData mStudentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_evaluation_list);

        // initData must run before the request because parseStudentsJsonObject clears
        // mFirstLetterMap. initView must run before setView, which uses mRecycler.
        initData();
        initView();
        setView();

        getStudentInfoByClass();
    }

    private void initData() {
        mFirstLetterMap = new HashMap<>();
    }

    private void initView() {
        mProgress = findViewById(R.id.layout_progress);
        mRecycler = (RecyclerView) findViewById(R.id.student_recycler);

        initTitle();
    }

    private void initTitle() {
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.public_head_title)).setText(pageTitle);
        findViewById(R.id.public_head_in).setVisibility(View.GONE);
    }

    private void setView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(manager);
    }

    private void getStudentInfoByClass() {
        long classId = UserDataManager.getInstance().getCurrentClassid();
        // The class id is read from UserDataManager at call time and appended as the class_id
        // query parameter.
        MyAsyncHttpClient.get(this, Macro.classStudentsUrl + "?class_id=" + classId, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                parseStudentsJsonObject(response);

                // An empty roster is treated as an error state, so the no-students message is
                // shown instead of an empty list.
                if (mStudentList != null && mStudentList.getCount() != 0)
                    hideErrorLayout();
                else
                    showErrorLayout("暂无学生");
            }

            @Override
            public void onStart() {
                super.onStart();

                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);

                // On failure the error message appears only when no students were loaded earlier,
                // so a roster from a previous success stays on screen.
                if (mStudentList == null || mStudentList.getCount() == 0)
                    showErrorLayout("获取学生信息失败，请稍后重试");
            }

            @Override
            public void onEnd() {
                super.onEnd();

                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private HomeworkStudentListAdapter.OnItemClickListener mOnItemClickListener = new HomeworkStudentListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // The tapped position is looked up in mStudentList, the same object handed to the
            // adapter, to get the id passed to the personal page.
            long student_id = mStudentList.getItem(position).student_id;

            HomeworkEvaluationPersonalActivity.start(HomeworkEvaluationListActivity.this,
                    student_id);
        }
    };

    private void parseStudentsJsonObject(JSONObject json) {
        // The student list is fetched from UserDataManager and emptied with clearData before the
        // response is parsed into it.
        mStudentList = UserDataManager.getInstance().getStudentListData();
        mStudentList.clearData();
        mStudentList.parseStudentListData(json);

        mFirstLetterMap.clear();
        // Only the first index of each letter is stored. For example, first letters A, A, B give
        // A→0 and B→2.
        for (int i = 0; i < mStudentList.getCount(); i++) {
            String firstLetter = mStudentList.getItem(i).getFirstLetter();
            if (!mFirstLetterMap.containsKey(firstLetter))
                mFirstLetterMap.put(firstLetter, i);
        }

        // Each successful load builds a fresh adapter with the current list, letter map and click
        // listener, and sets it on the recycler in place of any earlier one.
        mAdapter = new HomeworkStudentListAdapter(this, mStudentList, mFirstLetterMap,
                mOnItemClickListener);
        mRecycler.setAdapter(mAdapter);
    }

}
