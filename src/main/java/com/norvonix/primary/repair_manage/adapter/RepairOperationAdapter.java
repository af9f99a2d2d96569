/*
 * Renders each Operation as one padded TextView line: time, operator, an action label chosen by
 * optType, and the reason when there is one.
 */
package com.norvonix.primary.repair_manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.primary.common.adapter.BaseAdapter;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.repair_manage.model.Operation;

import java.util.List;

/** The history of a repair request: who did what, when, and why for a refusal. */
public class RepairOperationAdapter extends BaseAdapter<Operation> {
    /**
     * Indexed by Operation.optType, so the label order must match the type codes 0 to 5.
     */
    static final String[] ACTIONS = {"提交报修", "撤销", "通过", "不通过", "维修完成", "确认完成"};

    public RepairOperationAdapter(List<Operation> objects, Context context) {
        super(objects, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            int pad = Util.dp2px(context, 8);
            text.setPadding(pad, pad, pad, pad);
        }
        Operation o = getItem(position);
        // A code outside 0 to 5, e.g. -1 or 6, gives an empty label instead of an exception.
        String action = o.optType >= 0 && o.optType < ACTIONS.length ? ACTIONS[o.optType] : "";
        // With time T, operator N, optType 3 and reason R this reads "T  N 不通过：R"; an empty or
        // null reason leaves off the colon and text.
        text.setText(o.optTime + "  " + o.operatorName + " " + action + (TextUtils.isEmpty(o.reason) ? "" : "：" + o.reason));
        return text;
    }
}
