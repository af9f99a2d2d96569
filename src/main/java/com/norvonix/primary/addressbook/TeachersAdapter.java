/*
 * Feeds teacher rows into a ListView from a list that starts as UserDataManager's shared teacher
 * list and can be swapped by setList, as the search does. Each row shows a photo, name, phone, id
 * and position, with an optional letter header. It also has buttons to call the phone, open a
 * one-to-one chat, or dial the short number. The caller must call notifyDataSetChanged after
 * setList for the view to refresh.
 */
package com.norvonix.primary.addressbook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

public class TeachersAdapter extends BaseAdapter {

	private Context context;
	/**
	 * getCount and getItem read this list, so it must not be null; setList replaces it without
	 * copying.
	 */
	private List<TeacherItem> list;
	private TeachersAdapter.ViewHolder holder;
	/**
	 * Applied to the name text of each row when it is inflated; white unless setTxtColor is called
	 * first.
	 */
	int color = Color.WHITE;

	public TeachersAdapter(Context mContext, int role) {
		this.context = mContext;
		list = UserDataManager.getInstance().getTeacherListData();
	}

	public void setTxtColor(int color) {
		this.color = color;
	}

	public void setList(ArrayList<TeacherItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift whenever the list is filtered.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TeacherItem item = (TeacherItem) getItem(position);
		// a new row view is inflated every time, recycled views are not reused
		convertView = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_teacher, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.teacher_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.teacher_item_name);
			holder.name.setTextColor(color);
			holder.header = (TextView) convertView.findViewById(R.id.title_text);
			holder.phonebutton = (ImageView) convertView
					.findViewById(R.id.teacher_item_phonebutton);
			holder.messagebutton = (ImageView) convertView
					.findViewById(R.id.teacher_item_messagebutton);
			holder.phonebuttonShort = (ImageView) convertView
					.findViewById(R.id.teacher_item_phonebutton_short);
			holder.phoneNumber = (TextView) convertView
					.findViewById(R.id.teacher_phone);
			holder.teacherid = (TextView) convertView
					.findViewById(R.id.teacher_item_id);
			holder.bg = (RelativeLayout) convertView
					.findViewById(R.id.layout_teacher);
			holder.teacher_position = (TextView) convertView
					.findViewById(R.id.teacher_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item gets only a blank name; its other views keep the layout defaults.
		if (item == null) {
			holder.name.setText("");
		} else {

			holder.phonebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.callPhone(item.telephone, context);
				}
			});

			holder.messagebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is read at click time by position, and the chat opens as C2C with
					// the teacher's name as its title.
					String im_id = list.get(position).getIm_id();
					String teacher_name = list.get(position).teacher_name;
					ActivityChatConversation
							.navToChat(
									context,
									im_id,
									TIMConversationType.C2C,
									teacher_name);
				}
			});

			final String cornet = item.cornet;
			// The short-number button appears only when cornet is non-empty and not the text
			// "null".
			if(!TextUtils.isEmpty(cornet) && !cornet.equals("null")){
				holder.phonebuttonShort.setVisibility(View.VISIBLE);
				holder.phonebuttonShort.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// From API 23, CALL_PHONE is checked at runtime and the click does nothing
						// if it is denied; older versions grant it at install.
						if(Build.VERSION.SDK_INT >= 23){
							int result = context.checkSelfPermission(Manifest.permission.CALL_PHONE);
							if(result == PackageManager.PERMISSION_GRANTED){
								Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
								// NEW_TASK lets the call start even when context is not an
								// Activity.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}
						}else{
							Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
					}
				});
			}else{
				holder.phonebuttonShort.setVisibility(View.GONE);
			}

			GlideUtil.showImage(context, item.picture_url, holder.head);
			holder.name.setText(item.teacher_name);
			holder.phoneNumber.setText(item.telephone);
			holder.teacherid.setText(String.valueOf(item.teacher_id));
			// Position alone when course is empty or "null"; otherwise both are joined with a
			// space, e.g. position "Head" and course "Math" give "Head Math".
			if (TextUtils.isEmpty(item.course) || item.course.equals("null")) {
				holder.teacher_position.setText(item.position);
			} else {
				holder.teacher_position.setText(item.position + " "
						+ item.course);
			}
			String tag = item.firstLetter;
			// Only items carrying a firstLetter, such as section starts, show the letter header.
			if (tag != null) {
				holder.header.setText(tag);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				holder.header.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's view lookups, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView head;
		TextView name;
		TextView header;
		ImageView phonebutton;
		ImageView messagebutton;
		TextView phoneNumber;
		TextView teacherid;
		RelativeLayout bg;
		TextView teacher_position;
		ImageView phonebuttonShort;
	}

}
