/*
 * Shows the push-notification settings screen: one master toggle at the top and a list of per-type
 * switches whose entries depend on the account type. onCreate binds views, builds the
 * role-specific PushSwitchData and its adapter, then fetches the stored configuration. The
 * response sets the master toggle and overwrites matching list entries before the list is
 * refreshed. Each user change, whether on the master toggle or on a row switch, is posted at once
 * as a single key/value pair with the account type and id. mData is shared with the adapter, so
 * changes made to it in place show up once the list redraws.
 */
package com.norvonix.primary.setting_activity.push_setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends BasicAppCompatActivity {

    private PushSettingAdapter mAdapter;
    private PushSwitchData mData;
    @BindView(R.id.switch_notice_listview)
    ListView mListview;
    /**
     * The master toggle and its label are looked up by id in initView rather than bound, since
     * only mListview and publicHeadBack carry binding annotations.
     */
    TextView mFirst_tv;
    ToggleButton mFirst_btn;
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    TextView publicHeadIn;
    TextView publicHeadTitle;
    View layoutProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_notice);

        // Binding must run before setView, which passes mListview the adapter.
        ButterKnife.bind(this);
        // initView runs before initData because the config request's success path writes to
        // mFirst_btn. initData creates mAdapter, which setView then needs.
        initView();
        initData();
        setView();
    }

    private void setView() {
        mListview.setAdapter(mAdapter);
    }

    private void initData() {
        mData = new PushSwitchData();

        // Roles 3, 2 and 1 each get a fixed list of switches, all starting off. Any other value
        // leaves the list empty, so only the master toggle is shown.
        int role = UserDataManager.getInstance().getAppType();
        if (role == 3) {
            // 家长
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_PARENT_STUDENT_HOMEWORK, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_PARENT_STUDENT_ATTENDANCE, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_PARENT_ABSENCE_CONFIRM, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_SELF_ANNOUNCE, false));
        } else if (role == 2) {
            // 老师
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_SELF_ANNOUNCE, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_TEACHER_STUDENT_ABSENCE, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_SELF_ATTENDANCE, false));
        } else if (role == 1) {
            // 校长
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_SELF_ANNOUNCE, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_MASTER_MAILBOX, false));
            mData.addItem(new PushSwitchData.PushSwitchItem(PushSwitchData.PushSettingType.TYPE_SELF_ATTENDANCE, false));
        }
        // The adapter keeps this same mData instance, so later in-place updates from
        // parseNoticeData reach the list after notifyDataSetChanged.
        mAdapter = new PushSettingAdapter(this, mData, mOnCheckChangeListener);
        // Started only once the adapter exists, because the success callback calls
        // mAdapter.notifyDataSetChanged.
        getPushConfig();
    }

    private void initView() {
        publicHeadTitle = (TextView) findViewById(R.id.public_head_title);
        publicHeadTitle.setText(pageTitle);

        publicHeadIn = (TextView) findViewById(R.id.public_head_in);
        publicHeadIn.setText("");

        layoutProgress = findViewById(R.id.layout_progress);

        mFirst_tv = (TextView) findViewById(R.id.text_notice_type);
        mFirst_tv.setText(PushSwitchData.PushSettingType.NAME_PUSH_MSG);
        mFirst_btn = (ToggleButton) findViewById(R.id.btn_notice_switch);
        // This listener only controls list visibility. It fires on user taps and also when
        // parseFisrstButton calls setChecked, so loading the config shows or hides the list
        // without posting anything.
        mFirst_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mListview.setVisibility(View.VISIBLE);
                } else {
                    mListview.setVisibility(View.GONE);
                }
            }
        });
        // Posting is tied to clicks, not to checked changes, so programmatic setChecked calls
        // never send a request. By the time onClick runs the button has already toggled, so
        // isChecked gives the new value.
        mFirst_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postPushConfig(PushSwitchData.PushSettingType.TYPE_PUSH_MSG, mFirst_btn.isChecked());
            }
        });
    }

    /**
     * Finds the push_msg entry in the response's target array and copies its push flag to the
     * master toggle. A missing or empty array checks the toggle, matching parseNoticeData, which
     * opens every item in that case. If entries exist but none is push_msg, the toggle keeps its
     * current state; a missing push value reads as false.
     */
    private void parseFisrstButton(JSONObject jsonObj) {
        JSONArray jsonArray = jsonObj.optJSONArray("target");
        if (jsonArray == null || jsonArray.length() == 0){
            mFirst_btn.setChecked(true);
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject temp = jsonArray.getJSONObject(i);
                String type = temp.optString("push_key");
                if (type.equals(PushSwitchData.PushSettingType.TYPE_PUSH_MSG)) {
                    boolean isPush = temp.optBoolean("push");
                    mFirst_btn.setChecked(isPush);
                    break;
                }

            } catch (JSONException e) {
                // An element that is not a JSON object is logged and skipped, so one bad entry
                // does not stop the search.
                e.printStackTrace();
            }
        }
    }

    // 获取消息推送配置
    private void getPushConfig() {
        // The query carries the account type and id; postPushConfig posts to the same endpoint
        // constant.
        String[] key = {"accountType", "accountId"};
        Object[] value = {UserDataManager.getInstance().getAppType()
                , UserDataManager.getInstance().getUser().account_id};
        String param = Util.buildGetParams(key.length, key, value);
        MyAsyncHttpClient.get(this, Macro.getPushConfig + param,
                new MyJsonResponse() {
                    @Override
                    public void onMySuccess(JSONObject jsonObj) {
                        super.onMySuccess(jsonObj);
                        // The toggle and data are updated before notifyDataSetChanged so that the
                        // redrawn rows show the fetched states.
                        parseFisrstButton(jsonObj);
                        mData.parseNoticeData(jsonObj);
                        mAdapter.notifyDataSetChanged();
                        hideErrorLayout();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress layout is shown here and hidden again in onEnd.
                        layoutProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);
                        showErrorLayout("获取推送配置信息失败，请检查网络");
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        layoutProgress.setVisibility(View.GONE);
                    }
                });
    }

    // 提交消息推送配置
    private void postPushConfig(String pushKey, boolean isPush) {
        // isPush travels as the text "true" or "false". The other parameters identify the account,
        // so each call changes one key for the current user.
        String[] key = {"pushKey", "isPush", "accountType", "accountId"};
        Object[] value = {pushKey, String.valueOf(isPush)
                , UserDataManager.getInstance().getAppType(), UserDataManager.getInstance().getUser().account_id};
        RequestParams requestParams = Util.buildPostParams(key, value);
        // The callbacks add nothing to the base handling, so the local state changed before this
        // call is left as it is, whatever the result.
        MyAsyncHttpClient.post(this, Macro.getPushConfig, requestParams,
                new MyJsonResponse() {
                    @Override
                    public void onMySuccess(JSONObject jsonObj) {
                        super.onMySuccess(jsonObj);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                    }
                });
    }

    /**
     * Called by the adapter with the row position of a tapped switch. It flips the item's stored
     * flag to follow the ToggleButton, which has already toggled itself, then posts the new value.
     * The list is not redrawn, since the button already shows the new state. Example: the item at
     * position 1, stored as false, becomes true and is posted with isPush "true".
     */
    PushSettingAdapter.OnCheckChangeListener mOnCheckChangeListener = new PushSettingAdapter.OnCheckChangeListener() {
        @Override
        public void oncheckedChange(int position) {
            PushSwitchData.PushSwitchItem item = mData.getNoticeSwitchItem(position);
            boolean isPush = item.isOpen();
            item.setOpen(!isPush);
            postPushConfig(item.getType(), item.isOpen());
        }
    };

    @OnClick(R.id.public_head_back)
    public void onViewClicked() {
        finish();
    }
}
