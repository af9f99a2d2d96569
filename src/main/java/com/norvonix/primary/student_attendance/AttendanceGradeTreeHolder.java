/*
 * Draws one grade header of the attendance tree from layout_selectable_header: the grade name and
 * an arrow icon. The tree calls createNodeView once to build the row and later calls toggle when
 * the node opens or closes.
 */
package com.norvonix.primary.student_attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norvonix.primary.R;
import com.unnamed.b.atv.model.TreeNode;

/** A grade row of the school attendance tree: its name and an arrow that follows the open state. */
public class AttendanceGradeTreeHolder extends TreeNode.BaseNodeViewHolder<String> {
    private PrintView arrowView;

    public AttendanceGradeTreeHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, String value) {
        // Inflated without a parent so the tree view can attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selectable_header, null, false);
        ((TextView) view.findViewById(R.id.node_value)).setText(value);
        // Kept so toggle can change the icon later; createNodeView must run before toggle, as only
        // this sets arrowView.
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        // Draws the arrow for the node's current state, so a node built already open shows the
        // down arrow.
        toggle(node.isExpanded());
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // true shows the down arrow and false the right arrow, both taken as icon text from string
        // resources.
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }
}
