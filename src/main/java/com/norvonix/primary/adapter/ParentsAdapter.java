/*
 * Shows GuardianBean records in the account_status_item layout as rows with a photo, account name,
 * relation and account number. Rows are reused through a ViewHolder kept in the view's tag, and
 * each bind overwrites all four fields, so a reused row carries nothing over from its previous
 * item.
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
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.model.GuardianBean;

import java.util.List;

public class ParentsAdapter extends BaseAdapter {
	private Context context;
	private List<GuardianBean> data;
	private ViewHolder holder;

	public ParentsAdapter(Context context, List<GuardianBean> in) {
		this.context = context;
		// The list is held by reference, and getCount reads its current size on each call.
		data = in;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardianBean item = (GuardianBean) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.account_status_item, null);
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.name_txt);
			holder.relation = convertView.findViewById(R.id.role_txt);
			holder.phone = convertView.findViewById(R.id.phone_txt);
			holder.image = convertView.findViewById(R.id.photo_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item loads the default_head drawable and blanks the text, so a reused row does
		// not show the previous guardian's photo or details.
		if (item == null) {
			GlideUtil.showImage(context, R.drawable.default_head, holder.image);
			holder.name.setText("");
			holder.relation.setText("");
			holder.phone.setText("");
		} else {
			// The photo is loaded from the item's picture URL through GlideUtil into the row's
			// image view.
			GlideUtil.showImage(context, item.getPicture_url(), holder.image);
			holder.name.setText(item.account_name);
			holder.relation.setText(item.relation);
			holder.phone.setText(item.account_no);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView relation;
		TextView phone;
	}

}
