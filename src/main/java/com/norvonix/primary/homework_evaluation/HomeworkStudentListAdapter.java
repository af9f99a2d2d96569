/*
 * Binds a student list to a RecyclerView, grouped under first-letter headers. mFirstLetterMap
 * gives, for each letter, the position of its first student. Only the row at that position shows
 * the letter header and hides its divider. A click reads the row position from the row's tag and
 * hands it to OnItemClickListener.
 */
package com.norvonix.primary.homework_evaluation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;

import java.util.Map;

public class HomeworkStudentListAdapter extends RecyclerView.Adapter<HomeworkStudentListAdapter.ViewHolder> {

    interface OnItemClickListener{
        void onItemClick(int position);
    }

    private StudentListData mData;
    private Context mContext;
    private Map<String, Integer> mFirstLetterMap;
    private OnItemClickListener mOnItemClickListener;

    public HomeworkStudentListAdapter(Context context, StudentListData data, Map<String, Integer> firstLetterMap, OnItemClickListener onItemClickListener) {
        mData = data;
        mContext = context;
        mFirstLetterMap = firstLetterMap;
        mOnItemClickListener = onItemClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null root, the item layout's own layout_ parameters are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_student_whole_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StudentItem item = mData.getItem(position);

        holder.name.setText(item.student_name);
        GlideUtil.showImage(mContext, item.picture_url, holder.head);

        // Holders are recycled, so the divider is reset to visible before the header branch can
        // hide it again.
        holder.divider.setVisibility(View.VISIBLE);

        // Example: with {"A":0,"B":3}, row 3 with letter B shows a "B" header and no divider; row
        // 4, also B, shows only its divider. A letter missing from the map never gets a header.
        if (mFirstLetterMap.containsKey(item.firstLetter)) {
            int first_position = mFirstLetterMap.get(item.firstLetter);

            if (first_position == position) {
                holder.title.setText(item.firstLetter);
                holder.title.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

        } else {
            holder.title.setVisibility(View.GONE);
        }

        // One shared listener serves all rows, so the position is stored on the row and read back
        // on click.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return mData.getCount();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView count;
        TextView title;
        ImageView head;
        View divider;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.item_student_name);
            count = (TextView) itemView.findViewById(R.id.item_student_count);
            title = (TextView) itemView.findViewById(R.id.title_text);
            head = (ImageView) itemView.findViewById(R.id.item_student_image);
            divider = itemView.findViewById(R.id.head_divider);

            // The count field is hidden for every row of this list.
            count.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                int position = (int)v.getTag();
                mOnItemClickListener.onItemClick(position);
            }
        }
    };
}
