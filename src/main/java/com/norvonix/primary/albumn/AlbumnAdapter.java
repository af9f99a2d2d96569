/*
 * Feeds the album entries held in an AlbumnData into a list view, one ShowView row per entry. It
 * uses a view holder so that each recycled row is inflated and wired to the shared click listener
 * only once.
 */
package com.norvonix.primary.albumn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.view.ShowView;

public class AlbumnAdapter extends BaseAdapter {
	private AlbumnData albumnData;
	private Context mContext;
	private BabyShowListener mListener;



	public AlbumnAdapter(AlbumnData albumnData, Context mContext,
			BabyShowListener mListener) {
		super();
		this.albumnData = albumnData;
		this.mContext = mContext;
		this.mListener = mListener;

	}

	@Override
	public int getCount() {
		return albumnData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return albumnData.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		// A new row is inflated only when there is nothing to recycle. The holder is stored as the
		// row's tag so that later calls can reuse its ShowView.
		if (convertView == null) {

			mViewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_babyshow_layout,
					null);
			mViewHolder.mShowView = (ShowView) convertView
					.findViewById(R.id.item_babyshow_showview);
			mViewHolder.mShowView.setOnShowItemClick(mListener);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();

		}
		// The position tag is set on every call, recycled or not, because a reused row now shows a
		// different position.
		mViewHolder.mShowView.setTag(position);
		AlbumnItem item = (AlbumnItem) getItem(position);
		mViewHolder.mShowView.setData(item, true);
		return convertView;
	}

	class ViewHolder {
		ShowView mShowView;

	}

}
