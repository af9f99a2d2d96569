/*
 * Adapts a PushSwitchData list to a ListView of labelled toggle rows. Each row shows its item's
 * name and open flag, and the divider is hidden on the last row. Taps are reported by position to
 * the listener the activity supplies, and the adapter never changes the data itself.
 */
package com.norvonix.primary.setting_activity.push_setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;

public class PushSettingAdapter extends BaseAdapter {
    private Context mContext;
    private PushSwitchData mData;
    private OnCheckChangeListener mOnCheckChangeListener;

    public PushSettingAdapter(Context context, PushSwitchData data, OnCheckChangeListener onCheckChangeListener){
        mContext = context;
        mData = data;
        mOnCheckChangeListener = onCheckChangeListener;
    }

    @Override
    public int getCount() {
        return mData.getCount();
    }

    @Override
    public PushSwitchData.PushSwitchItem getItem(int position) {
        return mData.getNoticeSwitchItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing in the adapter uses ids.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the row's tag. New rows inflate
        // item_notice_switch without a parent and store their holder there.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_notice_switch, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textNoticeType.setText(getItem(position).getName());
        holder.btnNoticeSwitch.setChecked(getItem(position).isOpen());

        // The listener is replaced on every bind because a recycled row may now show a different
        // position. The final position is captured and also stored on the button's own tag, which
        // is separate from the row tag that holds the ViewHolder.
        holder.btnNoticeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(position);
                getItem((Integer) v.getTag());
                mOnCheckChangeListener.oncheckedChange((Integer) v.getTag());
            }
        });

        // Visibility is set both ways because a recycled row may have had its divider hidden. With
        // three items, positions 0 and 1 show the divider and position 2 hides it.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        @BindView(R.id.text_notice_type)
        TextView textNoticeType;
        @BindView(R.id.btn_notice_switch)
        ToggleButton btnNoticeSwitch;
        @BindView(R.id.divider)
        View divider;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the list position of a tapped switch; the implementer decides what to change and
     * send.
     */
    public interface OnCheckChangeListener{
        void oncheckedChange(int position);
    }

}
