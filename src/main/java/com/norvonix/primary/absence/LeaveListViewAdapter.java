/*
 * Adapter for the absence list. It keeps its own row list, which initList refills from the shared
 * AbsenceListData according to the user's app type and the item type. getView inflates a row or
 * reuses one. For item type 3 it fills the row with the student's name, an avatar, a colored
 * absence-type label, a status line from the operation that matches the item's state, and a time
 * taken from operation type 0.
 */
package com.norvonix.primary.absence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.absence.model.AbsenceItem;
import com.norvonix.primary.absence.model.AbsenceListData;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.manager.UserDataManager;

import java.util.ArrayList;

/**
 * 请假列表适配器
 *
 */
public class LeaveListViewAdapter extends BaseAdapter {

    // 适配器的上下文
    private Context mContext;
    private int mType;
    private int mItemType;

    /**
     * Filled only by initList. getCount and getItem read this list, not the shared data, so
     * changes there appear only after initList runs.
     */
    ArrayList<AbsenceItem> mList;

    private AbsenceListData absenceListData;

    public LeaveListViewAdapter(Context context, int itemType, AbsenceListData absenceListData) {
        this.absenceListData = absenceListData;
        mContext = context;
        mItemType = itemType;
        // The app type is read once here, so a later change in the user manager does not reach
        // this adapter.
        mType = UserDataManager.getInstance().getAppType();
        mList = new ArrayList<AbsenceItem>();
    }

    /**
     * Clears, then copies. App type 3 takes every record, app types 1 and 2 take them only for
     * item type 3, and any other combination leaves the list empty.
     */
    public void initList() {
        ArrayList<AbsenceItem> temp = (ArrayList<AbsenceItem>) absenceListData.getListData();
        mList.clear();
        switch (mType) {
            case 1:
                if (mItemType == 3) {
                    mList.addAll(temp);
                } else if (mItemType == 2) {

                }
                break;
            case 2:
                if (mItemType == 3) {
                    mList.addAll(temp);
                } else if (mItemType == 2) {

                }
                break;
            case 3:
                mList.addAll(temp);
                break;
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_leave_listview, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.leave_item_image);
            holder.nametv = (TextView) convertView.findViewById(R.id.leave_item_tv_name);
            holder.typetv = (TextView) convertView.findViewById(R.id.leave_item_tv_type);
            holder.timetv = (TextView) convertView.findViewById(R.id.leave_item_tv_begin);
            holder.button = (TextView) convertView.findViewById(R.id.leave_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 根据请假类型，初始化item
        if (mItemType == 3) {
            String headUrl = "";
            // The status text is display-only; the button is disabled on every bind.
            holder.button.setEnabled(false);
            AbsenceItem stuItem = (AbsenceItem) getItem(position);

            String name = stuItem.studentName;
            holder.nametv.setText(name != null ? name : "");

            if (stuItem.headUrl == null) {
                headUrl = "";
            } else {
                headUrl = stuItem.headUrl;
            }

            GlideUtil.showImage(mContext, headUrl, holder.image);

            // 设置请假类型
            String absenceType = "";
            // Absence types 0, 1 and 2 each get a label and a color. Any other value leaves the
            // label empty and keeps whatever text color the reused row had.
            switch (stuItem.type) {
                case 0:
                    absenceType = "病假";
                    holder.typetv.setTextColor(mContext.getResources().getColor(R.color.leave_item_text_color3));
                    break;
                case 1:
                    absenceType = "事假";
                    holder.typetv.setTextColor(mContext.getResources().getColor(R.color.leave_item_text_color1));
                    break;
                case 2:
                    absenceType = "其他";
                    holder.typetv.setTextColor(mContext.getResources().getColor(R.color.leave_item_text_color2));
                    break;
            }
            holder.typetv.setText(absenceType);

            // 设置item信息
            holder.button.setText("");
            // The item's state is looked up as an operation type. The text is the relation name
            // followed by the operation name, colored by operation type: 1 or 4 confirm, 0 or 2
            // create, 3 refuse, 5 or 6 finish, and any other type the default text color.
            AbsenceItem.Operation operation = stuItem.getOperationByType(stuItem.state);
            if (operation != null) {
                String string = new String(operation.getRelationName() + operation.getOptName());
                int type = operation.getOptType();
                if (type == 1 || type == 4) {
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.leave_operation_confirm));
                } else if (type == 0 || type == 2) {
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.leave_operation_create));
                } else if (type == 3) {
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.leave_operation_refuse));
                } else if (type == 5 || type == 6) {
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.leave_operation_finish));
                } else {
                    holder.button.setTextColor(mContext.getResources().getColor(R.color.textcolor_default));
                }
                holder.button.setText(string);
            }
            // 设置时间
            operation = stuItem.getOperationByType(0);
            if (operation != null) {
                holder.timetv.setText(operation.getOptTime());
            } else {
                holder.timetv.setText(stuItem.beginTime);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView nametv;
        TextView typetv; // 请假类型
        TextView timetv; // 请假时间
        TextView button;
    }

}
