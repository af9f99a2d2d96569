/*
 * Shows the mailbox feed in a pull-to-refresh list and lets the user add comments or delete
 * replies. getParentFeed loads pages into the shared ManagerMailData, and ManagerMailAdapter reads
 * that data to draw each row. Refresh pages from the highest loaded id, and load-more pages from
 * the lowest. Row callbacks store the tapped position and the reply target in fields that the
 * later send or delete request reads, so those requests act on the item tapped last. Role 1 loads
 * the school-wide feed, and other roles send their own account id to a separate endpoint.
 */
package com.norvonix.primary.report.managermailreport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.NewManagerFeed;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 校长信箱列表
 *
 */
public class ListManagerMailActivity extends BasicAppCompatActivity implements XListView.IXListViewListener {

    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private XListView mListView;

    /**
     * The adapter reads this same object on every redraw, so changes appear after
     * notifyDataSetChanged.
     */
    ManagerMailData managerMailData = new ManagerMailData();
    private ManagerMailAdapter adapter = null;
    private RelativeLayout layoutProgress = null;
    private InputMessageView mInputView;
    private EditText mEditText;
    /**
     * Row last tapped for commenting or reply deletion. delete and replyInfo read it when they
     * start, to find the item whose replies they update.
     */
    int position;
    /**
     * Name and account id of the author being answered, saved by onCommentClick for onSend.
     */
    private String receiverName;
    private long receiverId;

    /**
     * Created once in setInputView and reused on later calls.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private Rect rect;
    /**
     * App type read in onCreate. It selects the header layout in initView, the feed endpoint in
     * getParentFeed, and delete rights.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_manager_mail);
        // Keeps the keyboard closed on entry. It opens only when a comment is started.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // mListener is a field initializer, so it is already set when the adapter is built here.
        adapter = new ManagerMailAdapter(this, mListener, managerMailData);
        role = UserDataManager.getInstance().getAppType();
        initView(role);

        mListView = (XListView) findViewById(R.id.mail_list1);
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setItemsCanFocus(false);

        mInputView = (InputMessageView) findViewById(R.id.inputview_manager_mail);
        mEditText = (EditText) mInputView.findViewById(R.id.input_edit);
        mInputView.setOnSendListener(mOnSendListener);

        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);

        // The progress layout stays visible until the first response calls dismissObtaining.
        showObtaining();

        managerMailData.clearLeaveMessage();

        // Forward 1 is the same request that a pull-to-refresh sends.
        getParentFeed(1, role);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Start and end use the same page name, so the visit is recorded as one span.
        MobclickAgent.onPageStart("校长信箱");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("校长信箱");
        MobclickAgent.onPause(this);
    }


    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private BabyShowListener mListener = new BabyShowListener() {
        @Override
        public void onGoodClik(int pos) {

        }

        @Override
        public void onCollectClick(int pos) {

        }

        @Override
        public void onCommentClick(int pos, long parentId, String name, long parentiId) {
            mInputView.setVisibility(View.VISIBLE);
            Util.showKeyBoard(getBaseContext(), mInputView.getEditTextView());
            ManagerMailItem feedInfo = managerMailData
                    .getLeaveMessageByPosition(pos);
            Long business_id = feedInfo.business_id;
            String str = "";
            // A "reply to name:" prefix is added only when a name is given and it is not the
            // current user. Replying to oneself or to the entry starts with an empty prefix.
            if (!TextUtils.isEmpty(name) && UserDataManager.getInstance().getUser().getAccount_id() != parentiId) {
                str = getResources().getString(R.string.review) + name + ":";
            }
            mInputView.setIds(business_id, parentId, str);

            // Saved so that onSend and replyInfo know the target row and receiver.
            position = pos;
            receiverName = name;
            receiverId = parentiId;

        }

        @Override
        public void onDownLoadClick(int position) {

        }

        @Override
        public void onShareClick(int position) {

        }

        @Override
        public void onDeleteClick(int pos) {

        }

        @Override
        public void onMoreClick(int pos) {

        }

        @Override
        public void onCommentDeleteClick(int position, int replyPosition) {
            ListManagerMailActivity.this.position = position;
            ManagerMailItem feedInfo = managerMailData
                    .getLeaveMessageByPosition(position);
            ArrayList<ReplyData> replyDatas = feedInfo.getmReplys();
            ReplyData replyData = replyDatas.get(replyPosition);
            long reply_id = replyData.getReply_id();
            // The confirm dialog appears only for the reply's sender or an app type 1 user, and
            // for anyone else the tap does nothing. The type 10023 is the one delete's success
            // handler treats as removing a reply.
            if (replyData.getSender_id().longValue() == UserDataManager
                    .getInstance().getUser().account_id || UserDataManager.getInstance().getAppType() == 1) {
                deleteItem(reply_id, 10023);
            }

        }

        @Override
        public void onOpenVideoClick(int pos) {

        }
    };

    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {
        @Override
        public void onSend(String content, long business_id, long parentId) {
            // Empty text is ignored and the input stays open. A parentId of -1 sends receiver 0,
            // and replyInfo then leaves the receiver fields unset on the local copy. Reply type 2
            // is the type whose success handler adds the reply locally.
            if (!content.equals("")) {
                Long accoundid = UserDataManager.getInstance().getUser().account_id;
                replyInfo(10010, business_id, 2, content, accoundid, parentId == -1 ? 0 : receiverId, receiverName, parentId);
                Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
                mInputView.setVisibility(View.GONE);
            }
        }
    };

    public void initView(int role) {
        // Roles 1 and 3 differ only in the third initLayout flag, and other roles skip initLayout.
        if (role == 1) {
            super.initLayout(pageTitle, true, false, "");
        } else if (role == 3) {
            super.initLayout(pageTitle, true, true, "");
        }
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        // Opens NewManagerFeed for a result. onActivityResult refreshes on RESULT_OK without
        // checking the request code.
        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ListManagerMailActivity.this, NewManagerFeed.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Shows the input bar while the soft keyboard is open and hides it otherwise, judged by how
     * much of the root view lies below the visible frame.
     */
    private void setInputView() {
        final View decorView = getWindow().getDecorView();
        rect = new Rect();

        if (mGlobalLayoutListener == null) {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);

                    int devHeitgh = decorView.getRootView().getHeight();

                    // More than 500 px hidden counts as the keyboard being open. With a root
                    // height of 1920 and a visible bottom of 1100, the gap is 820, so the input
                    // shows. With a bottom of 1900, the gap is 20, so the input hides.
                    if (devHeitgh - rect.bottom > 500) {
                        mInputView.setVisibility(View.VISIBLE);
                        mEditText.requestFocus();
                        mEditText.requestFocusFromTouch();

                    } else {
                        mInputView.setVisibility(View.GONE);
                    }

                }
            };

        }

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 删除
     */
    public void deleteItem(final long businessId, final int type) {
        // delete runs only from the confirm button. Cancel just closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage("删除该条记录?")
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        delete(businessId, type);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void delete(final long business_id, final int business_type) {
        String[] key = new String[]{"business_id", "business_type"};
        Object[] value = new Object[]{business_id, business_type};
        String params = Util.buildGetParams(2, key, value);
        // The item is captured now from position, so the success handler edits this item even if
        // another row is tapped before the reply arrives.
        final ManagerMailItem deleteFeed = managerMailData.getLeaveMessageByPosition(position);

        MyAsyncHttpClient.get(getApplicationContext(), Macro.deleteBusiness + params, new MyJsonResponse() {

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                dismissObtaining();
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Only type 10023 changes local data, by removing the reply with the matching id
                // from the captured item. The break right after remove keeps the loop from
                // advancing over the changed list. Other types leave the list unchanged.
                if (business_type == 10023) {
                    ManagerMailItem feedInfo = deleteFeed;
                    ArrayList<ReplyData> replys = feedInfo.getmReplys();
                    for (ReplyData reply : replys) {
                        if (reply.getReply_id() == business_id) {
                            replys.remove(reply);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void replyInfo(int business_type, Long business_id, final int reply_type, final String content, Long senderid, final Long receiverId, final String receiverName, final long parentId) {
        String[] replykey = new String[]{
                "business_type", "business_id", "reply_type", "content", "sender_id", "receiver_id"};
        Object[] replyvalue = new Object[]{
                business_type, business_id, reply_type, content, senderid, receiverId};
        RequestParams absenceparams = Util.buildPostParams(replykey, replyvalue);
        // Captured before sending, so the new reply is attached to the row tapped when the request
        // started.
        final ManagerMailItem replyFeed = managerMailData.getLeaveMessageByPosition(position);

        MyAsyncHttpClient.post(this, Macro.replyMessageUrl, absenceparams, new MyJsonResponse() {

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // Reply type 1 shows the like-failure message, and any other type shows the
                // comment-failure message.
                if (reply_type == 1) {
                    Toast.makeText(ListManagerMailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ListManagerMailActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // For comments, a local ReplyData is built from the new id the server returns
                // under "target", plus the sent text and the current user. The list then shows the
                // comment without reloading. optLong gives 0 if "target" is absent.
                if (reply_type == 2) {
                    long replyId = response.optLong("target");

                    ManagerMailItem feedInfo = replyFeed;
                    ArrayList<ReplyData> mReply = feedInfo.getmReplys();

                    // An item with no reply list gets a new list attached before the reply is
                    // added.
                    if (mReply == null) {
                        mReply = new ArrayList<>();
                        feedInfo.setmReplys(mReply);
                    }

                    ReplyData r = new ReplyData();
                    r.setReply_id(replyId);
                    r.setContent(content);
                    r.setSender_name(UserDataManager.getInstance().getUser().name);
                    r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
                    // Receiver fields are set only when answering another reply, that is, when
                    // parentId is not -1.
                    if (parentId != -1) {
                        r.setReceiver_id(receiverId);
                        r.setReceiver_name(receiverName);
                    }
                    // The local timestamp uses the device's default time zone and the same pattern
                    // as a full date-time string.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateString = formatter.format(Long.valueOf(System.currentTimeMillis()));
                    r.setReply_time(dateString);
                    mReply.add(r);

                    // The count is raised together with the list, so the shown total matches the
                    // added reply.
                    feedInfo.setNum_of_reply(feedInfo.getNum_of_reply() + 1);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Stops the refresh indicator and redraws. reqId is not checked.
     */
    @Override
    public void onResultOk(JSONObject object, int reqId) {
        super.onResultOk(object, reqId);
        mListView.stopRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onRefresh();

        }
    }

    public void stopRefresh() {
        mListView.stopRefresh();
    }

    public void stopLoatmore() {
        mListView.stopLoadMore();
    }

    /**
     * Forward 1 pages from the highest loaded id, fetching newer entries.
     */
    @Override
    public void onRefresh() {
        getParentFeed(1, role);
    }

    /**
     * Forward 0 pages from the lowest loaded id, fetching older entries.
     */
    @Override
    public void onLoadMore() {
        getParentFeed(0, role);
    }

    /**
     * 获取信箱列表
     */
    public void getParentFeed(int forward, final int role) {
        // One handler serves both roles and both directions. On success the reply goes to
        // pareseGetParentFeed, and then the spinner and both pull indicators are stopped. On
        // failure the loaded entries stay in place. In both cases the error layout appears only
        // when no entries are held.
        MyJsonResponse myJsonResponse = new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                managerMailData.pareseGetParentFeed(response);
                adapter.notifyDataSetChanged();
                updateUI();
                if (managerMailData != null
                        && managerMailData.getAllLeaveMessages().size() != 0) {
                    hideErrorLayout();
                } else {
                    showErrorLayout("暂无反馈信息");
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                Toast.makeText(ListManagerMailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                updateUI();
                if (managerMailData != null
                        && managerMailData.getAllLeaveMessages().size() != 0) {
                    hideErrorLayout();
                } else {
                    showErrorLayout("获取信箱信息失败，请稍后重试");
                }
            }

            private void updateUI() {
                dismissObtaining();
                stopRefresh();
                stopLoatmore();
            }
        };

        // The school feed asks for pages of 10 keyed by the user's school id.
        if (role == 1) {
            Long schoolid = UserDataManager.getInstance().getSchool()
                    .getSchool_id();
            String[] replykey = new String[]{
                    "school_id", "page_size", "tagid", "forward"};
            Long tagid = 0L;
            // Forward 1 pairs with the highest loaded id and forward 0 with the lowest, so each
            // request is placed relative to what is already shown.
            if (forward == 1) {
                tagid = managerMailData.getMaxLeaveMessageID();
            } else {
                tagid = managerMailData.getMinLeaveMessageID();
            }
            Object[] replyvalue = new Object[]{
                    schoolid, 10, tagid, forward};
            RequestParams absenceparams = Util.buildPostParams(replykey,
                    replyvalue);

            MyAsyncHttpClient.post(this, Macro.getParentFeed, absenceparams,
                    myJsonResponse);
        } else {
            // Other roles post their account id as parent_id to the self-feed endpoint, with the
            // same paging. The params are built by key, so their order here does not matter.
            Long accountid = UserDataManager.getInstance().getUser()
                    .account_id;
            String[] replykey = new String[]{
                    "parent_id", "tagid", "forward", "page_size"};
            Long tagid = 0L;
            if (forward == 1) {
                tagid = managerMailData.getMaxLeaveMessageID();
            } else {
                tagid = managerMailData.getMinLeaveMessageID();
            }
            Object[] replyvalue = new Object[]{
                    accountid, tagid, forward, 10};
            RequestParams absenceparams = Util.buildPostParams(replykey,
                    replyvalue);

            MyAsyncHttpClient.post(this, Macro.getParentSelfFeed, absenceparams,
                    myJsonResponse);
        }

    }

}
