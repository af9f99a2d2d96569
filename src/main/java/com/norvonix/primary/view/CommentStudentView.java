/*
 * Builds one row of a student comment list: the constructor inflates the layout and init looks up
 * the children and attaches the listeners once, and setData then fills them for each bound item.
 * The list's adapter is expected to call setTag with the row index and setOnShowItemClick with a
 * BabyShowListener. Every tap is turned into a listener callback that carries that row index, so
 * this view never changes data itself. The reply rows come from the bean's reply list, and
 * mReplyData is shared between setData and the reply click handler.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.CommentDetailAdapter;
import com.norvonix.primary.adapter.ReplyAdapter;
import com.norvonix.primary.comment_student.CommentStudentBean;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.model.User;

import java.util.ArrayList;

/**
 * 描述:学生点评列表项的自定义View
 *
 */
public class CommentStudentView extends FrameLayout {
    
    public TextView authorname;
    private TextView countcomment;
    public GridView grid;
    public ImageView  item_student_head;
    public TextView time;
    public TextView title;
    public TextView item_student_name;
    private ImageView delete;
    private ImageView good;
    private TextView countgood;
    private TextView goodusername;
    /**
     * Row index of the bound item, taken from an Integer passed to setTag. Every callback reports
     * it, and it stays 0 until such a tag is set.
     */
    private int position;
    private LinearLayout reply_layout;
    private LinearLayout layoutgood;
    private LinearLayout layoutcomment;
    private RelativeLayout layoutcollect;
    private LinearLayout layoutdelete;

    private Context mContext;
    private CommentDetailAdapter minAdapter;
    /**
     * Receiver of every click callback. The button listener checks it for null, but the reply
     * listener calls it directly, so it has to be set before a reply row can be tapped.
     */
    private BabyShowListener mOnShowItemClick;
    private RigidListView replys;
    private RelativeLayout item_babyshow_praise_detail;
    /**
     * Set by setData on every bind (empty when the bean has no replies), and it keeps the full
     * list, not the capped copy given to the adapter.
     */
    private ArrayList<ReplyData> mReplyData;
    /**
     * Runs on a tap on a reply row. position is the row's index in the adapter's list, which holds
     * the first entries of mReplyData, so it indexes mReplyData directly. Both branches pass the
     * reply's business id, and only the name and sender id differ.
     */
    private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
        @Override
        public void onItemClick(View view, ListAdapter adpater, int position) {
            User user = UserDataManager.getInstance().getUser();
            // 点击他人的回复时回复该人，点击自己的回复时不指定回复对象
            if (user.account_id != mReplyData.get(position).getSender_id()) {
                mOnShowItemClick.onCommentClick(CommentStudentView.this.position, mReplyData.get(position).getBusiness_id(), mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
            } else {
                mOnShowItemClick.onCommentClick(CommentStudentView.this.position, mReplyData.get(position).getBusiness_id(), "", user.account_id);
            }

        }
    };
    


    /**
     * Maps each button's view id to one callback with the row index. The delete icon and the
     * delete layout share one case, so both fire onDeleteClick.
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
                        // Passes -1L as the business id instead of a reply's id, with an empty
                        // name and the current user's id.
                        mOnShowItemClick.onCommentClick(position, -1L, "", user.account_id);
                    }
                    
                    break;
                case R.id.item_babyshow_delete:
                case R.id.item_babyshow_layoutdelete:
                	 if (mOnShowItemClick != null) {
                         mOnShowItemClick.onDeleteClick(position);
                     }
                    break;
              
            }
        }
    };

    public CommentStudentView(Context context) {
        this(context, null);
    }

    public CommentStudentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the row layout into this view itself (attachToRoot true) and only then calls init,
     * because the lookups in init need the inflated children.
     */
    public CommentStudentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater service = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        service.inflate(R.layout.item_classcomment, this, true);
        init();
    }

    /**
     * Looks up each child once and attaches the listeners. setData later changes only content, so
     * the listeners stay in place across rebinds.
     */
    private void init() {
    	delete =(ImageView)findViewById(R.id.item_babyshow_delete);
        good = (ImageView) findViewById(R.id.item_babyshow_good);
        countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
        goodusername = (TextView) findViewById(R.id.item_good_username);
        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
        item_babyshow_praise_detail = (RelativeLayout) findViewById(R.id.item_babyshow_praise_detail);
       
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);
        layoutgood = (LinearLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
        layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        replys.setDivider(0);
        
        delete.setOnClickListener(mOnClickListener);
        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
        layoutdelete.setOnClickListener(mOnClickListener);
        replys.setOnItemClickListener(mOnItemClickListener);
        item_student_head = (ImageView) findViewById(R.id.item_student_head);
        item_student_name = (TextView) findViewById(R.id.item_student_name);
        authorname = (TextView) findViewById(R.id.item_comment_teacher);
        time = (TextView) findViewById(R.id.item_comment_time);
        title = (TextView) findViewById(R.id.item_comment_title);
        grid  = (GridView)findViewById(R.id.grid_view_classes);
    }

    /**
     * Rebinds every field on each call. All fields are set in both branches, so a reused view
     * shows nothing from the previous item.
     */
    public void setData(CommentStudentBean data) {
        authorname.setText(data.accountName);
        time.setText(Util.getRightDisplayTime(data.createDate));
        title.setText(data.title);
        item_student_name.setText(data.student_name);
        GlideUtil.showImage(mContext, data.pic_url, item_student_head);
        // A new grid adapter is built on every bind from the bean's subitems.
        minAdapter = new CommentDetailAdapter(mContext,data.subitems);
        grid.setAdapter(minAdapter);
        countgood.setText("("+data.getNum_of_like()+")");
        // For example, name_of_like "a,b" with 2 likes gives "a,b,2人觉得很赞" and shows the praise
        // detail. With 0 likes the text is cleared and the detail is hidden.
        if (data.getNum_of_like()>0) {
        	goodusername.setText(data.name_of_like + ","+ data.getNum_of_like() + "人觉得很赞");
        	item_babyshow_praise_detail.setVisibility(View.VISIBLE);
        } else {
        	goodusername.setText("");
        	item_babyshow_praise_detail.setVisibility(View.GONE);
        	
        }
      // The whole like and reply area is hidden only when both counts are exactly 0. With 0 likes
      // and 3 replies it stays visible.
      if (data.getNum_of_like() ==0 && data.getNum_of_reply() == 0) {
    	  reply_layout.setVisibility(View.GONE);
      } else {
    	  reply_layout.setVisibility(View.VISIBLE);
      }

        if (data.isIslike()) {
            good.setImageResource(R.drawable.icon_praised);
        }else {
            good.setImageResource(R.drawable.icon_praise);
        }
        int replycount = data.getNum_of_reply();
        countcomment.setText("("+replycount+")");
        // When replies is null, the adapter and mReplyData are reset to an empty list.
        if (data.getReplies() != null) {
        	 mReplyData = data.getReplies();
             // 最多只显示 REPLY_MAX_SIZE 条回复
             ArrayList<ReplyData> reps;
             // If the cap were 3 and there were 5 replies, a new list holding entries 0 to 2 goes
             // to the adapter while mReplyData keeps all 5. At or below the cap, the same list
             // object is shared.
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
        // The delete control is shown only when the item's accountName equals the current user's
        // name. accountName must be non-null, since equals is called on it.
        if (data.accountName.equals(UserDataManager.getInstance().getUser().name)) {
        	layoutdelete.setVisibility(View.VISIBLE);
        }else {
        	layoutdelete.setVisibility(View.GONE);
        }
    }
    
  
    /**
     * An Integer tag also becomes the row index used by the callbacks. Tags of any other type are
     * stored without changing it.
     */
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
}
