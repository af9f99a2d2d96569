/*
 * Shows the student list with a check box per row and keeps exactly one student selected. The
 * adapter does not store its own selection. It reads and writes the isSelected flag on the items
 * of the StudentListData fetched from UserDataManager when the adapter is built. changeCheckState
 * updates those flags and then rebinds, and getView turns each flag into the box's checked state.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.norvonix.primary.view.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class CheckboxAdapter extends BaseAdapter {
	private Context mContext;
	private List<Boolean> checkStateList = new ArrayList<Boolean>();
	private StudentListData studentList;

	public CheckboxAdapter(Context context){
		mContext = context;
		studentList = UserDataManager.getInstance().getStudentListData();
	}

	/**
	 * Clears the flag on every other item and sets it on the given one. For example, with 4
	 * students and position 2, items 0, 1 and 3 become unselected and item 2 becomes selected. A
	 * position outside the list leaves none selected.
	 */
	public void changeCheckState(int position){
		// 单选,只选择一位
		for (int i = 0; i < studentList.getCount(); i++) {
			if(position != i){ 
				studentList.getItem(i).setSelected(false) ;
			}
			if(position == i){
				studentList.getItem(position).setSelected(true) ; 
			}
		}
		notifyDataSetChanged(); 
	}
	
	@Override
	public int getCount(){
		return studentList.getCount() ;
	}
	
	@Override
	public Object getItem(int position) {
		return studentList.getItem(position) ;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudentItem studentItem = (StudentItem) getItem(position) ;
		final ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder() ;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checkbox, null) ;
			holder.ckBox = (SmoothCheckBox) convertView.findViewById(R.id.item_checkbox) ;
			holder.stuName = (TextView) convertView.findViewById(R.id.tv_item_text) ;
            // The box is not clickable, so its checked state comes only from isSelected as applied
            // in getView.
            holder.ckBox.setClickable(false);
			convertView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		
		if (studentItem == null) {
			holder.stuName.setText("") ;
		} else {
			holder.stuName.setText(studentItem.student_name) ;
		}

		// A null item shows as unchecked. Setting the state on every bind also overwrites whatever
		// a recycled row showed.
		holder.ckBox.setChecked(studentItem != null && studentItem.isSelected);

		return  convertView ;
	}

	static class ViewHolder {
		SmoothCheckBox ckBox ;
		TextView stuName ;
	}
}
