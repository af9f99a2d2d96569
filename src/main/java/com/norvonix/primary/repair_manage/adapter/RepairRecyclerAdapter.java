/*
 * Shows each RepairItem in an item_repair row: topic, a state label from STATES, address, content,
 * and the name and time of the item's first operation. Rows cache their views in Holder, data
 * comes from the list kept by reference, and every bind sets a tap handler that opens
 * RepairDetailActivity for that item.
 */
package com.norvonix.primary.repair_manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.repair_manage.RepairDetailActivity;
import com.norvonix.primary.repair_manage.model.Operation;
import com.norvonix.primary.repair_manage.model.RepairItem;

import java.util.List;

/** Rows of repair requests (topic, state, place, text, who asked and when); a tap opens the request. */
public class RepairRecyclerAdapter extends RecyclerView.Adapter<RepairRecyclerAdapter.Holder> {
    /**
     * Indexed by RepairItem.repairState, so the label order must match the state codes 0 to 5.
     */
    static final String[] STATES = {"待审核", "已撤销", "维修中", "未通过", "待确认", "已完成"};
    private final Context context;
    private final List<RepairItem> list;

    public RepairRecyclerAdapter(Context context, List<RepairItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_repair, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // final so the click listener below can capture the item of this bind.
        final RepairItem item = list.get(position);
        // The first operation supplies the submitter; when getOperation(0) returns null the name
        // line is left empty.
        Operation created = item.getOperation(0);
        holder.topic.setText(item.topical);
        // A state outside 0 to 5 shows an empty label rather than throwing.
        holder.state.setText(item.repairState >= 0 && item.repairState < STATES.length ? STATES[item.repairState] : "");
        holder.location.setText(item.address);
        holder.content.setText(item.content);
        // Reads as name, two spaces, time, e.g. N  T.
        holder.name.setText(created == null ? "" : created.operatorName + "  " + created.optTime);
        // A new listener on each bind captures the current item, so a recycled row opens the
        // request it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairDetailActivity.start(context, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the five text views once per inflated row so binds do not search the tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView topic, state, location, content, name;

        Holder(View view) {
            super(view);
            topic = (TextView) view.findViewById(R.id.text_topic);
            state = (TextView) view.findViewById(R.id.text_state);
            location = (TextView) view.findViewById(R.id.text_location);
            content = (TextView) view.findViewById(R.id.text_content);
            name = (TextView) view.findViewById(R.id.text_name);
        }
    }
}
