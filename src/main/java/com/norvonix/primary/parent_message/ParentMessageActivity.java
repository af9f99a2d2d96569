/*
 * Lists parent messages for the current student and class, and links to the compose screen. The
 * adapter shows the model's own list, so each load clears that list, parses the response into it
 * and refreshes the adapter. Loading runs on every onResume, so returning from
 * NewParentMessageActivity reloads the list. The progress overlay appears on start and disappears
 * on end, and a failure shows an error layout.
 */
package com.norvonix.primary.parent_message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import org.json.JSONObject;

public class ParentMessageActivity extends BasicAppCompatActivity {
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.listView)
    ListView listView;
    private MessageModel mModel;
    private ParentMessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_message);
        ButterKnife.bind(this);
        initData();
        setView();
    }

    private void initData() {
        mModel = new MessageModel();
    }

    private void setView() {
        // pageTitle comes from the base activity. A fixed default title is used when it is empty.
        if (!Util.isEmptyText(pageTitle))
            publicHeadTitle.setText(pageTitle);
        else
            publicHeadTitle.setText("家长留言");
        publicHeadIn.setText("发布留言");
        // The adapter holds the model's list itself, which the success callback later clears and
        // refills.
        mAdapter = new ParentMessageAdapter(mModel.getList(), this);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestMessage();
    }

    private void requestMessage() {
        // Requires a current student; its id is unboxed to a primitive long here.
        long student_id = UserDataManager.getInstance().getStudentiterm().student_id;
        Long classId = UserDataManager.getInstance().getCurrentClassid();
        // The count 2 matches the two names and the two values.
        String params = Util.buildGetParams(2, new String[]{"classId", "studentId"}, new Object[]{classId, student_id});
        client.get(this, Macro.getParentMessage + params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // parse appends, so the list is cleared first. Without this, each resume would add
                // duplicate messages.
                mModel.getList().clear();
                mModel.parse(response);
                mAdapter.refresh(mModel.getList());

            }

            @Override
            public void onStart() {
                super.onStart();
                layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject object) {
                super.onMyFailure(object);
                showErrorLayout("获取留言信息失败，请稍后重试");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Runs after both success and failure, so the overlay is always hidden when a
                // request ends.
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    @OnClick({R.id.public_head_back, R.id.public_head_in})
    public void onViewClicked(View view) {
        // Also stops a quick double tap from opening the compose screen twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_head_in:
                turnPageNewMessage();
                break;
        }
    }

    private void turnPageNewMessage() {
        Intent intent = new Intent(this, NewParentMessageActivity.class);
        startActivity(intent);
    }
}
