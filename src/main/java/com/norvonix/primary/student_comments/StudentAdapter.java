/*
 * Binds each StudentItem of a StudentListData to a recycled row that shows photo, name, comment
 * count and last comment time. headList holds the positions where a new letter group starts: such
 * a row shows the item's first letter as a header, and the row above it hides its divider. The
 * single-argument constructor leaves list and headList unset, so setListData must be called before
 * the adapter is used, and only the four-argument constructor sets headList.
 */
package com.norvonix.primary.student_comments;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.StudentDetailListener;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;

import java.util.List;

public class StudentAdapter extends BaseAdapter {

    private Context context;
    private StudentListData list;
    private StudentDetailListener mListener;
    private List<Integer> headList;
    int color = Color.WHITE;

    public StudentAdapter(Context context) {
        this.context = context;
    }

    public StudentAdapter(Context context, StudentDetailListener listener,
                          StudentListData list, List<Integer> headList) {
        this.context = context;
        this.list = list;
        this.mListener = listener;
        this.headList = headList;
    }

    public void setTxtColor(int color) {
        this.color = color;
    }

    public void setListData(StudentListData list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.getCount();
    }

    @Override
    public Object getItem(int position) {
        return list.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also used as the row id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only new rows are inflated and have their child views looked up into a ViewHolder;
        // recycled rows get the holder back from their tag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_student_whole_layout, null);
            mViewHolder.image = (ImageView)convertView.findViewById(R.id.item_student_image);
            mViewHolder.name = (TextView) convertView
                    .findViewById(R.id.item_student_name);
            mViewHolder.count = (TextView) convertView
                    .findViewById(R.id.item_student_count);
            mViewHolder.date = (TextView) convertView
                    .findViewById(R.id.item_student_date);
            mViewHolder.title_text = (TextView)convertView.findViewById(R.id
                    .title_text);
            mViewHolder.divider = convertView.findViewById(R.id
                    .item_student_divider);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        StudentItem item = (StudentItem) getItem(position);
        // Both branches set the field, so a recycled row never keeps the previous student's photo;
        // name and date are handled the same way.
        if(item.picture_url != null){
            GlideUtil.showImage(context,item.picture_url,mViewHolder.image);
        }else{
            mViewHolder.image.setImageDrawable(null);
        }

        if(item.student_name !=null){
            mViewHolder.name.setText(item.student_name);
        }else{
            mViewHolder.name.setText("");
        }

        mViewHolder.count.setText("点评数量："+item.point_number);

        // The date is left blank when point_time is null or the literal text "null".
        if (item.point_time != null && !item.point_time.equals("null"))
            mViewHolder.date.setText(item.point_time);
        else
            mViewHolder.date.setText("");

        // A position listed in headList starts a letter group, so its header shows the item's
        // first letter.
        if (headList.contains(position)) {
            mViewHolder.title_text.setText(item.getFirstLetter());
            mViewHolder.title_text.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.title_text.setVisibility(View.GONE);
        }

        // The last row never shows a divider, and a row directly above a header hides its own.
        // Example: with headList {0,3} and more than three rows, rows 0 and 1 show dividers and
        // row 2 does not.
        if (position == getCount() - 1){
            mViewHolder.divider.setVisibility(View.GONE);
        }else{
            if(!headList.contains(position + 1)){
                mViewHolder.divider.setVisibility(View.VISIBLE);
            }else{
                mViewHolder.divider.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Child views of one row, stored as the row view's tag for reuse.
     */
    class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView date;
        View divider;
        TextView title_text;
    }
}
