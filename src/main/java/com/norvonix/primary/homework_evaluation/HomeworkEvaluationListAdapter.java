/*
 * Binds the entries of one per-student evaluation record to a RecyclerView, one
 * HomeworkEvaluationView per row, and reports row taps by position. The row count comes from the
 * record's getCount and each row's content from getCurrentItem(position). One shared click
 * listener reads the position back from the tapped view's tag and forwards it to the
 * OnItemClickListener when one is set.
 */
package com.norvonix.primary.homework_evaluation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.BabyShowListener;

public class HomeworkEvaluationListAdapter extends RecyclerView.Adapter<HomeworkEvaluationListAdapter.ViewHolder> {

    private Context mContext;
    private HomeworkEvaluationPersonalData mData;
    private BabyShowListener mShowListener;

    private OnItemClickListener mItemClickListener;

    public HomeworkEvaluationListAdapter(Context context,
                                         HomeworkEvaluationPersonalData data,
                                         BabyShowListener listener, final OnItemClickListener itemClickListener) {
        mContext = context;
        mData = data;
        mShowListener = listener;

        mItemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_homework_evaluation, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The second argument is passed as false for every row.
        holder.commentView.setHomeWorkEvaluationData(mData.getCurrentItem(position), false);
        holder.commentView.setOnShowItemClick(mShowListener);

        // The position is stored as the tag because the single shared mOnClickListener has no
        // other way to tell which row was tapped. It is set again on every bind, so a recycled
        // view carries its current position.
        holder.commentView.setTag(position);
        holder.commentView.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return mData.getCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        HomeworkEvaluationView commentView;

        public ViewHolder(View itemView) {
            super(itemView);

            commentView = (HomeworkEvaluationView) itemView.findViewById(R.id.homeworkEvaluationView);
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in onBindViewHolder and is unboxed here. With no item
            // listener, a tap does nothing.
            int position = (int) v.getTag();

            if (mItemClickListener != null)
                mItemClickListener.onItemClick(position);
        }
    };

    interface OnItemClickListener {
        void onItemClick(int position);
    }
}
