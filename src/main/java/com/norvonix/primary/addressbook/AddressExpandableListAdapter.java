/*
 * Feeds an ExpandableListView with an address book. Each GroupItem in the supplied list becomes a
 * header row showing its team name and an arrow, and each of its members becomes a child row.
 * Child rows reuse recycled views through a Holder kept in the view tag, and every call rebinds
 * them: the avatar through GlideUtil, the name and phone, the teacher position and course, and
 * three buttons. One button opens a C2C chat, one places a call through Util, and one dials the
 * short number directly. Which phone text appears depends on the app type read from
 * UserDataManager.
 */
package com.norvonix.primary.addressbook;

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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.group.GroupItem;
import com.tencent.TIMConversationType;

import java.util.ArrayList;

public class AddressExpandableListAdapter extends BaseExpandableListAdapter  {

    /**
     * This is the same list object the caller passed in, not a copy. Every position argument is an
     * index straight into it and into each group's member list, so changes the caller makes show
     * up on the next adapter call.
     */
    ArrayList<GroupItem> allGroup;
    Context context;

    public AddressExpandableListAdapter(ArrayList<GroupItem> allGroup, Context context){
        this.allGroup = allGroup;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return allGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its member list. For example, a group with 3
        // members yields child positions 0 to 2.
        return allGroup == null ? 0 : allGroup.get(groupPosition).getMembers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return allGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return allGroup.get(groupPosition).getMembers().get(childPosition);
    }

    /**
     * Ids are just positions. Because hasStableIds returns false, the list does not rely on them
     * staying the same across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and convertView is ignored, so the arrow shown
        // always matches the isExpanded value passed in.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);

        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        PrintView arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        tvValue.setText(allGroup.get(groupPosition).getTeamName());
        // The arrow icon points down when the group is expanded and right when it is collapsed.
        arrowView.setIconText(context.getResources().getString(isExpanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled row carries its Holder in the tag, so the findViewById lookups run only when
        // a row is first inflated.
        if (convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.item_image_head);
            holder.name = (TextView) convertView.findViewById(R.id.item_tv_name);
            holder.position = (TextView) convertView.findViewById(R.id.item_tv_position);
            holder.phone = (TextView) convertView.findViewById(R.id.item_tv_phone);
            holder.btnMsg = (ImageView) convertView.findViewById(R.id.item_btn_message);
            holder.btnPhone = (ImageView) convertView.findViewById(R.id.item_btn_phone);
            holder.btnPhoneShort = (ImageView) convertView.findViewById(R.id.item_btn_phone_short);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.text_phone);

            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }

        // Every field below is rebound on each call, because a recycled row may still show the
        // previous member's data.
        GlideUtil.showImage(context, allGroup.get(groupPosition).getMembers().get(childPosition).getPicUrl(), holder.head);
        holder.name.setText(allGroup.get(groupPosition).getMembers().get(childPosition).getName());
        holder.phone.setText(allGroup.get(groupPosition).getMembers().get(childPosition).getPhone());
        // Only teacher entries show a position line. For example, position "X" with course "Y"
        // shows "X Y", while a null or empty course shows just "X".
        if (allGroup.get(groupPosition).getMembers().get(childPosition) instanceof TeacherAddressItem) {
            holder.position.setVisibility(View.VISIBLE);
            String course = ((TeacherAddressItem) allGroup.get(groupPosition).getMembers().get(childPosition)).getCourse();
            String pos = ((TeacherAddressItem) allGroup.get(groupPosition).getMembers().get(childPosition)).getPosition();
            if (!TextUtils.isEmpty(course)) {
                holder.position.setText(pos + " " + course);
            } else {
                holder.position.setText(pos);
            }
        } else {
            holder.position.setVisibility(View.GONE);
        }
        // Each listener captures the positions of this call and replaces the one set on the
        // previous bind. A recycled row therefore opens the chat of the member it now shows.
        holder.btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identify = allGroup.get(groupPosition).getMembers().get(childPosition).getIm_id();
                String name = allGroup.get(groupPosition).getMembers().get(childPosition).getName();
                TIMConversationType type = TIMConversationType.C2C;
                ActivityChatConversation.navToChat(context, identify, type, name);
            }
        });

        holder.btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.callPhone(allGroup.get(groupPosition).getMembers().get(childPosition).getPhone(), context);
            }
        });

        // The short-number button is hidden when the cornet is null or empty. Otherwise its click
        // dials the cornet directly with ACTION_CALL instead of going through Util.
        final String cornet = allGroup.get(groupPosition).getMembers().get(childPosition).getCornet();
        if (TextUtils.isEmpty(cornet)) {
            holder.btnPhoneShort.setVisibility(View.GONE);
        } else {
            holder.btnPhoneShort.setVisibility(View.VISIBLE);
            holder.btnPhoneShort.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From API 23 the call starts only if CALL_PHONE is already granted; if it is
                    // not, the click does nothing and no permission is requested here. Below API
                    // 23 there is no runtime check.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
                            // NEW_TASK is set because context is not known to be an Activity, and
                            // startActivity from a non-Activity context needs this flag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
        }

        holder.phoneNumber.setVisibility(View.VISIBLE);
        // App type 1 shows the phone for every member. Type 2 casts each member to
        // TeacherAddressItem and shows an empty number when the position contains the given
        // literal. Any other type hides the field.
        if (UserDataManager.getInstance().getAppType() == 1) {
            holder.phoneNumber.setText(allGroup.get(groupPosition).getMembers().get(childPosition).getPhone());
        } else if (UserDataManager.getInstance().getAppType() == 2){
            if (((TeacherAddressItem) allGroup.get(groupPosition).getMembers().get(childPosition)).getPosition().contains("校长")) {
                holder.phoneNumber.setText("");
            } else {
                holder.phoneNumber.setText(allGroup.get(groupPosition).getMembers().get(childPosition).getPhone());
            }
        } else {
            holder.phoneNumber.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches one child row's views. getChildView stores it as that row's tag.
     */
    class Holder{

        private ImageView head;
        private ImageView btnMsg;
        private TextView name;
        private TextView position;
        private TextView phone;
        private ImageView btnPhone;
        private ImageView btnPhoneShort;
        private TextView phoneNumber;

    }
}
