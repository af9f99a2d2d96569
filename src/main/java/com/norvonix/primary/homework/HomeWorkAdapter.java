/*
 * ListView adapter over HomeWorkListData: count and items come straight from the data object, and
 * each row caches its five TextViews in a ViewHolder stored as the view's tag so recycled rows
 * skip lookups. Positions with no item are shown as blank rows.
 */
package com.norvonix.primary.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;

public class HomeWorkAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared field reassigned on every getView call; it only refers to the current row during that
	 * call.
	 */
	private ViewHolder holder;
	private HomeWorkListData mData;
	
	public HomeWorkAdapter(Context context,HomeWorkListData mData) {
		this.context = context;
		this.mData = mData;
	}
	
	@Override
	public int getCount() {
		return mData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeWorkItem item = (HomeWorkItem) getItem(position);
		if (convertView == null) {
			// Inflated with no parent, so the layout's root layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
			// The text views are looked up inside this inner container, not the whole row.
			View contentView = convertView.findViewById(R.id.layout_list_announce);
			
			holder = new ViewHolder();
			holder.title = (TextView)contentView.findViewById(R.id.announce_title);
			holder.time = (TextView)contentView.findViewById(R.id.announce_time);
			holder.content = (TextView)contentView.findViewById(R.id.announce_content);
			holder.type = (TextView)contentView.findViewById(R.id.announce_type);
			holder.publishName = (TextView)contentView.findViewById(R.id.publish_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns null for an out-of-range position; recycled views are cleared so they
		// show no stale text.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
			holder.publishName.setText("");
		} else {
			holder.title.setText(item.title);
			holder.time.setText(Util.getCookTime(item.publish_time));
			holder.content.setText(item.content);
			// type is shown through String.valueOf rather than passed directly to setText.
			holder.type.setText(String.valueOf(item.type));
			holder.publishName.setText(item.publisher_name);

		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView type;
		TextView publishName;
	}
}
