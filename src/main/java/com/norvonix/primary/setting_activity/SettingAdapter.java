/*
 * Supplies the settings list rows from the same MainButtonEntity list the fragment builds, so the
 * adapter shares that list rather than copying it. Each row is inflated from setting_item once and
 * then reused through a ViewHolder kept in the view's tag.
 */
package com.norvonix.primary.setting_activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.model.MainButtonEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * 类描述：该类主要是为了设置页面根据MainButtonEntity的列表生成按钮
 */
public class SettingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MainButtonEntity> buttonEntities;

	public SettingAdapter(Context context, ArrayList<MainButtonEntity> buttonEntities) {
		this.context = context;
		this.buttonEntities = buttonEntities;
	}

	@Override
	public int getCount() {
		return buttonEntities.size();
	}

	@Override
	public MainButtonEntity getItem(int position) {
		return buttonEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so callers can tell rows apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MainButtonEntity buttonEntitie = buttonEntities.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as a tag, so it is not inflated or bound
		// again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The cache entry ignores its name and shows the current size of the cache folder,
		// measured again on every bind.
		if("tClearCache".equals(buttonEntitie.getTAG()) || "sClearCache".equals(buttonEntitie.getTAG())){
			long size =FileUtil.getDirSize(new File(FileUtil.getCacheDir(BbcApplication.context)));
			String sizeText = "清理缓存("+FileUtil.getDirSizeToString(size)+")";
			holder.textCard.setText(sizeText);
		}else{
			holder.textCard.setText(buttonEntitie.getName());
		}
		holder.ivCard.setImageDrawable(buttonEntitie.getImage());
		// 修改 分割条显示状态
		if (position == getCount() -1 ) {
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		@BindView(R.id.text_card)
		TextView textCard;
		@BindView(R.id.iv_card)
		ImageView ivCard;
		@BindView(R.id.divider)
		View divider;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}


}
