/*
 * Builds one row of a message or comment list that can be filled from two sources:
 * setLeaveMessageData for a ManagerMailItem and setData for a BaseItem. Both fill the author,
 * time, text, reply count and reply list, and then decide whether to show the reply card. Taps,
 * long presses on replies and the reply button are forwarded to a BabyShowListener together with
 * the row index set through setTag. mReplyData links each bind to the reply listeners, which look
 * up the tapped reply in it.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ReplyAdapter;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.model.User;
import com.norvonix.primary.report.managermailreport.ManagerMailItem;

import java.util.ArrayList;

/**
 * 描述:留言/评论列表项的自定义View
 *
 */
public class CommentView extends FrameLayout {
    
    public TextView authorname;
    public ImageView author;
    private TextView countcomment;
    public TextView time;
    public TextView title;
    private ImageView comment;
    /**
     * Row index from an Integer passed to setTag. It is 0 until such a tag is set.
     */
    private int position;
    private LinearLayout layoutcomment;
    private RelativeLayout layoutcollect;
    private TextView item_reply_text_btn;

    private Context mContext;
    private BabyShowListener mOnShowItemClick;
    private RigidListView replys;
    public LinearLayout mCardView;
    /**
     * Set on every bind; it is reset to an empty list when a bind has no replies.
     */
    private ArrayList<ReplyData> mReplyData;
    /**
     * Unlike the reply handler in the student view, this one checks the listener for null. On the
     * user's own reply it passes -1L rather than that reply's business id.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
        	if (mOnShowItemClick != null) {
        		User user = UserDataManager.getInstance().getUser();
        		// 点击他人的回复时回复该人，点击自己的回复时不指定回复对象
        		if (user.account_id != mReplyData.get(position).getSender_id()) {
        			mOnShowItemClick.onCommentClick(CommentView.this.position, mReplyData.get(position).getBusiness_id(), mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
        		} else {
        			mOnShowItemClick.onCommentClick(CommentView.this.position, -1L, "", user.account_id);
        		}
        	}
           

        }
    };
    
    /**
     * A long press reports both the row index and the tapped reply's index in the adapter's list,
     * and the listener is left to handle the deletion.
     */
    private RigidListView.OnItemLongClickListener mOnItemLongClickListenr = new RigidListView.OnItemLongClickListener() {
		
		@Override
		public void onItemLongClick(View view, ListAdapter adapter, int position) {
			
			if (mOnShowItemClick != null) {
				mOnShowItemClick.onCommentDeleteClick(CommentView.this.position,position);
			}
			
		}
	};
    


    /**
     * The comment layout and the reply text button raise the same onCommentClick call, with -1L,
     * an empty name and the current user's id.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	
            switch (v.getId()) {
                case R.id.item_babyshow_layout_collect:
                    if (mOnShowItemClick != null) {
                        mOnShowItemClick.onCollectClick(position);
                    }
                    break;
                case R.id.item_babyshow_layout_praise:
                    if (mOnShowItemClick != null) {
                    	
                        mOnShowItemClick.onGoodClik(position);
                    }
                    break;
                case R.id.item_babyshow_layout_comment:
                    if (mOnShowItemClick != null) {
                    	User user = UserDataManager.getInstance().getUser();
                        mOnShowItemClick.onCommentClick(position, -1L, "",user.account_id);
                    }
                    
                    break;
                case R.id.item_reply_text_btn:
                	if (mOnShowItemClick != null) {
                		User user = UserDataManager.getInstance().getUser();
                		mOnShowItemClick.onCommentClick(position, -1L, "",user.account_id);
                	}
                	break;
              
            }
        }
    };

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view before init runs, so the lookups in init find the
     * children.
     */
    public CommentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater service = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        service.inflate(R.layout.item_manager_mail, this, true);
        init();
    }

    /**
     * Listeners are attached once here. Both bind methods only change content, so the listeners
     * survive reuse.
     */
    private void init() {
        time = (TextView) findViewById(R.id.item_babyshow_time);
        comment = (ImageView) findViewById(R.id.item_babyshow_comment);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        item_reply_text_btn = (TextView) findViewById(R.id.item_reply_text_btn);
        item_reply_text_btn.setOnClickListener(mOnClickListener);
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        replys.setDivider(0);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
        replys.setOnItemClickListener(mOnItemClickListener);
        replys.setOnItemLongClickListener(mOnItemLongClickListenr);
        mCardView = (LinearLayout) findViewById(R.id.cardview_praise_reply);
        authorname = (TextView) findViewById(R.id.item_babyshow_name);
        author = (ImageView) findViewById(R.id.item_babyshow_author);
        time = (TextView) findViewById(R.id.item_babyshow_time);
        title = (TextView) findViewById(R.id.item_babyshow_title);
    }

    /**
     * Shows the default head first and then loads picture_url into the same view when it is
     * non-null. The URL kept as the tag lets a later load be matched to this row.
     */
    public void setLeaveMessageData(ManagerMailItem data) {
    	author.setTag(data.picture_url);
    	author.setImageResource(R.drawable.default_head);

    	if (author.getTag() != null&&author.getTag().equals(data.picture_url)) {
    		GlideUtil.showImage(mContext, data.picture_url, author);
    	}
    	
    	// 姓名后的 [班级学生] 部分显示为灰色
    	String disName = data.account_name+" "+"["+data.class_name+data.student_name+"]";
    	SpannableString spannableString = new SpannableString(disName);
    	ForegroundColorSpan span= new ForegroundColorSpan(getResources().getColor(R.color.gray_announce));
    	// The gray span starts after the name and its space. For example, account_name "abc",
    	// class_name "c1" and student_name "s1" give "abc [c1s1]", which is 10 characters long,
    	// and the span covers indexes 4 to 10, the bracketed part.
    	spannableString.setSpan(span,data.account_name.length()+1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        authorname.setText(spannableString);
        time.setText(Util.getRightDisplayTime(data.publish_time));
        
        title.setText(data.content);
        int replycount = data.getNum_of_reply();
        countcomment.setText("("+replycount+")");
        if (data.getmReplys() != null) {
        	 mReplyData = data.getmReplys();
             // 最多只显示 REPLY_MAX_SIZE 条回复
             ArrayList<ReplyData> reps;
             // Only the first REPLY_MAX_SIZE replies are given to the adapter, while mReplyData
             // keeps the full list. Because of this, the adapter indexes used by the listeners
             // still point at the same replies.
             if (mReplyData.size()>Constants.REPLY_MAX_SIZE) {
             	reps = new ArrayList<ReplyData>();
             	for(int i = 0; i<Constants.REPLY_MAX_SIZE;i++) {
             		reps.add(mReplyData.get(i));
             	}
             } else {
             	reps = mReplyData;
             }
             replys.setAdapter(new ReplyAdapter(mContext, reps));
        } else {
             mReplyData = new ArrayList<ReplyData>();
             replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }
        
        // The card depends only on the reply count here. Any nonzero count shows it.
        if (replycount ==0 ) {
        	mCardView.setVisibility(View.GONE);
        } else {
        	mCardView.setVisibility(View.VISIBLE);
        }
        
    }
    
    @Override
    public void setTag(Object tag) {
        if (tag instanceof Integer) {
            position = (Integer) tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(BabyShowListener onShowItemClick) {
        mOnShowItemClick = onShowItemClick;
    }
    // 获取String修改空值为空字符串，防止null输出
    private String changeNullToEmpty(String oldString){
    	
    	// Both a null reference and the literal text "null" come back as an empty string.
    	return oldString!=null&&!oldString.equals("null")?oldString:"";
    	
    }
    /**
     * Unlike setLeaveMessageData, this gives every reply to the adapter with no cap, and it does
     * not read isShare.
     */
    public void setData(BaseItem data,boolean isShare) {
    	author.setTag(data.head_url);
    	if (author.getTag() != null&&author.getTag().equals(data.head_url)) {
    		GlideUtil.showImage(mContext, data.head_url, author);
    	}

        authorname.setText(data.publisher_name);
        time.setText(Util.getRightDisplayTime(data.publish_time));
        String title_content = changeNullToEmpty(data.title);
        title.setText(title_content);
        int replycount = data.getNum_of_reply();
        countcomment.setText("("+replycount+")");
       
        if (data.getmReplys() != null) {
        	 mReplyData = data.getmReplys();
             ArrayList<ReplyData> reps = mReplyData;
            
             replys.setAdapter(new ReplyAdapter(mContext, reps));
        } else {
             mReplyData = new ArrayList<ReplyData>();
             replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
        }
        // The comment icon is set only when there are no replies. A positive count leaves the icon
        // as it was.
        if(replycount <= 0) {
        	comment.setImageResource(R.drawable.icon_comment);
        }
        // The card is hidden only when likes and replies are both exactly 0. For example, 0 likes
        // with 2 replies, or 4 likes with 0 replies, falls through to the else branch and shows
        // it.
        if (data.getNum_of_like() > 0 && replycount > 0 ) {
        	mCardView.setVisibility(View.VISIBLE);
        }else if (data.getNum_of_like() == 0 && replycount == 0) {
        	mCardView.setVisibility(View.GONE);
        }else{
        	mCardView.setVisibility(View.VISIBLE);
        }
        
      
    }



}
