/*
 * Shows the comments posted about one student, loaded from the server ten at a time, and lets the
 * user like, reply to or delete them. onCreate reads the StudentItem from the intent, builds the
 * adapter over the shared CommentStudentData and requests the first page. Pull-to-refresh and
 * load-more reuse getStudentComment with the newest or oldest known id and a direction flag. The
 * list listener and the send listener share the position, receiverName and receiverId fields, so
 * onCommentClick has to set them before onSend reads them. Likes and replies change the local bean
 * first and then post through replyInfo, while a delete or a new comment from NewPointActivity
 * clears the list and reloads from the first page.
 */
package com.norvonix.primary.comment_student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.listener.SoftKeyboardStateWatcher;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.student_comments.NewPointActivity;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 单个学生点评动态
 */
public class ListSingleStudentCommentsActivity extends BasicAppCompatActivity
        implements XListView.IXListViewListener {
    /**
     * Single data model that the adapter reads and every fetch parses into; clearing its list
     * before a first-page request is how this screen starts over.
     */
    private CommentStudentData commentStudentData = new CommentStudentData();
    private ClasscommentAdapter adapter = null;
    private XListView listView = null;
    private RelativeLayout layoutProgress = null;
    /**
     * Index of the comment last acted on; onCommentClick, onCollectClick and onDeleteClick set it,
     * and onSend uses it to pick the bean that receives the new reply.
     */
    int position;

    private ImageView mBtnBack;
    private TextView mBtnNew;

    private InputMessageView mInputView;

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;

    /**
     * Saved by onCommentClick; onSend copies it into the reply only when parentid is not -1.
     */
    private String receiverName;
    /**
     * Taken from the intent's StudentItem and sent as student_id with every page request.
     */
    private Long studentid;

    /**
     * Saved together with receiverName; onSend sends it to the server as receiver_id and puts it
     * on the local reply when parentid is not -1.
     */
    private long receiverId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_classcomment);
        // Keeps the keyboard closed on entry; the input bar is only shown once a comment is
        // tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mInputView = (InputMessageView) findViewById(R.id.inputview_comment_show);
        mInputView.setOnSendListener(mOnSendListener);
        // The adapter must exist before initDynamicData, which attaches it to the list.
        adapter = new ClasscommentAdapter(this, mListener, commentStudentData);

        // The launching intent must carry a StudentItem under "item", because its student_id and
        // name are read right away.
        StudentItem item = (StudentItem) getIntent().getSerializableExtra("item");
        this.studentid = item.student_id;

        initView(item);
        initDynamicData();

        // layoutProgress has to be looked up before showObtaining, which changes its visibility.
        layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
        showObtaining();
        commentStudentData.getlist().clear();
        // Tag id 0 with forward 1 asks for the first page; refresh and load-more later replace the
        // 0 with a real comment id.
        getStudentComment(0, 1);
    }

    private BabyShowListener mListener = new BabyShowListener() {
        @Override
        public void onGoodClik(int pos) {
            CommentStudentBean value = commentStudentData.getpointData(pos);
            // A like cannot be undone: once islike is set, later taps only show a toast.
            if (value.islike) {
                T.showShort(ListSingleStudentCommentsActivity.this.getBaseContext(), R.string.has_liked);
            } else {
                Long id = value.commentid;
                Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
                // A like is sent as reply_type 1 with empty content and receiver 0, under the same
                // business type 10003 used for replies and deletes.
                replyInfo(10003, id, 1, "", senderid, 0L);
                // The bean is updated at once; the list is only redrawn when replyInfo succeeds or
                // fails. For example, 3 likes by "A" become 4 likes by "A,B" when user B taps.
                value.setIslike(true);
                int count = value.getNum_of_like();
                count ++;
                value.setNum_of_like(count);
                if (value.name_of_like == null) {
                    value.setName_of_like(UserDataManager.getInstance().getUser().name);
                } else {
                    value.setName_of_like(value.name_of_like+","+UserDataManager.getInstance().getUser().name);
                }
            }
        }

        @Override
        public void onCommentClick(int pos, long senderid, String receiver, long receiverid) {
            //回复某人的评论
            mInputView.setVisibility(View.VISIBLE);
            Util.showKeyBoard(getBaseContext(),mInputView.getEditTextView());
            List<CommentStudentBean> mDataList = commentStudentData.getAllPoints();
            Long id = mDataList.get(pos).commentid;
            String hint = "";
            // A "reply to X:" hint is only set when a receiver name is present and that receiver
            // is not the current user; otherwise the hint stays empty.
            if (!TextUtils.isEmpty(receiver) && UserDataManager.getInstance().getUser().getAccount_id() != receiverid) {
                hint = getResources().getString(R.string.review) + receiver + ":";
            }
            mInputView.setIds(id, senderid, hint);

            // These three values are kept for onSend, which runs later when the user sends the
            // typed text.
            position = pos;
            receiverName = receiver;
            receiverId = receiverid;

            Util.setKeyboard(ListSingleStudentCommentsActivity.this, mInputView);
        }

        @Override
        public void onCommentDeleteClick(int pos, int adapterPos) {
        }

        @Override
        public void onCollectClick(int pos) {
            CommentStudentBean value = commentStudentData.getpointData(pos);
            // Only a comment that is not yet collected goes further; the position is recorded and
            // a show_id parameter is built from the comment id.
            if (!value.isIscollete()) {
                position = pos;
                Long id = value.commentid;
                List<NameValuePair> mList = new ArrayList<NameValuePair>();
                mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
            }
        }

        @Override
        public void onMoreClick(int pos) {

        }

        @Override
        public void onDeleteClick(int pos) {
            // The position is stored before the confirmation dialog; the delete itself only
            // happens if the user confirms.
            position = pos;
            CommentStudentBean value = commentStudentData.getpointData(pos);
            deleteItem(value);
        }

        @Override
        public void onOpenVideoClick(int pos) {

        }

        @Override
        public void onShareClick(int position) {

        }

        @Override
        public void onDownLoadClick(int position) {

        }

    };

    /**
     * tagid is a boundary comment id and forward picks the direction: 0 and 1 fetch the first
     * page, the max id with 1 fetches newer items, and the min id with 0 fetches older ones, ten
     * per page.
     */
    private void getStudentComment(long tagid,int forward){
        String[] homekey = {"student_id","page_size","tagid","forward"};
        Object[] homevalue= {studentid,10,tagid,forward};
        RequestParams homeparams = Util.buildPostParams(homekey , homevalue);
        MyAsyncHttpClient.post(this, Macro.getCommentUrl, homeparams, new MyJsonResponse(){
            public void onMySuccess(JSONObject response){
                super.onMySuccess(response);
                commentStudentData.parsePointJsonObject(response);
                adapter.notifyDataSetChanged();
                dismissObtaining();
                // The empty-state layout is shown only when the total count is 0, so a failed
                // refresh over loaded items keeps the list visible.
                if(commentStudentData == null || commentStudentData.getpointTotalCount() == 0){
                    showErrorLayout("暂无点评信息");
                }else {
                    hideErrorLayout();
                }
            }
            public void onMyFailure(JSONObject response){
                super.onMyFailure(response);
                Toast.makeText(getApplicationContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
                dismissObtaining();
                // On failure the items already loaded stay, and the error layout appears only when
                // nothing has loaded yet.
                if(commentStudentData == null || commentStudentData.getpointTotalCount() == 0){
                    showErrorLayout("获取点评失败，请稍后重试");
                }else {
                    hideErrorLayout();
                }
            }
        });
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the spinner, this ends both the refresh header and the load-more footer, so
     * any finished request resets whichever gesture started it.
     */
    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
        stopRefresh();
        stopLoadMore();
    }


    public void initView(final StudentItem item) {
        // The title is the student's name followed by a fixed suffix, and the right header button
        // opens the new-comment screen.
        super.initLayout(item.student_name+"点评", true, true, "发点评");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListSingleStudentCommentsActivity.this.finish();
            }
        });

        mBtnNew = (TextView) findViewById(R.id.public_head_in);
        // When the app type is 3 the new-comment button is hidden, so NewPointActivity cannot be
        // reached from here.
        if(UserDataManager.getInstance().getAppType()==3){
            mBtnNew.setVisibility(View.GONE);
        }

        mBtnNew.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ListSingleStudentCommentsActivity.this, NewPointActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("item", item);
                // Request code 10011 is matched in onActivityResult to reload after a new comment
                // is posted.
                startActivityForResult(intent, 10011);
            }

        });

    }

    public void initDynamicData() {
        listView = (XListView)findViewById(R.id.class_comment_list);
        listView.setAdapter(adapter);
        // Turns on the load-more footer; with this activity as listener, pulls call onRefresh and
        // onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setItemsCanFocus(false);
    }

    public void onRefresh() {
        getStudentComment(commentStudentData.getMaxPoint(), 1);
    }

    private void stopRefresh(){
        listView.stopRefresh();
    }
    @Override
    public void onLoadMore() {
        getStudentComment(commentStudentData.getMinPoint(), 0);
    }

    private void stopLoadMore(){
        listView.stopLoadMore();
    }


    public void deleteItem(final CommentStudentBean item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("删除该条记录?")
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes use the same business type 10003 as likes and replies, keyed by
                        // the comment id.
                        String[] key = {"business_id", "business_type"};
                        Object[] value = {item.commentid, 10003};
                        // The GET parameters are built as a string and appended directly to the
                        // delete URL.
                        String params = Util.buildGetParams(2, key, value);
                        MyAsyncHttpClient.get(getApplicationContext(), Macro.deleteBusiness + params, new MyJsonResponse() {
                            public void onMySuccess(JSONObject response) {
                                super.onMySuccess(response);
                                // After a successful delete the list is cleared and reloaded from
                                // the first page; the notify right after redraws it empty until
                                // the reload returns.
                                commentStudentData.getlist().clear();
                                getStudentComment(0, 1);
                                adapter.notifyDataSetChanged();
                            }

                            public void onMyFailure(JSONObject response) {
                                super.onMyFailure(response);
                                Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10011) {
            commentStudentData.getlist().clear();
            // A new adapter is built over the same data object and set on the list before the
            // first page is fetched again.
            adapter = new ClasscommentAdapter(this, mListener, commentStudentData);
            listView.setAdapter(adapter);
            getStudentComment(0, 1);
        }
    }

    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

        @Override
        public void onSend(String content, long ids, long parentid) {

            // position must already be set by onCommentClick, since the reply is attached to the
            // comment at that index.
            CommentStudentBean data = commentStudentData.getpointData(position);
            ArrayList<ReplyData> mReply = data.getReplies();
            // A comment with no replies yet gets a new list, stored on the bean so the adapter can
            // show it.
            if (mReply == null) {
                mReply = new ArrayList<ReplyData>();
                data.setReplies(mReply);
            }
            ReplyData r = new ReplyData();
            r.setContent(content);
            r.setSender_name(UserDataManager.getInstance().getUser().name);
            r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
            if (parentid != -1) {
                r.setReceiver_id(receiverId);
                r.setReceiver_name(receiverName);
            }

            // The reply time is the device's current local time in the same year-month-day and
            // 24-hour format as the other reply times.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateString = formatter.format(System.currentTimeMillis());

            r.setReply_time(dateString);
            mReply.add(r);

            // The reply count goes up locally, so the adapter shows the new total before the
            // server answers.
            int replyCount = data.getNum_of_reply() + 1;
            data.setNum_of_reply(replyCount);

            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("feed_id", String.valueOf(ids)));
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("receiver_id", String.valueOf(receiverId)));
            if (parentid != -1) {
                mList.add(new BasicNameValuePair("parent_id", String.valueOf(parentid)));
            }

            Long accoundid = UserDataManager.getInstance().getUser().account_id;
            // Replies go out as reply_type 2 on business type 10003; a reply to a comment carries
            // the saved receiver, a top-level comment receiver 0.
            replyInfo(10003, ids, 2, content, accoundid, parentid != -1 ? receiverId : 0L);

            // Once the reply is queued, the keyboard is hidden and the input bar removed until the
            // next comment tap.
            Util.hideKeyBoard(getBaseContext(), mInputView.getEditTextView());
            mInputView.setVisibility(View.GONE);
        }
    };


    /**
     * Shared by likes (reply_type 1) and replies (reply_type 2); on success it only redraws the
     * list, because the caller has already changed the local bean.
     */
    public void replyInfo(int business_type, Long business_id, int reply_type, String content, Long senderid,Long receiver_id) {
        String[] replykey = {"business_type", "business_id", "reply_type", "content", "sender_id","receiver_id"};
        Object[] replyvalue = {business_type, business_id, reply_type, content, senderid,receiver_id};
        RequestParams absenceparams = Util.buildPostParams(replykey, replyvalue);
        MyAsyncHttpClient.post(this, Macro.replyMessageUrl, absenceparams, new MyJsonResponse() {
            public void onMySuccess(JSONObject response){
                super.onMySuccess(response);
                adapter.notifyDataSetChanged();
                // Also stops the refresh and load-more animations, as every finished request does
                // on this screen.
                dismissObtaining();
            }
            public void onMyFailure(JSONObject response){
                super.onMyFailure(response);
                // The local like or reply stays in place even when the request fails; only a
                // network error toast is shown.
                Toast.makeText(getApplicationContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
                dismissObtaining();
            }
        });
    }


    public void onResume() {
        super.onResume();
        // The analytics page start here and the page end in onPause use the same page name, so
        // each visit is counted as one page view.
        MobclickAgent.onPageStart("单个学生点评");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("单个学生点评");
        MobclickAgent.onPause(this);
    }
}
