/*
 * Lists a fixed set of three PayWay entries that a static block builds once, showing an icon,
 * title and info line for each. The entries are stored in a static list, so every adapter instance
 * shows the same entries in the same order. getView sets the check image to the normal checkbox
 * drawable on every bind, so no selection state is drawn by this adapter.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.model.PayWay;

import java.util.ArrayList;
import java.util.List;

public class PayWayAdapter extends BaseAdapter {
	/**
	 * This list is filled only once, when the class loads, and nothing else adds to it, so
	 * getCount always returns 3.
	 */
	private static List<PayWay> payWays = new ArrayList<>();
	private Context context;

	static {
		// Entries are added in display order, so position 0 is this entry, followed by the two
		// below.
		payWays.add(new PayWay("alipay", "\u652f\u4ed8\u5b9d\u652f\u4ed8",
				"\u63a8\u8350\u6709\u652f\u4ed8\u5b9d\u8d26\u53f7\u7684\u7528\u6237\u4f7f\u7528", R.drawable.ic_alipay_plugin_enabled, true));
		payWays.add(new PayWay("yeepay_wap", "\u94f6\u884c\u5361\u652f\u4ed8", "\u652f\u6301\u50a8\u84c4\u5361\u4fe1\u7528\u5361\uff0c "
				+ "\u65e0\u9700\u5f00\u901a\u7f51\u94f6", R.drawable.ic_banklist_enabled, false));
		payWays.add(new PayWay("wx", "\u5fae\u4fe1\u652f\u4ed8",
				"\u63a8\u8350\u5b89\u88c5\u5fae\u4fe15.0\u53ca\u4ee5\u4e0a\u7248\u672c\u4f7f\u7528", R.drawable.ic_weixinpay_enabled, false));
	}

	public PayWayAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return payWays.size();
	}

	@Override
	public Object getItem(int position) {
		return payWays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView reads the static list directly, which gives the same entry getItem would return.
		PayWay payWay = payWays.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_pay_way, null);
			viewHolder.icon = convertView.findViewById(R.id.pay_way_img);
			viewHolder.text = convertView.findViewById(R.id.pay_way_text);
			viewHolder.info = convertView.findViewById(R.id.pay_way_info);
			viewHolder.check = convertView.findViewById(R.id.pay_way_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.icon.setImageResource(payWay.getImg());
		viewHolder.text.setText(payWay.getText());
		viewHolder.info.setText(payWay.getInfo());
		// The check image is reset on each bind, so a reused row never keeps any other image
		// state.
		viewHolder.check.setImageResource(R.drawable.takeout_bg_checkbox_normal);

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView text;
		TextView info;
		ImageView check;
	}

}
