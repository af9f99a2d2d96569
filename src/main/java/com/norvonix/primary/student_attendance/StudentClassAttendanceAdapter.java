/*
 * Shows the students of one list grouped by position, each group as a titled row holding a grid of
 * student cells. The constructor sorts the items into groups once. getView then fills each row
 * with the group's title and a fresh inner adapter over that group. The inner adapter loads a
 * student's headshot, name and optional time, and opens the attendance history page when the cell
 * is tapped. Students with state -1 go into a "未刷卡" group, which is shown only when it has
 * members.
 */
package com.norvonix.primary.student_attendance;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.attendance.AttendanceWebViewActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.view.CommonGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudentClassAttendanceAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * One entry per group, in the order the map in initList yields them. Every stored group holds
     * at least one item, which getView relies on.
     */
    private ArrayList<ArrayList<StudentAttendanceItem>> mList;

    public StudentClassAttendanceAdapter(@NonNull ArrayList<StudentAttendanceItem> list,
                                  @NonNull Context context) {
        mContext = context;
        initList(list);
    }

    /**
     * Example: items with positions A, A and B plus one item with state -1 give the groups "未刷卡"
     * [1 item], A [2] and B [1]. The row order follows HashMap iteration, so it is not the input
     * order and may change when keys change.
     */
    private void initList(ArrayList<StudentAttendanceItem> list) {
        mList = new ArrayList<>();
        HashMap<String, ArrayList<StudentAttendanceItem>> map = new HashMap<>();
        // The placeholder is only added for a non-empty input. For an empty list no groups are
        // built and getCount returns 0.
        if (!list.isEmpty()) {
            // 预置“未刷卡”分组，为空时不显示
            map.put("未刷卡", new ArrayList<>());
        }
        for (StudentAttendanceItem item : list) {
            // 状态为-1的学生归入“未刷卡”分组
            if (item.getState() == -1) {
                item.setPosition("未刷卡");
            }
            String position = item.getPosition();
            // Items with no position belong to no group and are not shown at all.
            if (position != null) {
                ArrayList<StudentAttendanceItem> temp;
                if (!map.containsKey(position)) {
                    temp = new ArrayList<>();
                    map.put(position, temp);
                } else {
                    temp = map.get(position);
                }
                temp.add(item);
            }
        }
        for (Map.Entry<String, ArrayList<StudentAttendanceItem>> entry : map.entrySet()) {
            // The preset group is skipped when no item had state -1. Every other group was created
            // only while adding an item, so it is never empty.
            if (entry.getKey().equals("未刷卡") && entry.getValue().isEmpty()) {
                continue;
            }
            mList.add(entry.getValue());
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ArrayList<StudentAttendanceItem> getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so every position reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_student_class_attendance, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArrayList<StudentAttendanceItem> item = getItem(position);
        // The title comes from the first member, which is safe because empty groups are never
        // stored in mList.
        holder.position.setText(item.get(0).getPosition());
        // A new inner adapter is made on every bind, so a recycled row never keeps the grid of the
        // group it showed before.
        holder.gridView.setAdapter(new StudentPositionAttendanceAdapter(mContext, item));

        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.position)
        TextView position;

        @BindView(R.id.gridView)
        CommonGridView gridView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Adapts one group's list to the grid. It uses the list passed in directly, so it sees the
     * same item objects the outer adapter grouped.
     */
    static class StudentPositionAttendanceAdapter extends BaseAdapter {

        private Context context;

        private ArrayList<StudentAttendanceItem> list;

        public StudentPositionAttendanceAdapter(Context context, ArrayList<StudentAttendanceItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public StudentAttendanceItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_student_position_attendance, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final StudentAttendanceItem item = getItem(position);
            GlideUtil.showImage(context, item.getHeadshot(), holder.imageHead);
            holder.textName.setText(item.getName());
            String time = item.getTime();
            // Rows are recycled, so visibility is set in both branches. Without the VISIBLE
            // branch, a row reused from a student with no time would keep the time hidden.
            if (TextUtils.isEmpty(time)) {
                holder.textTime.setVisibility(View.GONE);
            } else {
                holder.textTime.setVisibility(View.VISIBLE);
                holder.textTime.setText(Util.getAttendanceTime(time));
            }

            // A new listener is set on every bind, replacing the old one, so a recycled cell
            // always opens the student it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When Util.isFastDoubleClick reports a rapid repeat tap, the tap is ignored
                    // and no activity is started.
                    if (!Util.isFastDoubleClick()) {
                        Intent intent = new Intent(context, AttendanceWebViewActivity.class);
                        intent.putExtra("showhistroy", true);
                        // FLAG_ACTIVITY_SINGLE_TOP means that if the history page is already on
                        // top of the task, it is reused instead of stacked again.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        long user_id = item.getStudentId();
                        intent.putExtra("studentId", user_id);
                        intent.putExtra("title", "学生考勤");
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        static class Holder {

            @BindView(R.id.image_head)
            ImageView imageHead;

            @BindView(R.id.text_name)
            TextView textName;

            @BindView(R.id.text_time)
            TextView textTime;

            Holder(View view) {
                ButterKnife.bind(this, view);
            }

        }

    }
}
