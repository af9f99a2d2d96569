/*
 * Contact list screen whose header title depends on the "role" extra; only role 1015 loads the
 * class's guardians from the server. That request is handed the EventHandler and request code
 * 1015. The handler hides the progress layout for any message and shows a network-error toast on
 * 259. On 272 with arg1 1015, it parses the guardians into UserDataManager's shared list and
 * refreshes the adapter. fetchProfile loads IM profiles for a list's IM IDs and replaces
 * UserDataManager's IM user list with them.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ConnectParentsAdapter;
import com.norvonix.primary.business.BusinessParseResponseData;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;
import com.norvonix.primary.model.immodel.UserInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*联系家长列表--通过班级查询家长列表*/
public class ListConnetctParentsActivity extends BasicAppCompatActivity {
    private String TAG = "ListConnetctParentsActivity";
    private ConnectParentsAdapter parentsdapter;
    private ListView listView = null;
    private List<TeacherItem> teacherlist;
    /**
     * Created in initView, so initView must run before getParentsInfoByClass. onCreate keeps that
     * order.
     */
    private EventHandler handler = null;
    private ImageView mBtnBack;
    private RelativeLayout layoutProgress = null;
    /**
     * Reused between calls and cleared at the start of every fetchProfile.
     */
    private List<String> UserIdList = new ArrayList<String>();
    /**
     * 1014, 1015 and 1016 each select a header title. Any other value skips initLayout, and no
     * request is sent.
     */
    int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_connect);
        role = getIntent().getIntExtra("role", 0);
        initView(role);
        // Must be looked up before showObtaining. The progress layout is hidden only when the
        // handler receives a message, so it is shown only for the role that sends a request.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        if (role == 1015) {
            showObtaining();
            getParentsInfoByClass();
        }
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    /*根据班级查找家长*/
    private void getParentsInfoByClass() {
        // The 1015 passed here is the same code the handler checks in msg.arg1 before it parses a
        // 272 reply.
        new HttpRequest(handler, Macro.classParentsUrl
                + "?class_id=" + UserDataManager.getInstance().getClassiterm().class_id, 1015).getRequest();
    }

    public void initView(int from) {
        if (from == 1014) {
            super.initLayout("园区通讯", true, false, "切换班级");
        } else if (from == 1016) {
        	super.initLayout("联系老师", true, false, "切换班级");
		} else if (from == 1015) {
			super.initLayout("联系家长", true, false, "切换班级");
		}
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        handler = new EventHandler(this);
        listView = (ListView) findViewById(R.id.teacher_xlist);
        parentsdapter = new ConnectParentsAdapter(this);
        // Black text is set on the adapter before it is attached to the list.
        parentsdapter.setTxtColor(Color.BLACK);
        listView.setAdapter(parentsdapter);
    }

    public void takePhone(View v) {
        // Public with a View parameter, as an XML onClick handler needs. ACTION_CALL starts the
        // call to this fixed tel: URI directly, without the dialer, and requires the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:00000000000"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 获取列表中各帐号的IM资料
    private void fetchProfile(List<TeacherItem> teacherList) {
        UserIdList.clear();
        for (TeacherItem teacherItem : teacherList) {
            final String id = teacherItem.getIm_id();
            UserIdList.add(id);
        }
        // The callback is asynchronous. On error it only logs, and the stored IM list keeps its
        // previous content.
        TIMFriendshipManager.getInstance().getUsersProfile(UserIdList, new TIMValueCallBack<List<TIMUserProfile>>() {

            @Override
            public void onError(int code, String desc) {
                L.e(TAG, "getUsersProfile failed: " + code + " desc: " + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                List<UserInfo> imUserInfoList = UserDataManager.getInstance().getImUserInfoList();
                // The shared list is cleared and refilled in place with one entry per returned
                // profile, then passed back to UserDataManager.
                imUserInfoList.clear();
                L.d(TAG, "getUsersProfile onSuccess");
                for (TIMUserProfile res : result) {
                    UserInfo userInfo = new UserInfo();
                    String face = res.getFaceUrl();
                    String name = res.getNickName();
                    String identifier = res.getIdentifier();
                    userInfo.setFaceUrl(face);
                    userInfo.setNickName(name);
                    userInfo.setId(identifier);
                    imUserInfoList.add(userInfo);
                }
                UserDataManager.getInstance().setImUserInfoList(imUserInfoList);
            }
        });
    }

    /**
     * 解析家长联系信息列表
     */
    private void parseTeachersConnectTeacherJsonObject(JSONObject json) {
        // The guardian list from UserDataManager is emptied and refilled by the parser, so old
        // entries never remain. The adapter is told afterwards.
        teacherlist = UserDataManager.getInstance().getGuardianListData();
        teacherlist.clear();
        BusinessParseResponseData.getInstance().parseGuardianlistJsonObject(json, teacherlist);
        parentsdapter.notifyDataSetChanged();
    }

    /**
     * Static, holding the activity only through a WeakReference, so a queued message does not keep
     * a closed activity alive. Once the activity is gone, messages are ignored.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<ListConnetctParentsActivity> mActivity;

        public EventHandler(ListConnetctParentsActivity activity) {
            mActivity = new WeakReference<ListConnetctParentsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListConnetctParentsActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                // Runs before the switch, so the progress layout is hidden for every message,
                // including unknown codes.
                activity.dismissObtaining();
                switch (what) {
                    // 259 is the failure code; 272 carries the response JSONObject in msg.obj.
                    case 259:
                        Toast.makeText(activity,
                                R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 272: {
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == 1015) {
                            activity.parseTeachersConnectTeacherJsonObject(root);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
