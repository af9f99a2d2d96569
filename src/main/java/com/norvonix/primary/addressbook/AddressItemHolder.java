/*
 * Builds the tree node view for one AddressItem and mirrors the child row of the expandable
 * adapter. createNodeView inflates the item layout, stores its widgets in fields and binds them
 * from the given value. It shows the avatar through GlideUtil, the name and phone, and a position
 * line for teachers. It also wires a chat button that opens a C2C conversation, a phone button
 * handled by Util, and a short-number button that dials directly. The visible phone text depends
 * on the app type read from UserDataManager.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.tencent.TIMConversationType;
import com.unnamed.b.atv.model.TreeNode;

public class AddressItemHolder extends TreeNode.BaseNodeViewHolder<AddressItem>{

    /**
     * These widgets are set and bound only inside createNodeView, so each holder shows the single
     * value it was created with.
     */
    private ImageView head;
    private ImageView btnMsg;
    private TextView name;
    private TextView position;
    private TextView phone;
    private ImageView btnPhone;
    private ImageView btnPhoneShort;
    private TextView phoneNumber;

    public AddressItemHolder(Context context){
        super(context);
    }

    /**
     * The value parameter is final so that the click listeners below can capture it.
     */
    @Override
    public View createNodeView(TreeNode node, final AddressItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_address_item, null);

        head = (ImageView) view.findViewById(R.id.item_image_head);
        name = (TextView) view.findViewById(R.id.item_tv_name);
        position = (TextView) view.findViewById(R.id.item_tv_position);
        phone = (TextView) view.findViewById(R.id.item_tv_phone);
        btnMsg = (ImageView) view.findViewById(R.id.item_btn_message);
        btnPhone = (ImageView) view.findViewById(R.id.item_btn_phone);
        btnPhoneShort = (ImageView) view.findViewById(R.id.item_btn_phone_short);
        phoneNumber = (TextView) view.findViewById(R.id.text_phone);

        GlideUtil.showImage(context, value.getPicUrl(), head);
        name.setText(value.getName());
        phone.setText(value.getPhone());
        // The position text is pos and course joined by a space when course is non-empty. For
        // example, pos "A" with course "B" gives "A B". Entries that are not teachers hide this
        // line.
        if (value instanceof TeacherAddressItem) {
            position.setVisibility(View.VISIBLE);
            String course = ((TeacherAddressItem) value).getCourse();
            String pos = ((TeacherAddressItem) value).getPosition();
            if (!TextUtils.isEmpty(course)) {
                position.setText(pos + " " + course);
            } else {
                position.setText(pos);
            }
        } else {
            position.setVisibility(View.GONE);
        }
        // Opens a one-to-one (C2C) conversation keyed by the entry's IM id, with its name passed
        // along.
        btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String identify = value.getIm_id();
                String name = value.getName();
                TIMConversationType type = TIMConversationType.C2C;
                ActivityChatConversation.navToChat(context, identify, type, name);
            }
        });

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.callPhone(value.getPhone(), context);
            }
        });

        // When there is no cornet, the button is hidden and no listener is attached to it.
        final String cornet = value.getCornet();
        if (TextUtils.isEmpty(cornet)) {
            btnPhoneShort.setVisibility(View.GONE);
        } else {
            btnPhoneShort.setVisibility(View.VISIBLE);
            btnPhoneShort.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On API 23 and above the call goes ahead only when CALL_PHONE is already
                    // granted. If it is not granted, the tap silently does nothing.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cornet));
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

        phoneNumber.setVisibility(View.VISIBLE);
        // App type 1 shows the phone for every entry. Type 2 casts the value to TeacherAddressItem
        // and shows an empty number when its position contains the given literal. Any other type
        // hides the field.
        if (UserDataManager.getInstance().getAppType() == 1) {
            phoneNumber.setText(value.getPhone());
        } else if (UserDataManager.getInstance().getAppType() == 2){
            if (((TeacherAddressItem) value).getPosition().contains("校长")) {
                phoneNumber.setText("");
            } else {
                phoneNumber.setText(value.getPhone());
            }
        } else {
            phoneNumber.setVisibility(View.GONE);
        }

        return view;
    }
}
