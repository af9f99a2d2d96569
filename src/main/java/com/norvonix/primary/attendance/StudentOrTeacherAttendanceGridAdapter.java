/*
 * Feeds a GridView of student cards built from a StudentListData. setData turns each StudentItem
 * into an ImageItem with photo path, name and sign time, and getView draws the photo, name,
 * sign-in state and an optional checkbox. Selection state lives on each ImageItem. Each checkbox
 * carries its position as a tag and shares one listener set through setSelectClickListener, which
 * can call updateItem to flip the selection and redraw only that checkbox.
 */
package com.norvonix.primary.attendance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.model.ImageItem;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.norvonix.primary.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class StudentOrTeacherAttendanceGridAdapter extends BaseAdapter {
	/**
	 * Sign-time value that means signed in; getView shows the sign-in badge for it instead of
	 * text.
	 */
	public static String YJQIANDAO="已经签到";
	private Context mContext;
	private ArrayList<ImageItem> notAtSchool;
	private GridView mGridView;
	private boolean checkAble = true;
	private View.OnClickListener mOnClickListener = null;

	public StudentOrTeacherAttendanceGridAdapter(@NonNull Context context, @NonNull Object object, GridView gridView) {
		mContext = context;
		mGridView = gridView;
		this.setData(object);
	}
	
	public void setData(Object object) {
		// Replaces the list rather than appending to it; the object must be a StudentListData or
		// the cast throws, and each ImageItem keeps its StudentItem through setObject.
		notAtSchool = new ArrayList<ImageItem>();
		@SuppressWarnings("unchecked")
        List<StudentItem> studentlist= ((StudentListData) object).getDataList();
		ImageItem imageitem;
		for(StudentItem item :studentlist){
		    imageitem=new ImageItem(item.picture_url,item.student_name,item.signTime);
            imageitem.setObject(item);
            notAtSchool.add(imageitem);
		}
	}

	public void setSelectClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setCheckAble(boolean checkAble) {
		this.checkAble = checkAble;
	}

	@Override
	public int getCount() {
		return null != notAtSchool ? notAtSchool.size() : 0;
	}

	@Override
	public ImageItem getItem(int position) {
		return  notAtSchool.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through the view tag, so each field set below overwrites what a
		// previous student left on the reused view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageItem imageItem = getItem(position);
		if (imageItem != null) {
			// A null path clears any pending Glide load on the recycled view before the default
			// head is shown.
			if (imageItem.getPath() != null) {
				GlideUtil.showImage(mContext, imageItem.getPath(), R.drawable.default_head, holder.itemPhotoImageview);
			} else {
				Glide.clear(holder.itemPhotoImageview);
				holder.itemPhotoImageview.setImageResource(R.drawable.default_head);
			}

			if(imageItem.getDisplayName() != null){
				holder.studentName.setText(imageItem.getDisplayName());
			}else{
				holder.studentName.setText("");
			}
			
			// There are three states: the YJQIANDAO value shows the badge with no text; a
			// non-empty string other than the text null shows the time; null, empty or the text
			// null shows not signed in.
			if(YJQIANDAO.equals(imageItem.getSignTime())){
			    holder.sginTiem.setText("");
			    holder.sginTiem.setBackground(mContext.getResources().getDrawable(R.drawable.signin));
			}else{
			    if(!"null".equals(imageItem.getSignTime())&&imageItem.getSignTime()!=null&&imageItem.getSignTime().length()!=0){
			         holder.sginTiem.setText(imageItem.getSignTime());
			         holder.sginTiem.setBackground(null);
			     }else{
			         holder.sginTiem.setText("未签到");
	                 holder.sginTiem.setBackground(null);
			     }
			     
			}
			
			if (checkAble) {
                holder.itemPhotoCheckbox.setImageResource(imageItem.isSelect() ? R.drawable.icon_checked : R.drawable.icon_unchecked);
                // The tag is the row position, which the shared listener reads to know which item
                // was tapped.
                holder.itemPhotoCheckbox.setTag(position);
                holder.itemPhotoCheckbox.setOnClickListener(mOnClickListener);
            } 
		} else {
			Glide.clear(holder.itemPhotoImageview);
			holder.itemPhotoImageview.setImageResource(R.drawable.default_head);
			holder.studentName.setText("");
			if (checkAble) {
                holder.itemPhotoCheckbox.setImageResource(R.drawable.icon_unchecked);
                holder.itemPhotoCheckbox.setOnClickListener(null);
            } 
		}

		return convertView;
	}

	/**
	 * The position must be on screen, because the child index is position minus the first visible
	 * position; for example, first visible 6 and position 8 give child 2. Only that checkbox is
	 * redrawn, without notifyDataSetChanged.
	 */
	public void updateItem(int position) {
		if (null != mGridView) {
			int visiblePosition = mGridView.getFirstVisiblePosition();
			ImageView imageView = (ImageView) mGridView.getChildAt(position - visiblePosition).findViewById(R.id.item_photo_checkbox);
			ImageItem imageItem = getItem(position);
			imageItem.setSelect(!imageItem.isSelect());
			imageView.setImageResource(imageItem.isSelect() ? R.drawable.icon_checked : R.drawable.icon_unchecked);
		}
	}
	 /**
	  * Returns the adapter's own list, so a caller's changes appear on the next redraw.
	  */
	 public ArrayList<ImageItem> getNotAtSchool(){
	    return notAtSchool;
	    
	}

	/**
	 * Holds one row's views; ButterKnife fills the annotated fields from the row in the
	 * constructor.
	 */
	static class ViewHolder {
		@BindView(R.id.item_photo_imageview)
		SquareImageView itemPhotoImageview;
		@BindView(R.id.item_photo_checkbox)
		ImageView itemPhotoCheckbox;
		@BindView(R.id.student_name)
		TextView studentName;
		@BindView(R.id.sgin_tiem)
		TextView sginTiem;
		
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
