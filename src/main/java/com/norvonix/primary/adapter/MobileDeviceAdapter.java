/*
 * Shows a list of device name strings, one TextView per row, in the item_bluetooth layout. The
 * constructor replaces the initial empty list with the caller's list, so counts and rows come
 * straight from the passed list.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.ArrayList;
import java.util.List;

public class MobileDeviceAdapter extends BaseAdapter{
	private List<String> devices = new ArrayList<>();
	private Context mContext;
	public MobileDeviceAdapter(Context context, List<String> devs){
		mContext = context;
		// The caller's list is held by reference, so a null argument makes getCount throw once the
		// list view asks for the count.
		devices = devs;
	}
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = (String) getItem(position);
		ViewHolder mViewHolder;
		// A new row is inflated only when there is no view to reuse; otherwise the holder comes
		// back from the view's tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth, null);
			// device_name is looked up inside the layout_bluetooth_info container.
			View mView = convertView.findViewById(R.id.layout_bluetooth_info);
			mViewHolder = new ViewHolder();
			mViewHolder.device_name = (TextView) mView.findViewById(R.id.device_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry shows as empty text rather than the text "null".
		if(item == null){
			mViewHolder.device_name.setText("");
		}else{
			mViewHolder.device_name.setText(item);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView device_item_image;
		ImageView enter;
		TextView device_name;
		TextView device_head;
	}

}
