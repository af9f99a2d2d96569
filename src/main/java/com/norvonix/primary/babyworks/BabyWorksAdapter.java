/*
 * Binds a BabyWorksListData to grid cells. getCount and getItem delegate to that data object.
 * getView fills class name, student name and publish time, then loads a square cover. A cover URL
 * containing ".mp4" is shown through a generated video thumbnail; any other URL is loaded with
 * "/b/" swapped for "/s/".
 */
package com.norvonix.primary.babyworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.file.FileMgr;
import com.norvonix.primary.common.image.GlideUtil;

import java.io.File;

/**
 * 
 * @类名称：BabyWorksAdapter 
 * @类描述：作品墙数据适配器
 */
public class BabyWorksAdapter extends BaseAdapter {

	private BabyWorksListData babyWorksListData;
	private Context mContext;
	private ViewHolder mViewHolder;

	public BabyWorksAdapter(BabyWorksListData babyWorksListData, Context context) {
		this.babyWorksListData = babyWorksListData;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return babyWorksListData.getBabyWorksCount();
	}

	@Override
	public Object getItem(int position) {
		return babyWorksListData.getBabyWorksItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled cell, so the layout is inflated and its
		// views are cached in a ViewHolder stored as the tag. A recycled cell reads that tag back
		// and skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_babyworks, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mImageView = (ImageView)convertView.findViewById(R.id.item_photo_imageview);
			mViewHolder.className = (TextView)convertView.findViewById(R.id.class_name);
			mViewHolder.stuName = (TextView)convertView.findViewById(R.id.student_name);
			mViewHolder.publishTime = (TextView) convertView.findViewById(R.id.publish_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		BabyWorksItem bi = (BabyWorksItem)babyWorksListData.getBabyWorksItem(position);
		// The image side is the full screen width in pixels, so a 1080 px wide screen gives a
		// 1080x1080 cover.
		int i = mContext.getResources().getDisplayMetrics().widthPixels / 1;
		String url = bi.getCoverUrl();
		mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(i,i));
		mViewHolder.className.setText(bi.getClassName());
		mViewHolder.stuName.setText(bi.getStuName());
		mViewHolder.publishTime.setText(bi.getPublishTime());
		
		// Any URL containing ".mp4" is opened as a File path. Glide then loads the thumbnail path
		// that FileMgr returns.
		if(url.indexOf(".mp4") != -1){
			File videoFile = new File(url);
			String picUrl = FileMgr.createVideoThumbnail(videoFile);
			GlideUtil.showAngleImage(mContext, picUrl, mViewHolder.mImageView);
		}else{
			// Every "/b/" segment becomes "/s/", so ".../b/a.jpg" loads ".../s/a.jpg"; a URL
			// without that segment loads unchanged.
			GlideUtil.showAngleImage(mContext, url.replaceAll("/b/", "/s/"),mViewHolder.mImageView);
		}
		return convertView;
	}
	class ViewHolder {
		TextView className;
		TextView stuName;
		ImageView mImageView;
		TextView publishTime;
	}
}
