/*
 * Shows one student's per-subject results for a single exam, without rank columns. onCreate
 * creates the static EventHandler and reads the school type. initView then takes the exam and
 * student from the launching intent: a TestItem when the current app role is 3, otherwise a
 * SingleStudentResultItem plus an "examName" extra. It sets up the header and calls fetchData. The
 * GET request built in getStudentResult replies to the handler tagged 10028. The handler flattens
 * the JSON into dataList, and refreshUI hands that list to a ResultNoRankAdapter, which reads it
 * four strings per row. The visible analysis button opens TestWebActivity with a URL built from
 * examId and the student id.
 */
package com.norvonix.primary.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailTestNoRankActivity extends BasicActivity {
    /**
     * Static, and replaced on every onCreate. It reaches the activity only through a weak
     * reference, so a reply that arrives after the activity is collected is dropped.
     */
    private static EventHandler handler = null;

    private ListView resultList;
    private RelativeLayout layoutProgress = null;
    private ImageView mBtnBack;
    private ResultNoRankAdapter resAdapter;
    private TextView examTitle;
    private Button mBtnAnalysis;
    /**
     * Set in initView before fetchData runs. The click listeners read it when clicked, not when
     * they are created.
     */
    private long examId = 0;
    /**
     * Replaced wholesale by the handler with the parsed list. It is never appended to in place.
     */
    private List<String> dataList = new ArrayList<>();
    private TextView queryBtn;
    /**
     * Read once in onCreate. In role 3, a value of 2 labels the header button "成绩排名"; any other
     * value labels it "成绩分析".
     */
    private int SchoolType;

    /**
     * 解析成绩数据 Json
     *
     * @param root
     * @return
     */
    public List<String> parseStudentNoRankResultJsonObject(JSONObject root) {
        // This local list shadows the field. The field only changes when the handler assigns the
        // returned list.
        List<String> dataList = new ArrayList<>();
        if (root != null) {
            int code = root.optInt("code");
            // A null root, a nonzero code or a missing "target" array all yield an empty list, so
            // the screen shows zero rows.
            if (code == 0) {
                JSONArray array = root.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONArray temp = array.optJSONArray(i);
                        if (temp != null) {
                            // Drops the last two entries of each inner array. For example, an
                            // inner array of 6 values contributes its first 4, which are the four
                            // columns ResultNoRankAdapter reads per row. An inner array of 2 or
                            // fewer entries contributes nothing.
                            for (int j = 0; j < temp.length() - 2; j++) {
                                // String.valueOf turns every entry into text, so numbers keep
                                // their printed form and a JSON null becomes "null".
                                dataList.add(String.valueOf(temp.opt(j)));
                            }
                        }
                    }
                }
            }
        }
        return dataList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_test_norank);
        // Must exist before initView, because fetchData passes it to HttpRequest as the reply
        // target.
        handler = new EventHandler(this);
        // Must run before initView, which reads SchoolType when it chooses the header label.
        getschooltype();
        initView();
    }

    private void getschooltype() {
        School mSchool = UserDataManager.getInstance().getSchool();
        SchoolType = mSchool.getSchool_type();
    }

    private void initView() {
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        examTitle = (TextView) findViewById(R.id.exam_title);
        queryBtn = (TextView) findViewById(R.id.public_head_in);
        mBtnAnalysis = (Button) findViewById(R.id.exam_btn_analysis);
        // The handler hides this again on any reply, whether it succeeded or failed.
        showObtaining();
        mBtnAnalysis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StudentItem student = UserDataManager.getInstance().getStudentiterm();
                Intent intent = new Intent();
                intent.putExtra("title", "学生" + student.student_name + "的成绩分析");
                intent.putExtra("url", Macro.scoreAnalysis + "?examId=" + examId + "&studentId=" + student.student_id + "&accountType=" + UserDataManager.getInstance().getAppType());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(DetailTestNoRankActivity.this, TestWebActivity.class);
                startActivity(intent);
            }
        });
        if (Macro.getCurrentAppRole() == 3) {
            TestItem ti = (TestItem) getIntent().getSerializableExtra("item");
            String title = "";
            if (ti != null) {
                title = ti.testName;
                // In role 3 the exam id comes from the list item's businessId. The student comes
                // from UserDataManager, not from the intent.
                this.examId = ti.businessId;
            }
            if (SchoolType == 2) {
                super.initLayout(title, true, false, "成绩排名");
            } else {
                super.initLayout(title, true, false, "成绩分析");
            }
            examTitle.setText(ti.testName);
            StudentItem stu = UserDataManager.getInstance().getStudentiterm();
            long studentId = stu.student_id;
            fetchData(studentId);
        } else {
            // In other roles this button stays hidden, and the header button set up below opens
            // the same analysis page instead.
            mBtnAnalysis.setVisibility(View.GONE);
            final SingleStudentResultItem ti = (SingleStudentResultItem) getIntent().getSerializableExtra("item");

            String examName = getIntent().getStringExtra("examName");

            String title = "";
            if (ti != null) {
                title = ti.getName();
            }
            examTitle.setText(examName);
            super.initLayout(title, true, true, "成绩分析");
            // Unlike role 3, both the exam id and the student id come from the item passed in the
            // intent.
            this.examId = ti.getExamId();
            fetchData(ti.getStudentId());
            queryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "学生" + ti.getName() + "的成绩分析");
                    intent.putExtra("url", Macro.scoreAnalysis + "?examId=" + examId + "&studentId=" + ti.getStudentId() + "&accountType=" + UserDataManager.getInstance().getAppType());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(DetailTestNoRankActivity.this, TestWebActivity.class);
                    startActivity(intent);
                }
            });
        }
        // refreshUI sets the adapter on this view, so it must be assigned before any reply is
        // handled.
        resultList = (ListView) findViewById(R.id.result_listView_noRank);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    /**
     * 填充数据
     */
    public void refreshUI() {
        // A new adapter is built on each refresh. It wraps the list that was just parsed.
        resAdapter = new ResultNoRankAdapter(this, dataList);
        resultList.setAdapter(resAdapter);
    }

    /**
     * 获取数据
     */
    private void fetchData(long studentId) {
        getStudentResult(handler, examId, studentId);
    }

    /**
     * 获取某次考试中学生的考试结果详情
     *
     * @param handler
     * @param examId
     * @param studentId
     */
    public void getStudentResult(Handler handler, long examId, long studentId) {
        // Keys and values are paired by index, and buildGetParams receives the pair count.
        String[] paramkey = {"student_id", "exam_id"};
        Object[] paramvalue = {studentId, examId};
        String params = Util.buildGetParams(paramkey.length, paramkey, paramvalue);
        // The tag 10028 comes back as msg.arg1, which is how the handler recognises this reply.
        new HttpRequest(handler, Macro.getStudentResultDetail + params,
                10028).getRequest();
    }


    /**
     * 数据请求结果处理
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailTestNoRankActivity> mActivity;

        public EventHandler(DetailTestNoRankActivity activity) {
            mActivity = new WeakReference<DetailTestNoRankActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailTestNoRankActivity activity = mActivity.get();
            if (activity != null) {
                int action = msg.what;
                // Runs before the switch, so the progress layout disappears for every message
                // type, including unknown ones.
                activity.dismissObtaining();
                switch (action) {
                    // On a network failure only a toast appears. dataList and the list view keep
                    // whatever they showed before.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;

                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 10028) {
                            activity.dataList = activity.parseStudentNoRankResultJsonObject(root);
                            activity.refreshUI();
                        } else if (msg.arg1 == 1026) {

                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics library can
        // time the visit.
        MobclickAgent.onPageStart("成绩详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成绩详情");
        MobclickAgent.onPause(this);
    }
}
