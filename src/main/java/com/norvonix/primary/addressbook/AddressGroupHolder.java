/*
 * Renders a GroupItem as a header node in a TreeNode tree. createNodeView inflates the header
 * layout, shows the team name and keeps the arrow view in a field. toggle later switches the arrow
 * icon to down when the node is active and to right when it is not.
 */
package com.norvonix.primary.addressbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norvonix.primary.R;
import com.norvonix.primary.model.group.GroupItem;
import com.unnamed.b.atv.model.TreeNode;

public class AddressGroupHolder extends TreeNode.BaseNodeViewHolder<GroupItem>{

    private PrintView arrowView;
    private TextView tvValue;

    public AddressGroupHolder(Context context){
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, GroupItem value) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);

        tvValue.setText(value.getTeamName());

        return view;
    }

    /**
     * This relies on arrowView, which createNodeView sets, so it can only run after the node view
     * has been created.
     */
    @Override
    public void toggle(boolean active) {
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
