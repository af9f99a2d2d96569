/*
 * Shows rows of up to three students, each with a photo, a name and a toggle overlay. getView
 * fills slots 0 to 2 from the row's list and clears any slots the list does not reach. Each head's
 * toggle state is kept in its content description as the string enable or disable. The click
 * listeners, attached once per inflated row, flip that string and the overlay image. Every bind
 * resets filled slots to disable, so toggles do not survive a row being rebound.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.model.StudentItem;

import java.util.List;

public class ClassInoutAdapter extends BaseAdapter {
	private Context context;

	// 每个item显示3个学生
	List<List<StudentItem>> studentist ;
	private  ViewHolder holder ;
	int  color  =-1;

	public void setTxtColor(int mColor) {
		color = mColor;
	}

	public ClassInoutAdapter(Context context,List<List<StudentItem>> tabStudents) {
		this.context = context;
		this.studentist = tabStudents;
	}

	@Override
	public int getCount() {
		return studentist.size();
	}

	@Override
	public Object getItem(int position) {
		return studentist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List<StudentItem> studentItems = (List<StudentItem>) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class_inout, null);

			holder = new ViewHolder() ;
			// the listeners toggle this row's heads, not whichever row was bound last
			final ViewHolder rowHolder = holder;

			holder.head1 = (ImageView)convertView.findViewById(R.id.Image001) ;
			holder.head2 = (ImageView)convertView.findViewById(R.id.Image002) ;
			holder.head3 = (ImageView)convertView.findViewById(R.id.Image003) ;
			holder.name1 = (TextView)convertView.findViewById(R.id.text001) ;
			holder.name2 = (TextView)convertView.findViewById(R.id.text002) ;
			holder.name3 = (TextView)convertView.findViewById(R.id.text003) ;

			// Each click flips the head between the selected and unselected overlay and records
			// the new state in its content description. The cast expects that description to be a
			// String already set to enable or disable. getView sets it for all three slots
			// whenever the row's list is non-null.
			holder.head1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((String)rowHolder.head1.getContentDescription()).equals("disable")){
						rowHolder.head1.setImageResource(R.drawable.checkbox_select);
						rowHolder.head1.setContentDescription("enable");
					}else{
						rowHolder.head1.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head1.setContentDescription("disable");
					}
				}
			});
			holder.head2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((String)rowHolder.head2.getContentDescription()).equals("disable")){
						rowHolder.head2.setImageResource(R.drawable.checkbox_select);
						rowHolder.head2.setContentDescription("enable");
					}else{
						rowHolder.head2.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head2.setContentDescription("disable");
					}
				}
			});
			holder.head3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((String)rowHolder.head3.getContentDescription()).equals("disable")){
						rowHolder.head3.setImageResource(R.drawable.checkbox_select);
						rowHolder.head3.setContentDescription("enable");
					}else{
						rowHolder.head3.setImageResource(R.drawable.checkbox_rect_unselect);
						rowHolder.head3.setContentDescription("disable");
					}
				}
			});

			holder.bg = (RelativeLayout) convertView.findViewById(R.id.layout_class_inout);

			convertView.setTag(holder) ;
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}


		if (studentItems == null) {
			holder.name1.setText("") ;
			holder.name2.setText("") ;
			holder.name3.setText("") ;
		} else {
			Bitmap bitmap;
			int bitmapSize = studentItems.size();
			// Slots beyond the list size are emptied first, because a recycled row may still hold
			// students from another position. For example, a list of 2 clears slot 3 only, and the
			// loop then fills slots 1 and 2.
			if (bitmapSize < 3) clearSlot(holder.head3, holder.name3);
			if (bitmapSize < 2) clearSlot(holder.head2, holder.name2);
			if (bitmapSize < 1) clearSlot(holder.head1, holder.name1);

			// Only indexes 0 to 2 are drawn. Any further students in the list fall to the default
			// case and are not shown.
			for(int j = 0; j < bitmapSize; j++) {
				StudentItem student = studentItems.get(j);

				switch(j){
				case 0:
					// The photo goes in the view's background, while the check overlay set below
					// is the image drawn on top of it. A student without a bitmap gets the default
					// picture.
					bitmap = student.bitmap;
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						holder.head1.setBackgroundDrawable(bd);
					} else {
						holder.head1.setBackgroundResource(R.drawable.default_img);
					}
					// A freshly bound slot always starts unselected, whatever state the recycled
					// view had.
					holder.head1.setImageResource(R.drawable.checkbox_rect_unselect);
					holder.head1.setContentDescription("disable");

					holder.name1.setText(student.student_name);
					break;
				case 1:
					bitmap = student.bitmap;
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						holder.head2.setBackgroundDrawable(bd);
					} else {
						holder.head2.setBackgroundResource(R.drawable.default_img);
					}
					holder.head2.setImageResource(R.drawable.checkbox_rect_unselect);
					holder.head2.setContentDescription("disable");

					holder.name2.setText(student.student_name);
					break;
				case 2:
					bitmap = student.bitmap;
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						holder.head3.setBackgroundDrawable(bd);
					} else {
						holder.head3.setBackgroundResource(R.drawable.default_img);
					}
					holder.head3.setImageResource(R.drawable.checkbox_rect_unselect);
					holder.head3.setContentDescription("disable");

					holder.name3.setText(student.student_name);
					break;
				default:
					break;
				}
			}
		}

		return  convertView ;
	}

	/**
	 * Empties a slot and marks it disable, so its click handler still finds a valid state string
	 * if it is tapped.
	 */
	private void clearSlot(ImageView head, TextView name) {
		head.setBackgroundDrawable(null);
		head.setImageDrawable(null);
		head.setContentDescription("disable");
		name.setText("");
	}

	class ViewHolder {
		RelativeLayout bg;
		ImageView head1, head2, head3;
		TextView name1, name2, name3;
	}
}
