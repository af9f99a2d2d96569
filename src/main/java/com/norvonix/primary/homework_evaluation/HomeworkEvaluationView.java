/*
 * Shows one homework evaluation as a card: its title, formatted creation time, an optional cover
 * image and its replies, with a card area that only appears when the reply count is above zero.
 * The card's list position arrives through setTag, and each click handler passes it to the
 * BabyShowListener so the host knows which card was acted on. setHomeWorkEvaluationData must run
 * before the user taps the cover or a reply, because those handlers read the item and reply list
 * it stores. Tapping the cover opens ImagePagerActivity; the reply button, a tapped reply and a
 * long-pressed reply are forwarded to the listener.
 */
package com.norvonix.primary.homework_evaluation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.adapter.ReplyAdapter;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.RigidListView;

import java.util.ArrayList;

public class HomeworkEvaluationView extends FrameLayout {

    private ImageView image;
    private RigidListView replys;
    public TextView title;
    public TextView time;
    public LinearLayout mCardView;
    private TextView item_reply_text_btn;

    private BabyShowListener mOnShowItemClick;
    private HomeworkEvaluationItem mItem;

    private Context mContext;
    private int position;
    private ArrayList<ReplyData> mReplyData;

    /**
     * Inside this handler `position` is the tapped reply row, while
     * HomeworkEvaluationView.this.position is the card's position. A reply from another user is
     * answered directly with its business id, sender name and sender id. Tapping one's own reply
     * falls back to a top-level comment with -1 and an empty name, the same as the reply button.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
            if (mOnShowItemClick != null) {
                User user = UserDataManager.getInstance().getUser();
                if (user.account_id != mReplyData.get(position).getSender_id().longValue()) {
                    mOnShowItemClick.onCommentClick(HomeworkEvaluationView.this.position, mReplyData.get(position).getBusiness_id(), mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
                } else {
                    mOnShowItemClick.onCommentClick(HomeworkEvaluationView.this.position, -1L, "", user.account_id);
                }
            }
        }
    };

    /**
     * Passes both the card position and the reply row index, so the listener can tell which reply
     * of which card to delete.
     */
    private RigidListView.OnItemLongClickListener mOnItemLongClickListenr = new RigidListView.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, ListAdapter adapter, int position) {
            if (mOnShowItemClick != null) {
                mOnShowItemClick.onCommentDeleteClick(HomeworkEvaluationView.this.position, position);
            }
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.item_reply_text_btn:
                    if (mOnShowItemClick != null) {
                        User user = UserDataManager.getInstance().getUser();
                        mOnShowItemClick.onCommentClick(position, -1L, "", user.account_id);
                    }
                    break;
                case R.id.item_homework_evaluation_image:
                    // Reads the item stored by setHomeWorkEvaluationData. An empty or missing URL
                    // makes the tap do nothing.
                    String url = mItem.getCover_url();
                    if (!TextUtils.isEmpty(url)) {
                        ArrayList<String> path = new ArrayList<>();
                        path.add(url);
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        // The pager gets a one-element list, opens at index 0 and is allowed to
                        // download the image.
                        intent.putExtra("images", path);
                        intent.putExtra("index", 0);
                        intent.putExtra("need_download", true);
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public HomeworkEvaluationView(Context context) {
        this(context, null);
    }

    public HomeworkEvaluationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeworkEvaluationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout makes the inflated views its children, so the findViewById
        // calls in init can find them.
        inflater.inflate(R.layout.bg_homework_eavluation_view, this, true);
        init();
    }

    private void init() {
        image = (ImageView) findViewById(R.id.item_homework_evaluation_image);
        image.setOnClickListener(mOnClickListener);
        item_reply_text_btn = (TextView) findViewById(R.id.item_reply_text_btn);
        item_reply_text_btn.setOnClickListener(mOnClickListener);
        replys = (RigidListView) findViewById(R.id.item_homework_evaluation_replyList);
        replys.setDivider(0);
        replys.setOnItemClickListener(mOnItemClickListener);
        replys.setOnItemLongClickListener(mOnItemLongClickListenr);
        mCardView = (LinearLayout) findViewById(R.id.cardview_praise_reply);
        title = (TextView) findViewById(R.id.item_homework_evaluation_title);
        time = (TextView) findViewById(R.id.item_homework_evaluation_time);
    }

    /**
     * Only Integer tags update position. Any other tag is still stored by the superclass but
     * leaves the previous position, initially 0, unchanged.
     */
    @Override
    public void setTag(Object tag) {
        if (tag instanceof Integer) {
            position = (int) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(BabyShowListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }

    public void setHomeWorkEvaluationData(BaseItem data, boolean isShare) {
        mItem = (HomeworkEvaluationItem)data;
        title.setText(((HomeworkEvaluationItem) data).getTitle());
        time.setText(Util.getRightDisplayTime(((HomeworkEvaluationItem) data).getCreate_time()));
        String url = ((HomeworkEvaluationItem) data).getCover_url();
        // Card visibility follows this count, not the reply list. A count of 2 with a null list
        // still shows the card, over an empty adapter.
        int replycount = data.getNum_of_reply();
        if (!TextUtils.isEmpty(url)) {
            image.setVisibility(VISIBLE);
            GlideUtil.showAngleImage(mContext,url, image);
        } else {
            image.setVisibility(GONE);
        }
        // When the item has no reply list, mReplyData and the adapter are reset to an empty list.
        if ((data.getmReplys()) != null) {
            mReplyData = data.getmReplys();
            ArrayList<ReplyData> reps = mReplyData;
            replys.setAdapter(new ReplyAdapter(mContext, reps));
        } else {
            mReplyData = new ArrayList<>();
            replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }
        if (replycount > 0) {
            mCardView.setVisibility(VISIBLE);
        } else {
            mCardView.setVisibility(GONE);
        }
    }
}
