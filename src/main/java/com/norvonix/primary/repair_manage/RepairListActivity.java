/*
 * Shows the current school's repair records in a pull-to-refresh list and opens the form for a new
 * repair request. Every time the screen resumes, it empties the RepairData model and reloads from
 * scratch, so a record filed in RepairNewActivity shows up on return. A header pull passes the
 * model's largest id as the minId argument, and a footer pull passes its smallest id as maxId.
 * Each response is parsed into the same model, and the adapter is created only once. The progress
 * overlay and both refresh indicators are cleared in onEnd.
 */
package com.norvonix.primary.repair_manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.repair_manage.adapter.RepairRecyclerAdapter;
import com.norvonix.primary.repair_manage.model.RepairData;
import com.norvonix.primary.view.PullBaseView;
import com.norvonix.primary.view.PullRecyclerView;

import org.json.JSONObject;

/**
 * Implementing the pull listener lets PullRecyclerView call back onHeaderRefresh and
 * onFooterRefresh.
 */
public class RepairListActivity extends BasicAppCompatActivity implements PullBaseView.OnRefreshListener {

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.recyclerView)
    PullRecyclerView recyclerView;
    @BindView(R.id.btn_create)
    Button btnCreate;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;

    /**
     * Holds both the request logic and the parsed records; it is created once in initData and
     * reused across reloads, which is why onResume clears it instead of replacing it.
     */
    private RepairData mData;

    /**
     * Built on the first successful response from mData.getList(); later responses only call
     * notifyDataSetChanged on it.
     */
    private RepairRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_list);
        ButterKnife.bind(this);

        // initData has to run before onResume, because onResume calls mData.clear().
        initData();
        setView();
    }

    private void initData() {
        mData = new RepairData();
    }

    private void setView() {
        // Uses the fixed title only when pageTitle is empty.
        if (Util.isEmptyText(pageTitle))
            publicHeadTitle.setText("维修管理");
        else
            publicHeadTitle.setText(pageTitle);

        // publicHeadIn has no role on this screen, so it is hidden.
        publicHeadIn.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnRefreshListener(this);
    }

    @OnClick({R.id.public_head_back, R.id.btn_create})
    public void onViewClicked(View view) {
        // When Util.isFastDoubleClick returns true, the click is ignored for both buttons.
        if (Util.isFastDoubleClick())
            return;

        switch (view.getId()) {
            case R.id.public_head_back:
                finish();
                break;

            case R.id.btn_create:
                Intent intent = new Intent(this, RepairNewActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, including the first one right after onCreate, keeps the list
        // current after returning from the create screen; the overlay stays up until onEnd hides
        // it.
        layoutProgress.setVisibility(View.VISIBLE);
        mData.clear();
        // Both bounds are 0 here; the pull handlers supply a real id in one of the two positions.
        requestData(0, 0);
    }

    private void requestData(long minId, long maxId) {
        // School and account are read from the UserDataManager singleton at call time, so each
        // request uses the current values.
        long schoolId = UserDataManager.getInstance().getCurrentSchoolId();

        mData.requestData(UserDataManager.getInstance().getUser().account_id, schoolId, 5, minId, maxId,
                this, client, new MyJsonResponse(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        super.onMySuccess(response);

                        // Parsed into the same mData whose list the adapter was built from.
                        mData.parse(response);

                        // The adapter is created on the first success only; on later calls the
                        // existing one just redraws.
                        if (mAdapter == null) {
                            mAdapter = new RepairRecyclerAdapter(RepairListActivity.this, mData.getList());
                            recyclerView.setAdapter(mAdapter);
                        } else
                            mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // With an empty list the full error layout is shown because there is nothing
                    // to display; with records already on screen, a toast leaves them visible.
                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);

                        // 显示错误布局
                        if (mData.getList().isEmpty())
                            showErrorLayout("维修数据请求失败，请检查网络");
                        else
                            showToast("维修数据请求失败");
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();

                        // Hides the overlay raised in onResume and ends both pull indicators,
                        // whichever pull started this request.
                        layoutProgress.setVisibility(View.GONE);

                        recyclerView.onHeaderRefreshComplete();
                        recyclerView.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // Header pull: the largest id held goes in as minId, with maxId 0.
        requestData(mData.getMaxId(), 0);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Footer pull: the smallest id held goes in as maxId, with minId 0.
        requestData(0, mData.getMinId());
    }
}
