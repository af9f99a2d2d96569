/*
 * Shows how a class uses the app. It gives summary figures for the current class and a per-student
 * list whose rows can send an invitation to a parent. onCreate binds the views, starts the usage
 * request and sets up the header. The request shows the progress layout while it runs. On success
 * it parses into classUsageData, fills the summary texts and attaches a new adapter that calls
 * inviteListener. When the request ends, the progress layout is hidden and a no-data layout
 * appears if the list is empty.
 */
package com.norvonix.primary.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.listener.StudentUsageListener;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.register.ClassUsageData;
import com.norvonix.primary.register.StudentUsageAdapter;
import com.norvonix.primary.register.StudentUsageBean;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ListClassUsageActivity extends BasicAppCompatActivity implements  View.OnClickListener{

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.used_pct)
    TextView used_pct;
    @BindView(R.id.used_number)
    TextView used_number;
    @BindView(R.id.nonused_number)
    TextView nonused_number;
    @BindView(R.id.listview_tc_fragment)
    ListView listview;
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.basic_info)
    LinearLayout basicInfo;
    @BindView(R.id.layout_progress)
    RelativeLayout mProgress;

    /**
     * Created up front rather than on success, so onEnd can still query its student list when
     * nothing was parsed.
     */
    private ClassUsageData classUsageData = new ClassUsageData();

    private StudentUsageAdapter usageAdapter;

    /**
     * pos indexes the student list in classUsageData. view is the row's button: the success
     * callback casts it to Button.
     */
    private StudentUsageListener inviteListener = new StudentUsageListener() {
        @Override
        public void onInviteClik(int pos, final View view) {
            final StudentUsageBean item = classUsageData.getStudentUsage().get(pos);
            // Builds the query by plain concatenation. For example, student 42 and account 7 give
            // "?student_id=42&account_id=7".
            String param = "?student_id=" + item.getStudentid() + "&account_id=" + UserDataManager.getInstance().getUser().account_id;

            MyAsyncHttpClient.get(getBaseContext(), Macro.invit_parent + param, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);

                    // Disables the button and marks the model item with state 1, so the row stays
                    // recorded as invited.
                    Button btn = (Button)view;
                    btn.setText("已邀请");
                    btn.setBackgroundColor(Color.rgb(163,163,163));
                    btn.setClickable(false);
                    item.setState(1);

                    Toast.makeText(ListClassUsageActivity.this.getBaseContext(), "已向家长发短信邀请", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    Toast.makeText(ListClassUsageActivity.this.getBaseContext(), "邀请失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_usage);
        // Binding must come after setContentView and before requestClassUsage and setListen,
        // because both use the bound views.
        ButterKnife.bind(this);

        requestClassUsage();
        setListen();
    }

    private void setListen(){
        publicHeadTitle.setText(pageTitle);
        publicHeadIn.setVisibility(View.GONE);
        publicHeadBack.setOnClickListener(this);

    }
    private void updateClassUsageTitle(){
        used_pct.setText("使用率:" + classUsageData.getUsed_pct());
        used_number.setText("已使用:" + String.valueOf(classUsageData.getUsed_number()));
        nonused_number.setText("未使用：" + String.valueOf(classUsageData.getNon_used_number()));
    }

    private void requestClassUsage(){

        String param = "?class_id=" + UserDataManager.getInstance().getCurrentClassid();
        MyAsyncHttpClient.get(getBaseContext(), Macro.get_class_usage + param, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // The adapter is rebuilt on every successful response and takes the whole
                // classUsageData object rather than a single list.
                classUsageData.parseUsageList(response);
                updateClassUsageTitle();

                usageAdapter = new StudentUsageAdapter( classUsageData, inviteListener,  getBaseContext());
                listview.setAdapter(usageAdapter);

            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                T.showShort(ListClassUsageActivity.this.getBaseContext(), "请求失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mProgress.setVisibility(View.GONE);
                // The empty check runs after the progress layout is hidden. Because classUsageData
                // exists from the start, the check also works when no data was parsed.
                if (classUsageData.getStudentsUsages().size() == 0) {
                    showErrorLayout("暂无数据");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageStart here and to onPageEnd in onPause, so the
        // Umeng analytics SDK can pair the two calls.
        MobclickAgent.onPageStart("使用管理");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("使用管理");
        MobclickAgent.onPause(this);
    }
}
