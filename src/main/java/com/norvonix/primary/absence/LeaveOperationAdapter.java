/*
 * Shows the operation history of one absence record from a list the caller supplies; the adapter
 * holds that list by reference and does not copy it. Each row shows the operation text with its
 * name part colored by operation type, the time, the memo, an avatar or a fixed icon, and a
 * divider that is hidden on the last row.
 */
package com.norvonix.primary.absence;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.absence.model.AbsenceItem;
import com.norvonix.primary.common.image.GlideUtil;

import java.util.ArrayList;

public class LeaveOperationAdapter extends BaseAdapter {
    private ArrayList<AbsenceItem.Operation> mList;
    private Context mContext;

    public LeaveOperationAdapter(@NonNull ArrayList<AbsenceItem.Operation> list,
                                 @NonNull Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AbsenceItem.Operation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_operation, null);
            // The holder binds its views through ButterKnife in its constructor and is kept as the
            // view's tag for reuse.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 初始化view的属性
        holder.content.setText("");
        SpannableString string;
        AbsenceItem.Operation item = getItem(position);
        string = new SpannableString(item.getRelationName() + item.getOptName());
        ForegroundColorSpan colorSpan;
        int type = item.getOptType();
        // Type 1 or 4 gets the confirm color, 0 or 2 create, and 3 refuse. Every other type gets
        // the finish color, unlike the list adapter, which gives unlisted types the default text
        // color.
        if (type == 1 || type == 4) {
            colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.leave_operation_confirm));
        } else if (type == 0 || type == 2) {
            colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.leave_operation_create));
        } else if (type == 3) {
            colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.leave_operation_refuse));
        } else {
            colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.leave_operation_finish));
        }
        // The span starts after the relation name, so only the operation name is colored. For
        // example, a two-character relation name and a three-character operation name give a span
        // from 2 to 5.
        string.setSpan(colorSpan, item.getRelationName().length(), string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 给view赋值
        holder.content.setText(string);
        holder.date.setText(item.getOptTime());
        holder.message.setText(item.getMemo());

        // Relation type 6 shows the bundled door icon instead of loading the avatar.
        if (item.getRelationType() == 6) {
            GlideUtil.showImage(mContext, R.drawable.icon_door, holder.head);
        } else {
            GlideUtil.showImage(mContext, item.getAvatar(), holder.head);
        }

        // The last row hides its divider, so no line trails the list.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.item_operation_image_head)
        ImageView head;
        @BindView(R.id.item_operation_text_content)
        TextView content;
        @BindView(R.id.item_operation_text_date)
        TextView date;
        @BindView(R.id.item_operation_text_msg)
        TextView message;
        @BindView(R.id.item_operation_line)
        View line;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
