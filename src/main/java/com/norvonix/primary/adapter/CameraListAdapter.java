/*
 * Shows a list of camera entries and marks one row as selected by showing its state label. The
 * selected position is held in mSelect, which is set by the constructor and changed through
 * changeSelected. getView reads mSelect on every bind, so only the row whose position equals it
 * shows the label. Each row shows the item's video name, or empty text when the item or its name
 * is null.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.model.OlVideoItem;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {

    private Context context;
    private List<OlVideoItem> olVideoItems ;
    private ViewHolder holder ;
    /**
     * Position of the row that shows its state label. A value outside 0..getCount()-1, such as -1
     * passed to the constructor, leaves every label hidden.
     */
    int mSelect ;

    /**
     * Redraws only when the selection really changes. For example, with mSelect at 2, calling
     * changeSelected(2) does nothing, while changeSelected(5) stores 5 and triggers a rebind, so
     * row 5 shows its label and row 2 hides it.
     */
    public void changeSelected(int positon)
    {
        if (positon != mSelect)
        {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    public CameraListAdapter(Context context, List<OlVideoItem> olVideoItems, int select)
    {
        this.context = context;
        this.olVideoItems = olVideoItems;
        this.mSelect = select;
    }

    @Override
    public int getCount() {
        return olVideoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return olVideoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OlVideoItem olVideo = (OlVideoItem) getItem(position) ;

        if (convertView == null) {
            // Inflating with a null root means the item layout's own root layout attributes are
            // not resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cameralist_layout, null);

            holder = new ViewHolder() ;
            holder.videoName = (TextView)convertView.findViewById(R.id.olvideo_position_des) ;
            holder.state = (TextView)convertView.findViewById(R.id.olVideo_state) ;
            convertView.setTag(holder) ;
        } else {
            holder = (ViewHolder) convertView.getTag() ;
        }

        // Both branches are needed because recycled rows keep the visibility from their previous
        // position.
        if (mSelect == position)
        {
            holder.state.setVisibility(View.VISIBLE);
        }else
        {
            holder.state.setVisibility(View.GONE);
        }

        if (olVideo == null) {
            holder.videoName.setText("");
        } else {
            String videoName = olVideo.getVideoName() ;

            holder.videoName.setText(videoName != null ? videoName : "");
        }
        return  convertView ;
    }

    public static class ViewHolder {
        TextView videoName ;
        TextView state ;
    }
}
