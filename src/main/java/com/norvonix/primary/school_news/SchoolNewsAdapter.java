/*
 * Binds the shared SchoolNewsListData to rows of the news list, each showing a title, a formatted
 * time, a view count and a cover image. getView reuses recycled rows through a ViewHolder kept in
 * each row's tag, so the layout lookups run only when a row is first inflated.
 */
package com.norvonix.primary.school_news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;

public class SchoolNewsAdapter extends BaseAdapter {

	private SchoolNewsListData mData;
	private Context context;
	private ViewHolder holder;

	public SchoolNewsAdapter(Context context, SchoolNewsListData data) {
		this.context = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// Reads the live size, so changes to the shared list show after notifyDataSetChanged.
		return mData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; the list's click handler works from the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SchoolNewsItem item = (SchoolNewsItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_schoolnews, null);
			View news_item_layout = convertView.findViewById(R.id.news_item_layout);
			holder = new ViewHolder();
			holder.title = (TextView) news_item_layout.findViewById(R.id.news_title);
			holder.time = (TextView) news_item_layout.findViewById(R.id.news_time);
			holder.image = (ImageView) news_item_layout.findViewById(R.id.news_img);
			holder.count = (TextView) news_item_layout.findViewById(R.id.news_count);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was stored when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns null for out-of-range positions; the text is blanked so a reused row
		// shows no stale values.
		if (item == null) {
			holder.title.setText("");
			holder.time.setText("");
			holder.count.setText("");
		} else {
			holder.title.setText(item.getTitle());
			holder.time.setText(item.getTime() == null ? "" : Util.getSchoolNewsTime(item.getTime()));
			// A count of 0 hides the label instead of showing a zero.
			if (item.getCount() == 0)
				holder.count.setText("");
			else
				holder.count.setText("浏览次数:" + item.getCount());
			GlideUtil.showAngleImage(context, item.getCoverUrl(), holder.image);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView time;
		TextView count;
	}
}
