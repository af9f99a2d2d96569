/*
 * Backs a list view of show entries held in a list the caller supplies, drawing each row with its
 * name, play count, praise count and a timeline marker. Rows flagged isFirst get a 70-unit square
 * marker that shows the publish date and day, while other rows get a 10-unit marker with both date
 * texts hidden. The adapter keeps the caller's list itself, so delItem and any outside change
 * alter what is drawn. Nothing here calls notifyDataSetChanged, so the caller must do it after a
 * change.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.model.PersonalShowItem;

import java.util.List;

public class PersonalShowAdapter extends BaseAdapter {
    private Context context;
    private List<PersonalShowItem> dataList;
    /**
     * Holds the holder of whichever row getView handled last; it is reassigned on every call, so
     * its value only means something inside that call.
     */
    private ViewHolder holder;

    public PersonalShowAdapter (Context context, List<PersonalShowItem> dataList) {
        this.context = context;
        this.dataList = dataList;

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public PersonalShowItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Scans for the first entry whose businessId matches and removes only that one, so any later
     * duplicates are kept. When nothing matches, delItem stays null and remove is called with
     * null.
     */
    public void delItem(long businessId){
        PersonalShowItem delItem = null;
        for (PersonalShowItem psi: dataList){
            if (psi.businessId == businessId){
                delItem = psi;
                break;
            }
        }
        if (dataList != null){
            dataList.remove(delItem);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PersonalShowItem bsi = getItem(position);
        // A null view means no recycled row is available: the layout is inflated, its child views
        // are looked up once and the holder is cached in the row's tag. A recycled row reuses the
        // cached holder and skips findViewById.
        if (view == null){
            holder = new ViewHolder();
            // Inflating with a null parent means layout params declared on the root of
            // item_personalshow are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_personalshow, null);
            holder.timeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
            holder.showName = (TextView) view.findViewById(R.id.show_item_label);
            holder.playNum = (TextView) view.findViewById(R.id.play_times);
            holder.praiseNum = (TextView) view.findViewById(R.id.like_num);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.day = (TextView) view.findViewById(R.id.day);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set the marker size and the visibility of date and day, because a recycled
        // row may still show the state of the other kind of entry. Example: a row first drawn for
        // an isFirst entry and then reused for a plain one shrinks from 70 to 10 and hides its
        // date and day.
        if (bsi.isFirst){
            // The marker is a square whose side is 70 passed through Util.dip2px, placed with
            // Gravity.CENTER.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(context, 70),
                    Util.dip2px(context, 70), Gravity.CENTER);
            holder.timeLayout.setLayoutParams(lp);
            holder.date.setText(bsi.publishDate);
            holder.day.setText(bsi.publishDay);
            holder.date.setVisibility(View.VISIBLE);
            holder.day.setVisibility(View.VISIBLE);
        }else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(context, 10),
                    Util.dip2px(context, 10), Gravity.CENTER);
            holder.timeLayout.setLayoutParams(lp);
            holder.date.setVisibility(View.GONE);
            holder.day.setVisibility(View.GONE);
        }
        holder.showName.setText(bsi.showName);
        // Appending an empty string turns the count into a String, so setText shows it as text
        // instead of reading a numeric value as a resource id.
        holder.playNum.setText(bsi.playNum+"");
        holder.praiseNum.setText(bsi.praiseNum+"");
        return view;
    }
    /**
     * Child views of one inflated row, cached in that row's tag.
     */
    static class ViewHolder{
        LinearLayout timeLayout;
        TextView showName;
        TextView playNum;
        TextView praiseNum;
        TextView date;
        TextView day;
    }
}
