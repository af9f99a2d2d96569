/*
 * Adapter for TeacherItem rows showing a checkbox, avatar, name, position and optional letter
 * header. Check state is kept by row position in mCheckList, which getCheckList returns by
 * reference, and getView sets each row's checkbox from it, so edits to that list appear once the
 * rows are redrawn.
 */
package com.norvonix.primary.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.model.TeacherItem;

import java.util.ArrayList;

public class AnnouncePersonAdapter extends BaseAdapter {
    private ArrayList<TeacherItem> mList;
    private Context mContext;
    /**
     * Positions of checked rows; boxed Integers, so contains compares by value.
     */
    private ArrayList<Integer> mCheckList;

    public AnnouncePersonAdapter(Context context, ArrayList<TeacherItem> list) {
        this.mList = list;
        this.mContext = context;
        this.mCheckList = new ArrayList<>();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row gets its ViewHolder stored as the tag, and a reused row
        // reads it back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_announce_person, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both states are set because a recycled row still shows the check state of its previous
        // position.
        if (mCheckList.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        TeacherItem item = (TeacherItem) getItem(position);
        GlideUtil.showImage(mContext, item.picture_url, holder.head);
        holder.name.setText(item.teacher_name);
        holder.postion.setText(item.position);
        // A non-null firstLetter shows the letter header on this row; null hides it, which matters
        // for recycled rows.
        if (item.firstLetter != null) {
            holder.firstLetter.setText(item.firstLetter);
            holder.firstLetter.setVisibility(View.VISIBLE);
        } else {
            holder.firstLetter.setVisibility(View.GONE);
        }
        return convertView;
    }

    public ArrayList<Integer> getCheckList() {
        return mCheckList;
    }

    static class ViewHolder {
        TextView firstLetter;
        CheckBox checkBox;
        ImageView head;
        TextView name;
        TextView postion;

        public ViewHolder(View view) {
            firstLetter = (TextView) view.findViewById(R.id.title_text);
            checkBox = (CheckBox) view.findViewById(R.id.item_announce_person_checkBox);
            head = (ImageView) view.findViewById(R.id.item_image_head);
            name = (TextView) view.findViewById(R.id.item_tv_name);
            postion = (TextView) view.findViewById(R.id.item_tv_position);
            // The checkbox takes neither focus nor clicks, so taps reach the list row and the box
            // only reflects mCheckList.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            // The row layout's message and phone buttons are hidden in this list.
            view.findViewById(R.id.item_btn_message).setVisibility(View.GONE);
            view.findViewById(R.id.item_btn_phone).setVisibility(View.GONE);
            view.findViewById(R.id.item_btn_phone_short).setVisibility(View.GONE);
        }
    }
}
