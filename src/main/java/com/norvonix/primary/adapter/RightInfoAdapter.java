/*
 * Lists the features linked to VIP status. A fixed leading entry comes first, then one entry for
 * each server module that is both VIP and visible and whose identifier matches a known key. The
 * list is built once in the constructor from ComponentManager.getAllServerModules and never
 * rebuilt, so later module changes need a new adapter. Each row shows the icon, name and
 * description from its VIPListItem.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.model.VIPListItem;

import java.util.ArrayList;
import java.util.List;

public class RightInfoAdapter extends BaseAdapter {

    private Context context;
    private List<VIPListItem> items;

    public RightInfoAdapter(Context context) {
        this.context = context;
        init();
    }

    /**
     * Adds entries in the order the modules are returned, with no deduplication, so two qualifying
     * modules with the same identifier each add a row.
     */
    private void init() {
        ComponentManager componentManager = new ComponentManager(context);
        ArrayList<ComponentParent> componentParents = componentManager.getAllServerModules();
        items = new ArrayList<VIPListItem>();
        // This entry is added unconditionally, so the list holds at least one row even when no
        // module qualifies.
        items.add(new VIPListItem("", R.drawable.icon_vip, "会员", "会员特殊标记，会员标记老师可见"));
        for (ComponentParent parent : componentParents) {
            // A module that fails either flag is skipped before its identifier is examined.
            if (parent.isVip() && parent.isVisiable()) {
                // Switching on a null identifier throws a NullPointerException; an identifier that
                // matches no case adds nothing.
                switch (parent.getIdentify()) {
                    case "sClassSpace":
                        items.add(new VIPListItem("", R.drawable.zone, "班级空间", "班级空间,查看孩子的精彩瞬间和校园生活"));
                        break;
                    // The sClassScore and sYuanGaoFen cases add the same icon and text, so modules
                    // returning both show that entry twice.
                    case "sClassScore":
                        items.add(new VIPListItem("", R.drawable.achievement, "成绩", "孩子成绩实时记录，全面对比分析"));
                        break;
                    case "sYuanGaoFen":
                        items.add(new VIPListItem("", R.drawable.achievement, "成绩", "孩子成绩实时记录，全面对比分析"));
                        break;
                    case "sHomework":
                        items.add(new VIPListItem("", R.drawable.homework, "作业管理", "作业在线查看，方便检查作业完成情况"));
                        break;
                    case "sMyAttendance":
                        items.add(new VIPListItem("", R.drawable.my_attendance, "考勤记录", "学校考勤全知道,孩子安全有保障"));
                        break;
                    case "sAbsenceManage":
                        items.add(new VIPListItem("", R.drawable.leave_manage, "请假管理", "先进的请假管理系统，了解孩子请假情况"));
                        break;
                    case "sECard":
                        items.add(new VIPListItem("", R.drawable.icon_one_card, "一卡通", "提供消费明细查询等功能"));
                        break;
                    case "sRealtimeMsg":
                        items.add(new VIPListItem("", R.drawable.message, "消息", "云端留言，和老师即时沟通"));
                        break;
                    case "sContact":
                        items.add(new VIPListItem("", R.drawable.adress_list, "通讯录", "云端通讯录，短信电话一键触发"));
                        break;
                    case "sMasterNote":
                        items.add(new VIPListItem("", R.drawable.mail_box, "校长信箱", "直接给校长反应情况，第一时间解决问题"));
                        break;
                    case "sAnnounce":
                        items.add(new VIPListItem("", R.drawable.notice_school, "通知", "及时有效的接收学校通知、公告、动态等信息"));
                        break;
                    case "sStudentComment":
                        items.add(new VIPListItem("", R.drawable.comment, "学生点评", "随时查看老师评价，及时解决问题"));
                        break;
                    case "sCourse":
                        items.add(new VIPListItem("", R.drawable.course_list, "课程表", "课程表在线查询，关注孩子成长计划"));
                        break;
                    case "sOnlineVideo":
                        items.add(new VIPListItem("", R.drawable.online_video, "校园直播", "“透明办学”的展现，让您看得见，更放心"));
                        break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The item is read from items directly; positions come from getCount, so they stay within
        // range.
        VIPListItem vipListItem = items.get(position);
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.list_pay_right, null);
            viewHolder.img = (ImageView)view.findViewById(R.id.img_right_src);
            viewHolder.info = (TextView)view.findViewById(R.id.txt_right_info);
            viewHolder.name = (TextView)view.findViewById(R.id.txt_right_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        // All three fields are set on every bind, so a recycled row never shows stale text or a
        // stale icon.
        viewHolder.info.setText(vipListItem.getInfo());
        viewHolder.name.setText(vipListItem.getName());
        viewHolder.img.setImageResource(vipListItem.getImg());
        return view;
    }
    /**
     * Cached child views for one row, stored in the row's tag.
     */
    class ViewHolder {
        ImageView img;
        TextView info;
        TextView name;
    }
}
