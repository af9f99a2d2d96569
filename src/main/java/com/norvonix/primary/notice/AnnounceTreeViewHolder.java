/*
 * Builds each tree row, with arrow, checkbox and label, for a tree-view picker and keeps node
 * selection consistent. Tapping a leaf row toggles its selection; tapping an inner row expands or
 * collapses it; tapping the checkbox selects that node. In single-select mode, a new selection
 * first clears the whole tree. In multi-select with checkChildren, checkbox changes spread down to
 * all descendants and then up through the ancestors via refreshParent.
 */
package com.norvonix.primary.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norvonix.primary.R;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.group.GroupItem;
import com.unnamed.b.atv.model.TreeNode;

import java.util.List;

public class AnnounceTreeViewHolder extends TreeNode.BaseNodeViewHolder<Object> {
    protected TextView textView;
    protected PrintView arrowView;
    protected CheckBox checkBox;
    /**
     * When true and not single select, selection cascades to children and parents.
     */
    protected boolean checkChildren;
    protected boolean isSingleSelect;

    public AnnounceTreeViewHolder(Context context, boolean checkChildren, boolean isSingleSelect) {
        super(context);
        this.checkChildren = checkChildren;
        this.isSingleSelect = isSingleSelect;
    }

    @Override
    public View createNodeView(final TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_announce_select, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(node.isLeaf()){
                    boolean isSelect = !checkBox.isChecked();
                    // Clearing the tree before selecting leaves at most one node selected;
                    // unchecking clears nothing else.
                    if(isSingleSelect && isSelect){
                        getTreeView().deselectAll();
                    }
                    getTreeView().selectNode(node,isSelect);
                    // Row taps only select leaves, so only the ancestors need updating.
                    if(checkChildren && !isSingleSelect){
                        refreshParent(node,isSelect);
                    }
                }else{
                    getTreeView().toggleNode(node);
                }

            }
        });
        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        if(node.isLeaf()){
            arrowView.setVisibility(View.GONE);
        }else{
            arrowView.setVisibility(View.VISIBLE);
        }

        checkBox = (CheckBox) view.findViewById(R.id.item_announce_checkBox);
        // In single select, inner nodes lose their checkbox unless they hold a GroupItem, so only
        // leaves and groups can be picked.
        if(isSingleSelect && !node.isLeaf() && !(value instanceof GroupItem)){
            checkBox.setVisibility(View.GONE);
        }

        textView = (TextView) view.findViewById(R.id.item_announce_text);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = ((CheckBox)v).isChecked();
                if(isSingleSelect && isSelect){
                    getTreeView().deselectAll();
                }
                getTreeView().selectNode(node,isSelect);
                if(checkChildren && !isSingleSelect){
                    selectChildren(node,isSelect);
                    refreshParent(node,isSelect);
                }


            }
        });
        // The box reflects the node's state each time the row is built.
        checkBox.setChecked(node.isSelected());
        // The label depends on the value's type; other types keep the layout's own text.
        if(value instanceof ClassItem) {
            textView.setText(((ClassItem) value).class_name);
        }else if(value instanceof String){
            textView.setText((String)value);
        }else if(value instanceof GroupItem){
            textView.setText(((GroupItem) value).getTeamName());
        }
        return view;
    }
    /**
     * Depth-first walk that sets every descendant to the same state.
     */
    protected void selectChildren(TreeNode node,boolean isChecked){
        List<TreeNode> children = node.getChildren();
        for(TreeNode child : children){
            getTreeView().selectNode(child, isChecked);

            selectChildren(child, isChecked);
        }

    }

    /**
     * Unchecking clears each selected ancestor in turn. Checking selects the parent only once all
     * its children are selected: with children A and B where B is already selected, checking A
     * selects the parent and then tests the grandparent.
     */
    protected void refreshParent(TreeNode node,boolean isChecked){
        TreeNode parent = node.getParent();
        if(parent==null || parent.isRoot()){
            return;
        }
        if(!isChecked && parent.isSelected()){
            getTreeView().selectNode(parent,isChecked);

            refreshParent(parent, isChecked);
        }else if(isChecked && !parent.isSelected()){
            // isLast becomes true when any child is still unselected, and then the parent stays
            // unselected.
            boolean isLast = false;
            List<TreeNode> children = parent.getChildren();
            for(TreeNode child : children){
                if(!child.isSelected()){
                    isLast = true;
                    break;
                }
            }
            if(!isLast){
                getTreeView().selectNode(parent,isChecked);

                refreshParent(parent, isChecked);
            }else{
                return;
            }
        }

    }

    @Override
    public void toggle(boolean active) {
        // The arrow points down while the node is expanded and right while it is collapsed.
        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));

    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // Resyncs the box with the node's current selection.
        checkBox.setChecked(mNode.isSelected());
    }
}
