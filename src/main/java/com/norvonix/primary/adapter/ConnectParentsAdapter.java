/*
 * Shows a list of teacher records as contact rows, each with an avatar, name, phone number, id,
 * position text and an optional letter header. Each row also gets buttons for a phone call, a
 * direct call to a short number and a one-to-one chat. The list comes from UserDataManager's
 * guardian data at construction. getView binds each row from the item at its position, and each
 * click listener captures that row's data. setList only swaps the list reference, so the caller
 * must call notifyDataSetChanged for the list view to show the change.
 */
package com.norvonix.primary.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;
import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

public class ConnectParentsAdapter extends BaseAdapter {
    private List<TeacherItem> list;
	private Context context;
	private ViewHolder holder;
	int color = -1;
	
	public ConnectParentsAdapter(Context context) {
		this.context = context;
		// getCount and getItem read this list directly, so it must be non-null before the adapter
		// is attached to a list view.
		list = UserDataManager.getInstance().getGuardianListData();

	}
	
	public void setTxtColor(int color) {
		this.color = color;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TeacherItem item = (TeacherItem) getItem(position);
		// Rows are never recycled; a fresh view is inflated every time
		if (true) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
			holder = new ViewHolder();
			holder.head = convertView.findViewById(R.id.teacher_item_image);
			holder.name = convertView.findViewById(R.id.teacher_item_name);
			holder.header = convertView.findViewById(R.id.title_text);
			holder.phonebutton = convertView.findViewById(R.id.teacher_item_phonebutton);
			holder.messagebutton = convertView.findViewById(R.id.teacher_item_messagebutton);
			holder.phonebuttonShort = convertView.findViewById(R.id.teacher_item_phonebutton_short);
			holder.phoneNumber = convertView.findViewById(R.id.teacher_phone);
			holder.teacherid = convertView.findViewById(R.id.teacher_item_id);
			holder.bg = convertView.findViewById(R.id.layout_teacher);
			holder.teacher_position = convertView.findViewById(R.id.teacher_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null item only the name is cleared; no listeners, visibility or other text are set
		// on that row.
		if (item == null) {
			holder.name.setText("");
		} else {
			holder.phonebutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener captures the final item, so the number dialed is the one bound
					// at getView time.
					Util.callPhone(item.telephone, context);
				}
			});
			holder.messagebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chat target is read from the list at click time, not from the captured
					// item, so after setList the click uses whatever entry now sits at that
					// position. The chat title passed is the item's position field, not
					// teacher_name.
					String toChatUsername = list.get(position).getIm_id();
					String name = list.get(position).position;
					TIMConversationType type = TIMConversationType.C2C;
					ActivityChatConversation.navToChat(context, toChatUsername, type, name);
				}
			});
			String cornet = item.cornet;
			// The short-number button shows only when cornet is non-empty and is not the literal
			// text "null"; for example a cornet of "null" hides the button.
			if(!TextUtils.isEmpty(cornet) && !cornet.equals("null")){
				holder.phonebuttonShort.setVisibility(View.VISIBLE);
				holder.phonebuttonShort.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// From API 23 the CALL_PHONE permission is checked at runtime, and if it
						// is not granted the click does nothing. Below 23 the call starts
						// directly. FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
						// context is not an Activity.
						if(Build.VERSION.SDK_INT >= 23){
							if(context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}else{
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
						
					}
				});
			}else{
				holder.phonebuttonShort.setVisibility(View.GONE);
			}
			GlideUtil.showImage(context, item.picture_url, holder.head);
			holder.name.setText(item.teacher_name);
			// For app type 3 the phone number row is hidden; for every other type it shows
			// item.telephone.
			if(UserDataManager.getInstance().getAppType() == 3){
				holder.phoneNumber.setVisibility(View.GONE);
			}else{
				holder.phoneNumber.setVisibility(View.VISIBLE);
				holder.phoneNumber.setText(item.telephone);
			}
			holder.teacherid.setText(String.valueOf(item.teacher_id));
			// Course is appended after a space only when present and not "null": position "Head"
			// with course "Math" gives "Head Math", while course "null" gives "Head".
			if(!TextUtils.isEmpty(item.course) && !item.course.equals("null")){
				holder.teacher_position.setText(item.position + " " + item.course);
			}else{
				holder.teacher_position.setText(item.position);
			}
			
			// A header appears only on items whose firstLetter is non-null, which makes it a
			// section divider above that row.
			if(item.firstLetter != null){
				holder.header.setText(item.firstLetter);
				holder.header.setVisibility(View.VISIBLE);
			}else{
				holder.header.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	
	
	public void setList(ArrayList<TeacherItem> list) {
		this.list = list;
	}



	class ViewHolder {
		ImageView messagebutton;
		ImageView head;
		RelativeLayout bg;
		ImageView phonebutton;
		TextView name;
		TextView phoneNumber;
		TextView teacherid;
		ImageView phonebuttonShort;
		TextView teacher_position;
		TextView header;
	}

}
