/*
 * Renders a CommentStudentData list as rows showing teacher name, title, time and like and reply
 * counts. Row clicks are forwarded to a BabyShowListener by position. The delete control shows
 * only on rows whose account name equals the logged-in user's name.
 */
package com.norvonix.primary.comment_student;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.common.util.BabyShowListener;

public class ClasscommentAdapter extends BaseAdapter {

    private Context mContext;

    private BabyShowListener mListener;

    private CommentStudentData commentStudentData;

    /**
     * Caches the row's child views in the view tag, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView itemCommentTeacher;     //评点老师名字
        TextView itemCommentTitle;       //评点标题
        TextView itemCommentTime;        //评点时间
        TextView like, reply, delete;
    }

    public ClasscommentAdapter(Context mContext, BabyShowListener mListener, CommentStudentData commentStudentData) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.commentStudentData = commentStudentData;
    }

    @Override
    public int getCount() {
        // Reads the live size of the shared data object, so changes to it show after the adapter
        // is notified.
        return commentStudentData.getpointTotalCount();
    }

    @Override
    public Object getItem(int position) {
        return commentStudentData.getpointData(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        // A null view means no recycled row exists yet. The layout is inflated once and its holder
        // is stored as the view tag.
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_classcomment_layout, null);
            mViewHolder.itemCommentTeacher = (TextView) view.findViewById(R.id.item_comment_teacher);
            mViewHolder.itemCommentTitle = (TextView) view.findViewById(R.id.item_comment_title);
            mViewHolder.itemCommentTime = (TextView) view.findViewById(R.id.item_comment_time);
            mViewHolder.like = (TextView) view.findViewById(R.id.item_babyshow_layout_praise);
            mViewHolder.reply = (TextView) view.findViewById(R.id.item_babyshow_layout_comment);
            mViewHolder.delete = (TextView) view.findViewById(R.id.item_babyshow_layoutdelete);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        CommentStudentBean item = (CommentStudentBean) getItem(i);

        mViewHolder.itemCommentTeacher.setText(item.getAccountName());
        mViewHolder.itemCommentTitle.setText(item.getTitle());
        mViewHolder.itemCommentTime.setText(item.getCreateDate());
        mViewHolder.like.setText("赞(" + item.getNum_of_like() + ")");
        mViewHolder.reply.setText("评论(" + item.getNum_of_reply() + ")");
        // Compares the comment's author name with the current user's name; a match shows delete,
        // otherwise the control is removed from layout.
        mViewHolder.delete.setVisibility(item.getAccountName().equals(UserDataManager.getInstance().getUser().name) ? View.VISIBLE : View.GONE);
        // Copied into a final local so the click listener created for this row can use it.
        final int position = i;
        View.OnClickListener actions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item_babyshow_layout_praise) {
                    mListener.onGoodClik(position);
                } else if (v.getId() == R.id.item_babyshow_layout_comment) {
                    // The reply action always passes -1L, an empty string and the current user's
                    // account id.
                    mListener.onCommentClick(position, -1L, "", UserDataManager.getInstance().getUser().account_id);
                } else {
                    mListener.onDeleteClick(position);
                }
            }
        };
        mViewHolder.like.setOnClickListener(actions);
        mViewHolder.reply.setOnClickListener(actions);
        mViewHolder.delete.setOnClickListener(actions);

        return view;
    }
}
