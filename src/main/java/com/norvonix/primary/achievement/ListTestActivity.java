/*
 * Lists a class's exams and opens the matching detail screen. onCreate builds the inner
 * EventHandler and an empty TestData, and reads the school type. It then sets up the header, shows
 * the progress layout, and binds a TestAdapter that reads that same TestData. fetchData clears
 * TestData and sends a GET tagged 10026. The handler parses the reply into TestData and calls
 * initData, which refreshes the adapter and shows "暂无成绩" when nothing loaded. Tapping a row passes
 * its TestItem to one of three detail activities, chosen by role and school type.
 */
package com.norvonix.primary.achievement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ListTestActivity extends BasicAppCompatActivity {

    private TestAdapter adapter = null;
    private ListView listView = null;
    private ImageView mBtnBack;
    private TextView mBtnTest;
    private TestData testData;
    private RelativeLayout layoutProgress = null;
    private Long StudentID;
    private EventHandler handler = null;
    private int SchoolType;

    /**
     * 处理请求结果消息
     */
    private class EventHandler extends Handler {

        private final WeakReference<ListTestActivity> mActivity;

        public EventHandler(ListTestActivity activity) {
            mActivity = new WeakReference<ListTestActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListTestActivity activity = mActivity.get();
            if (activity != null) {
                int action = msg.what;
                dismissObtaining();
                switch (action) {
                    case 259:
                        Toast.makeText(activity, R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        // The error layout appears only when nothing is loaded. fetchData clears
                        // the data before each request, so a failed first load always reaches it.
                        if (testData != null && testData.getTestDataCount() == 0) {
                            showErrorLayout("网络错误，请稍后重试");
                        }
                        // Returning instead of breaking skips initData, so the network message is
                        // not replaced by the empty-result message.
                        return;

                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 10026) {
                            // The reply is parsed into the shared TestData that the adapter reads
                            // live. Only a reply tagged 10026 is parsed.
                            testData.parseTestJsonObject(root);
                        }
                        break;

                    default:
                        break;
                }
                // Runs after every reply except a network failure, so an empty result reaches the
                // empty-list check.
                initData();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_test);
        handler = new EventHandler(this);
        testData = new TestData();
        // The role comes from getAppType and is used only for the header label. Routing and
        // request parameters use Macro.getCurrentAppRole.
        int role = UserDataManager.getInstance().getAppType();
        SchoolType = UserDataManager.getInstance().getSchool().school_type;
        Log.i("SumLog", "ListTest - school_type:" + SchoolType);
        if (UserDataManager.getInstance().getAppType() == 3) {
            StudentID = getIntent().getLongExtra("business_id", -1);
        } else {
            StudentID = (long) -1;
        }
        initView(role, getIntent());
        // Looked up after initView and before showObtaining, which needs it.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        // Binds the adapter before the request starts, because initData calls notifyDataSetChanged
        // on it when the reply arrives.
        initDynamic();
        fetchData();
    }

    private void fetchData() {
        // Clearing first keeps the count at 0 until a reply is parsed. The network-error branch
        // relies on that count.
        testData.clearTest();
        getTestList(handler);
    }

    public void getTestList(Handler handler) {
        // Role 3 sends state 0 with the selected student's class. Other roles send state 1 with
        // the selected class. classId stays 0 when no student or class is selected.
        int state = 0;
        long classId = 0;
        if (Macro.getCurrentAppRole() == 3) {
            state = 0;
            StudentItem stu = UserDataManager.getInstance().getStudentiterm();
            if (stu != null) {
                classId = stu.class_id;
            }
        } else {
            state = 1;
            ClassItem ci = UserDataManager.getInstance().getClassiterm();
            if (ci != null) {
                classId = ci.class_id;
            }
        }
        String[] paramkey = {"class_id", "state"};
        Object[] paramvalue = {classId, state};
        String params = Util.buildGetParams(paramkey.length, paramkey, paramvalue);
        new HttpRequest(handler, Macro.getExamList + params, 10026)
                .getRequest();
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void initDynamic() {
        listView = (ListView) findViewById(R.id.test_list);
        adapter = new TestAdapter(this, testData);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TestItem item = adapter.getItem(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                int role = Macro.getCurrentAppRole();
                // Role 3 with school type 2 opens the ranked detail, and role 3 with type 1 opens
                // the no-rank detail. Every other combination, including role 3 with any other
                // school type, opens the teacher detail.
                if (role == 3 && SchoolType == 2) {
                    intent.setClass(ListTestActivity.this, DetailTestActivity.class);
                } else if (role == 3 && SchoolType == 1) {
                    intent.setClass(ListTestActivity.this, DetailTestNoRankActivity.class);
                } else {
                    intent.setClass(ListTestActivity.this, DetailTeacherTestActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化条目
     *
     * @param role         角色
     * @param intent       意图
     */
    public void initView(int role, Intent intent) {
        // Only role 3 gets a "成绩分析" label on the header button. Other roles get an empty label.
        if (role == 3) {
            super.initLayout(pageTitle, true, false, "成绩分析");
        } else {
            super.initLayout(pageTitle, true, false, "");
        }
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 刷新列表，无数据时显示提示
     */
    public void initData() {
        adapter.notifyDataSetChanged();
        // The check runs after the refresh, so the count reflects the data just parsed.
        if (adapter.getCount() == 0) {
            showErrorLayout("暂无成绩");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("成绩");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成绩");
        MobclickAgent.onPause(this);
    }
}
