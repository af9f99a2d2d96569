/*
 * Drives a two-level list of online video items. Groups follow the order of the keys list, and
 * each group's children are the OlVideoItem list that the map holds for that key. Group rows show
 * the key, the child count and an arrow that reflects whether the group is expanded. Child rows
 * show cleaned-up config text and a shortened name. Their play and playback buttons send the row's
 * item to OnItemPlayListener, and the playback button's visibility depends on the app type and the
 * user's privileges.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.OlVideoItem;

import java.util.ArrayList;
import java.util.Map;

public class OlVideoExpandableAdapter implements ExpandableListAdapter {
	private Context context;
	private Map<String, ArrayList<OlVideoItem>> map;
	/**
	 * Every key in this list must exist in the map; a missing key makes map.get return null, and
	 * the child lookups then throw NullPointerException.
	 */
	private ArrayList<String> keys;
	private OnItemPlayListener mListener;
	
	public OlVideoExpandableAdapter(Context context,
			Map<String, ArrayList<OlVideoItem>> map, ArrayList<String> keys, OnItemPlayListener listener) {
		super();
		this.context = context;
		this.map = map;
		this.keys = keys;
		this.mListener = listener;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	
	}

	@Override
	public int getGroupCount() {
		return keys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With keys ["A","B"] and three items under "A", getChildrenCount(0) returns 3.
		return map.get(keys.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return map.get(keys.get(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return map.get(keys.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0, so the ids do not tell rows apart.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHouderByGroup groupHolder;
		if (convertView == null) {
			groupHolder = new ViewHouderByGroup();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expandable_group, null);
			groupHolder.tv = convertView.findViewById(R.id.item_expandable_group);
			groupHolder.count = convertView.findViewById(R.id.item_expandable_count);
			groupHolder.arrow = convertView.findViewById(R.id.item_expandable_arrow);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (ViewHouderByGroup) convertView.getTag();
		}
		groupHolder.tv.setText(keys.get(groupPosition));
		// The count label shows the size of the group's child list, computed again on each bind.
		groupHolder.count.setText(String.valueOf(getChildrenCount(groupPosition)));
		// The arrow points down while the group is expanded and right while it is collapsed.
		if (isExpanded) {
			groupHolder.arrow.setImageResource(R.drawable.ic_arrow_down);
		} else {
			groupHolder.arrow.setImageResource(R.drawable.ic_arrow_right);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int position, boolean isLastChild, View convertView, ViewGroup parent) {
		final OlVideoItem item = map.get(keys.get(groupPosition)).get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_onlinevideo, null);
			View mView = convertView.findViewById(R.id.olvideo_dynamic_item);
			holder = new ViewHolder();
			holder.btn_realPlay = mView.findViewById(R.id.olvideo_btn_realplay);
			holder.btn_playBack = mView.findViewById(R.id.olvideo_btn_playback);
			holder.config = mView.findViewById(R.id.olvideo_config);
			holder.videoName = mView.findViewById(R.id.olvideo_position_des);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item clears only the two text fields; button visibility and listeners are left as
		// they were.
		if(item == null){
			holder.config.setText("");
			holder.videoName.setText("");
		}else{
			String config = item.getConfig();
			String videoName = item.getVideoName();
			if(!Util.isEmptyText(config)){
				// The character class matches an ASCII comma, a pipe or a fullwidth comma, so
				// "a,b|c" becomes "a b c".
				config = config.replaceAll("[,|，]", " ");
				holder.config.setText(config);
			}else{
				holder.config.setText("");
			}
			// Names longer than 25 characters are cut to their first 25 plus "...", so a
			// 30-character name shows as 28 characters. A null name is passed through to setText
			// unchanged.
			if(videoName != null && videoName.length()>25) {
				holder.videoName.setText(videoName.substring(0, 25)+"...");
			}else{
				holder.videoName.setText(videoName);
			}
			
			// Playback shows only for items that support it. App type 3 always hides it, and app
			// type 2 shows it for the main class or when the "intercom_playback" privilege is "1".
			// Any other app type shows it.
			if(item.isPlayback()){
				int appType = UserDataManager.getInstance().getAppType();
				if(appType == 3){
					holder.btn_playBack.setVisibility(View.GONE);
				}else if(appType == 2){
					// The privilege lookup runs only when isMain is false, and in that case the
					// map must hold the key or the equals call fails.
					if(UserDataManager.getInstance().getClassiterm().isMain() || UserDataManager.getInstance().getPrivilegesMap().get("intercom_playback").equals("1")){
						holder.btn_playBack.setVisibility(View.VISIBLE);
					}else{
						holder.btn_playBack.setVisibility(View.GONE);
					}
				}else{
					holder.btn_playBack.setVisibility(View.VISIBLE);
				}
				
			}else{
				holder.btn_playBack.setVisibility(View.GONE);
			}
			// Both listeners capture this row's item. With no listener they are cleared, so a
			// recycled row does not keep the click handlers of its previous item.
			if(mListener != null){
				holder.btn_playBack.setOnClickListener(v -> {
						mListener.playBack(item);
				});
				
				holder.btn_realPlay.setOnClickListener(v -> {
						mListener.play(item);
				});
			}else{
				holder.btn_realPlay.setOnClickListener(null);
				holder.btn_playBack.setOnClickListener(null);
			}
			
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}
	class ViewHouderByGroup {
		TextView tv;
		TextView count;
		ImageView arrow;
	}
	
	class ViewHolder {
		public ImageView btn_realPlay;
		public ImageView btn_playBack;
		public TextView config;
		public TextView videoName;
	}

	/**
	 * playBack is called from the playback button and play from the real-play button, each with
	 * the item bound to that row.
	 */
	public interface OnItemPlayListener {
		void playBack(OlVideoItem item);
		void play(OlVideoItem item);
	}
}
