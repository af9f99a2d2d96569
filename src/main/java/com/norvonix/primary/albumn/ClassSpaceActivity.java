/*
 * Runs the class-space feed screen. It shows a pull-to-refresh list of posts for the current
 * class, where users can like, comment, delete, share, play video and download. requestSpace
 * fetches posts into spaceData, AlbumnAdapter renders them, and each row tap arrives in mListener.
 * Each tap callback first records the tapped row in position, and comment taps also record
 * receiverId and receiverName. replyInfo and delete snapshot that position when they send, then
 * patch the matching AlbumnItem in place and redraw the adapter. The isLikeOk and isDisliskeok
 * flags allow only one reply request and one delete request in flight at a time.
 */
package com.norvonix.primary.albumn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.service.share.SocialShareService;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.NoScrollPullRefreshListView;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Holds the feed model, the list widgets and per-tap state. Returning from any started activity
 * goes through onActivityResult, which reloads newer posts.
 */
public class ClassSpaceActivity extends BasicAppCompatActivity {

    private NoScrollPullRefreshListView mListView;

    private AlbumnAdapter mAdapter;

    private ImageView mBtnBack;

    private InputMessageView mInputView;

    private TextView publish;

    private SocialShareService shareService;

    /**
     * Single model shared with the adapter. It is cleared and refilled but never reassigned, so
     * the adapter built in initView keeps seeing current data.
     */
    private AlbumnData spaceData = new AlbumnData();

    /**
     * Request code checked in onActivityResult. The publish screen is started with 10010 instead,
     * which only triggers the reload there.
     */
    private final int request_detail = 5006;

    private RelativeLayout layoutProgress = null;

    int albumnType = 0;

    /**
     * Set while a like or comment request is pending. replyInfo sends nothing while it is true,
     * and both response callbacks clear it.
     */
    public boolean isLikeOk = false;

    /**
     * Same guard for delete requests, shared by unlikes, comment deletes and post deletes.
     */
    public boolean isDisliskeok = false;

    private BabyShowListener mListener = new BabyShowListener() {
        @Override
        public void onGoodClik(int pos) {
            // The row is stored before either request so the response callbacks can find the item.
            // A liked item is unliked through delete with its goodId and type 10023, with no
            // confirmation dialog. Otherwise a like is sent as a reply of type 1 with no content,
            // receiver 0 and parent 0.
            position = pos;
            AlbumnItem data = spaceData.getSpaceData(pos);
            if (data.islike) {
                delete(data.goodId, 10023);
            } else {
                Long id = data.message_id;
                Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
                replyInfo(10006, id, 1, null, senderid, 0L, null, 0L);
            }
        }

        @Override
        public void onCommentClick(int pos, long parentId, String msg, long receviId) {
            mInputView.setVisibility(View.VISIBLE);

            Util.showKeyBoard(ClassSpaceActivity.this.getBaseContext(), mInputView.getEditTextView());
            ArrayList<AlbumnItem> mDataList = spaceData.getSpaceList();
            Long id = mDataList.get(pos).message_id;

            // The input is prefilled with the review string, the name and a colon only when
            // replying to a named person other than the current user. A top-level comment or a
            // reply to oneself starts empty.
            String text = "";
            if (!TextUtils.isEmpty(msg)) {
                if (UserDataManager.getInstance().getUser().getAccount_id() != receviId) {
                    text = ClassSpaceActivity.this
                            .getResources().getString(R.string.review) + msg + ":";
                }
            }
            mInputView.setIds(id, parentId, text);

            // mOnSendListener reads these values when the message is sent, so they hold only until
            // the next comment tap overwrites them.
            position = pos;
            receiverName = msg;
            receiverId = receviId;
            Util.setKeyboard(ClassSpaceActivity.this, mInputView);
        }

        @Override
        public void onCollectClick(int pos) {
            AlbumnItem data = spaceData.getSpaceData(pos);
            // Only the local flag changes, and only when the post belongs to someone else. An
            // already collected post is left as it is.
            if (data.isIscollete()) {
            } else {
                position = pos;
                if (data.publisher_id != UserDataManager.getInstance().getUser().getAccount_id()) {
                    data.setIscollete(true);
                }
            }
        }

        @Override
        public void onMoreClick(int pos) {
        }

        @Override
        public void onDeleteClick(int pos) {
            // Type 10006 deletes the whole post. After confirmation, its success path reloads the
            // feed from the start.
            position = pos;
            AlbumnItem data = spaceData.getSpaceData(pos);
            deleteItem(data.getMessage_id(), 10006);
        }

        @Override
        public void onOpenVideoClick(int pos) {
            position = pos;
            AlbumnItem data = spaceData.getSpaceData(pos);
            openVideoItem(data);
        }

        @Override
        public void onShareClick(int position) {
            AlbumnItem data = spaceData.getSpaceData(position);
            String videoUrls = data.videoUrls;
            String title = data.title;
            // The thumbnail is the first comma-separated entry in content, with /b/ swapped for
            // /s/. For example, x/b/1.jpg,x/b/2.jpg gives x/s/1.jpg. With null content it stays
            // empty.
            String thumbUrl = "";
            String picurls = data.content;
            if (picurls != null) {
                String[] split = picurls.split(",");
                if (split.length > 0) {
                    thumbUrl = split[0];
                }
            }
            thumbUrl = thumbUrl.replace("/b/", "/s/");
            String link = Macro.shareUrl + data.message_id;
            // Posts without video are shared as an image plus link, others as a video. A missing
            // title falls back to a fixed label for each kind.
            if (StringUtils.isEmpty(videoUrls)) {
                if (StringUtils.isEmpty(title)) {
                    title = "分享学生相册";
                }
                shareService.shareImgAndLink(thumbUrl, link, "", title);
            } else {
                if (StringUtils.isEmpty(title)) {
                    title = "分享学生视频";
                }
                shareService.shareVideo(link, "" , thumbUrl, title);
            }
            shareService.openShare(ClassSpaceActivity.this, false);
        }

        @Override
        public void onDownLoadClick(int position) {
            // This callback checks the item for null before downloading.
            AlbumnItem data = spaceData.getAlbumnData(position);
            if (data != null) {
                download(data);
            }
        }

        @Override
        public void onCommentDeleteClick(int position, int replyPosition) {
            ClassSpaceActivity.this.position = position;
            AlbumnItem data = spaceData.getAlbumnData(position);
            ArrayList<ReplyData> replyDatas = data.getmReplys();
            ReplyData replyData = replyDatas.get(replyPosition);
            long replyId = replyData.getReply_id();

            // Comment deletion uses the same 10023 type as unliking. delete tells the two apart by
            // comparing the id with the item's goodId.
            if(replyData.getSender_id().longValue() == UserDataManager.getInstance().getUser().account_id ||
                    UserDataManager.getInstance().getAppType() != 3) {//本人发表的评论，或应用类型不为3时，可以删除

                ClassSpaceActivity.this.deleteItem(replyId, 10023);
            }
        }
    };

    private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

        @Override
        public void onSend(String msg, long feedId, long parentId) {
            // An empty message sends nothing. When parentId is -1 the receiver id sent is 0;
            // otherwise the receiver stored by onCommentClick is used.
            if (!msg.equals("")) {
                Long accoundid = UserDataManager.getInstance().getUser().account_id;
                replyInfo(10006, feedId, 2, msg, accoundid, parentId != -1 ? receiverId : 0L , receiverName, parentId);
                Util.hideKeyBoard(ClassSpaceActivity.this.getBaseContext(), mInputView.getEditTextView());
                mInputView.setVisibility(View.GONE);
            }

        }
    };

    private NoScrollPullRefreshListView.OnRefreshListener mOnRefreshListener = new NoScrollPullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh asks for items from the current maximum with forward 1. Load more asks from
            // the minimum with forward 0.
            requestSpace(spaceData.getMaxSpace(), 1);
        }
    };

    private NoScrollPullRefreshListView.OnLoadMoreListener mOnLoadMoreListener = new NoScrollPullRefreshListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            requestSpace(spaceData.getMinAlbumn(), 0);
        }
    };

    /**
     * Wires the input view, shows the progress overlay and loads the first page from id 0 going
     * forward. Either requestSpace callback hides the overlay again.
     */
    @Override
     //实现onCreate()方法,初始化Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_show);

        shareService = new SocialShareService(this).configDefaultPlatform();
        mInputView = (InputMessageView) findViewById(R.id.inputview_class_show);
        mInputView.setOnSendListener(mOnSendListener);
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        showObtaining();
        spaceData.clearData();
        initView();// 初始化控件
        requestSpace(0L, 1);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered here and removed in onPause, so it runs only while the screen
        // is in the foreground.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        //加速度传感器用于视频自动全屏
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        MobclickAgent.onPageStart("班级空间");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video before the screen loses focus.
        JCVideoPlayer.releaseAllVideos();
        sensorManager.unregisterListener(sensorEventListener);
        MobclickAgent.onPageEnd("班级空间");
        MobclickAgent.onPause(this);
    }


    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void initView() {
        super.initLayout(pageTitle, true, true, "");

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        publish = (TextView) findViewById(R.id.public_head_in);
        // Under app type 3, the publish button is hidden unless the user's rights allow
        // class-space posts. Other app types always show it.
        if(UserDataManager.getInstance().getAppType() == 3) {
            AppRightConfig appRight = UserDataManager.getInstance().getAppRight();
            if(!appRight.allow_class_space){
                publish.setVisibility(View.GONE);
            }
        }
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("businesstype", RecordActivity.PublishType.CLASS_SPACE);
                intent.setClass(ClassSpaceActivity.this, RecordActivity.class);
                // Code 10010 is not matched in onActivityResult, but the reload there runs for
                // every result.
                startActivityForResult(intent, 10010);
            }
        });

        mListView = (NoScrollPullRefreshListView) findViewById(R.id.listview_class_show);
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        // The adapter holds spaceData itself, so calling notifyDataSetChanged after any in-place
        // change is enough to redraw.
        mAdapter = new AlbumnAdapter(spaceData, this,  mListener);

        mListView.setAdapter(mAdapter);
    }

    private void download(AlbumnItem item) {
        if (item != null) {
            String videoUrl = item.videoUrls;
            // Only the first comma-separated video URL is offered for download. A null URL string
            // does nothing.
            if (videoUrl != null) {
                String[] urls = videoUrl.split(",");
                if (urls.length > 0) {
                    String url = urls[0];
                    DownLoadConfirmActivity.startDownLoadConfirmActivity(url, this);
                }
            }
        }
    }

    public void openVideoItem(AlbumnItem item) {
        // Plays only the first comma-separated URL, handing it to VideoActivity under the url
        // extra.
        String[] urls = item.videoUrls.split(",");
        if (urls.length > 0) {
            Intent intent = new Intent();
            intent.setClass(ClassSpaceActivity.this, VideoActivity.class);
            intent.putExtra("url", urls[0]);
            startActivity(intent);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button calls delete; cancel just closes the
     * dialog.
     */
    public void deleteItem(long businessId, int type) {
        new AlertDialog.Builder(ClassSpaceActivity.this)
                .setMessage("删除该条记录?")
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                        delete(businessId, type);
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void delete(final long business_id, final int business_type) {
        String[] key = new String[]{
                "business_id",
                "business_type"
        };

        Object[] value = new Object[]{
                business_id,
                business_type
        };
        // The two ids are encoded as a GET query string, which is appended to the delete URL.
        String params = Util.buildGetParams(2, key, value);

        // A call made while another delete is pending is dropped without any message to the user.
        if(!isDisliskeok) {
            isDisliskeok = true;
            final int itemPosition = position;
            MyAsyncHttpClient.get(getApplicationContext(), Macro.deleteBusiness + params, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    if (business_type == 10023) {
                        // The position is captured when the request is sent, so later clicks do
                        // not change which item is updated.
                        AlbumnItem item = spaceData.getAlbumnData(itemPosition);
                        // The unlike branch clears the like state and lowers the count by one. If
                        // the current user's name is the whole name_of_like string, it is emptied;
                        // otherwise the last name is dropped. This matches replyInfo, which
                        // appends the user's name at the end: Ann,Bob,Me becomes Ann,Bob.
                        if (item.goodId == business_id) {
                            item.setIslike(false);
                            item.goodId = 0;
                            int count = item.getNum_of_like();
                            item.setNum_of_like(count - 1);
                            if (item.name_of_like.equals(UserDataManager.getInstance().getUser().name)) {
                                item.name_of_like = "";
                            } else {
                                String[] names = item.name_of_like.split(",");
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < names.length - 1; i++) {
                                    String name = names[i];
                                    if (i != 0) {
                                        buffer.append(",");
                                    }
                                    buffer.append(name);
                                }
                                item.name_of_like = buffer.toString();
                            }
                        } else {
                            // Otherwise the id belongs to a comment, and the first reply with that
                            // id is removed. Breaking right after the removal stops the for-each
                            // loop from iterating a list it has just modified.
                            ArrayList<ReplyData> replys = item.getmReplys();
                            for (ReplyData reply : replys) {
                                if (reply.getReply_id() == business_id) {
                                    replys.remove(reply);
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A post deletion rebuilds the whole feed from an empty model rather than
                        // patching one item.
                        Toast.makeText(ClassSpaceActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        spaceData.clearData();
                        requestSpace(0L, 1);
                    }

                    isDisliskeok = false;
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    // Hides the progress overlay in case it is still showing.
                    dismissObtaining();
                    Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();

                    isDisliskeok = false;
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail request only redraws the adapter. Every result, including a return from
        // publishing, then fetches items from getMaxId with forward 1.
        if (resultCode== RESULT_OK && requestCode == request_detail) {
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
        requestSpace(spaceData.getMaxId(), 1);
    }

    @Override
    public void onResultOk(JSONObject object, int reqId) {
        // Completes the pull-refresh animation and redraws whenever the base class reports a
        // successful result.
        super.onResultOk(object, reqId);
        mListView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
    }

    public void requestSpace(long id, int tagid) {
        // The tagid key carries the id argument, and the forward key carries the tagid argument.
        // Type is fixed at 2, page size at 10, and the reference is the current class id.
        String[] albumnkey = new String[]{"type", "reference_id",
                "page_size", "tagid", "forward"};
        Object[] albumnvalue = new Object[]{2, UserDataManager.getInstance().getCurrentClassid(), 10, id, tagid};
        RequestParams albumnparams = Util.buildPostParams(albumnkey, albumnvalue);
        MyAsyncHttpClient.post(this, Macro.classalbumnUrl, albumnparams, new MyJsonResponse() {

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // The failure response is still parsed into spaceData before the error toast. The
                // error layout appears only when no items are held.
                spaceData.parseAlbumListData(response);
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete(true);
                Toast.makeText(ClassSpaceActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                dismissObtaining();
                if (spaceData.getCount() == 0){
                    showErrorLayout("网络错误，请稍后重试");
                }
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                spaceData.parseAlbumListData(response);
                mAdapter.notifyDataSetChanged();
                dismissObtaining();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete(true);
                // An empty result shows the empty-state layout; any items hide it.
                if (spaceData == null || spaceData.getCount() == 0){
                    showErrorLayout("暂无空间展示");
                } else {
                    hideErrorLayout();
                }
            }
        });
    }

    /**
     * Sends a like (reply_type 1) or a comment (reply_type 2). On success it mirrors the change in
     * the local item, so the list updates without a reload.
     */
    public void replyInfo(int business_type, Long business_id, final int reply_type, final String content, Long senderid, Long receiverId, final String receiverName, final long parentId) {
        String[] replykey = new String[]{"business_type", "business_id",
                "reply_type", "content", "sender_id", "receiver_id"};
        Object[] replyvalue = new Object[]{business_type, business_id, reply_type, content, senderid, receiverId};
        RequestParams absenceparams = Util.buildPostParams(replykey, replyvalue);
        // Likes and comments share this guard, so a comment sent while a like is pending is not
        // sent.
        if (!isLikeOk) {
            isLikeOk = true;
            final int itemPosition = position;
            MyAsyncHttpClient.post(this, Macro.replyMessageUrl, absenceparams, new MyJsonResponse() {
                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    if (reply_type == 1) {
                        Toast.makeText(ClassSpaceActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ClassSpaceActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                    isLikeOk = false;
                }

                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    if (reply_type == 2) {
                        // The response's target field becomes the new reply id, which delete later
                        // matches when removing the comment.
                        long replyId = response.optLong("target");
                        AlbumnItem feed = (AlbumnItem) spaceData.getListData().get(itemPosition);
                        ArrayList<ReplyData> mReply = feed.getmReplys();
                        // A post with no replies yet gets a fresh list attached so the new comment
                        // has somewhere to go.
                        if (mReply == null) {
                            mReply = new ArrayList<ReplyData>();
                            feed.setmReplys(mReply);
                        }
                        ReplyData r = new ReplyData();
                        r.setReply_id(replyId);
                        r.setContent(content);
                        r.setSender_name(UserDataManager.getInstance().getUser().name);
                        r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
                        // Receiver fields are filled only for replies to another comment.
                        if (parentId != -1){
                            r.setReceiver_id(receiverId);
                            r.setReceiver_name(receiverName);
                        }
                        // The reply time is the device's current time, formatted on the device
                        // rather than taken from the response.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateString = formatter.format(System.currentTimeMillis());
                        r.setReply_time(dateString);
                        mReply.add(r);
                        feed.setNum_of_reply(feed.getNum_of_reply() + 1);
                    }
                    else {
                        AlbumnItem data = spaceData.getSpaceData(itemPosition);
                        data.setIslike(true);
                        // goodId stores the like's id so a later tap can undo it through delete.
                        data.goodId = response.optLong("target");
                        int count = data.getNum_of_like();
                        data.setNum_of_like(count + 1);
                        // The user's name is appended last, which is the order the unlike branch
                        // of delete relies on.
                        if (data.name_of_like == null || data.name_of_like.equals("")) {
                            data.setName_of_like(UserDataManager.getInstance().getUser().name);
                        } else {
                            data.setName_of_like(data.name_of_like + "," + UserDataManager.getInstance().getUser().name);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    isLikeOk = false;
                }
            });
        }
    }

    /**
     * Receiver of the comment being typed. onCommentClick sets it, and onSend and replyInfo read
     * it.
     */
    private long receiverId;

    private String receiverName;

    /**
     * Row last acted on. Each callback sets it before starting a request, and replyInfo and delete
     * copy it when they send.
     */
    int position;

    SensorManager sensorManager;

    /**
     * Created in onCreate and registered only between onResume and onPause.
     */
    JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;

    @Override
    public void onBackPressed() {
        // When the video player consumes the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }



}
