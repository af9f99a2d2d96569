/*
 * Shows each entry of a CookListData as an announcement-style row in the item_point layout. Every
 * row has a formatted publish time, a fixed title and type label, a date-range line and the
 * publisher name. getCount and getItem delegate to CookListData. getView reuses convertView
 * through the ViewHolder stored in its tag.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.cook.CookDetailItem;
import com.norvonix.primary.cook.CookListData;

public class CookAdapter extends BaseAdapter {
	private Context context;
	private CookListData cookListData;
	private ViewHolder holder;
	public CookAdapter(Context context, CookListData data) {
		this.context = context;
		cookListData = data;
	}

	@Override
	public int getCount() {
		return cookListData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return cookListData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CookDetailItem item = (CookDetailItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_point, null);
			// All row views are looked up inside the nested layout_list_announce container, not on
			// the root view.
			View userinfoItem = convertView.findViewById(R.id.layout_list_announce);
			holder = new ViewHolder();
			holder.title = userinfoItem.findViewById(R.id.announce_title);
			holder.time = userinfoItem.findViewById(R.id.announce_time);
			holder.content = userinfoItem.findViewById(R.id.point_content);
			holder.type = userinfoItem.findViewById(R.id.announce_type);
			holder.name = userinfoItem.findViewById(R.id.publish_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item blanks all five fields, so a recycled row does not keep the previous entry's
		// text.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.content.setText("");
			holder.type.setText("");
			holder.name.setText("");
		} else {
			// Util.getRightDisplayTime turns publish_time into the text that is displayed.
			holder.time.setText(Util.getRightDisplayTime(item.publish_time));
			holder.title.setText("\u5b66\u751f\u98df\u8c31");
			// The range is begin_time and end_time joined by "--", followed by a fixed suffix;
			// begin "A" and end "B" give "A--B" plus the suffix.
			holder.content.setText(item.begin_time + "--" + item.end_time + "\u98df\u8c31");
			holder.type.setText("\u98df\u8c31");
			holder.name.setText(item.publisher_name);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView type;
		TextView name;
	}

}
