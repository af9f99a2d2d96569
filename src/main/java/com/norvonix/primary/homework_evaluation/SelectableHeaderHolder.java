/*
 * Draws one node of the category tree with a label, an expand arrow and a checkbox, and mirrors
 * the checkbox into an id list shared with other holders. Tapping the row flips selection on a
 * leaf and expands or collapses a branch. A checkbox change marks the node selected and adds or
 * removes its category id, except for direct children of root. The tree view calls toggle and
 * toggleSelectionMode to keep the arrow and the checkbox current.
 */
package com.norvonix.primary.homework_evaluation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;
import com.norvonix.primary.R;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

public class SelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<HomeworkCategory> {

	private TextView tvValue;
	private PrintView arrowView;
	private CheckBox nodeSelector;
    private ArrayList<Integer> list;

	public SelectableHeaderHolder(Context context, ArrayList<Integer> list) {
		super(context);
        this.list = list;
	}

	@Override
	public View createNodeView(final TreeNode node, final HomeworkCategory value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.layout_selectable_header, null, false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (node.isLeaf()) {
					boolean selected = node.isSelected();
					getTreeView().selectNode(node, !selected);
				} else {
					getTreeView().toggleNode(node);
				}
			}
		});

		tvValue = (TextView) view.findViewById(R.id.node_value);

		arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
		if (node.isLeaf()) {
			arrowView.setVisibility(View.GONE);
		}

		nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);
        if (value == null) {
            tvValue.setText("类型选择");
        } else {
            tvValue.setText(value.getName());
        }

		if (node.isSelectable()) {
			nodeSelector.setVisibility(View.VISIBLE);
		} else {
			nodeSelector.setVisibility(View.GONE);
		}
		nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				node.setSelected(isChecked);

                // Direct children of root are skipped, so the header node, whose value is null,
                // never has getId called.
                if (! node.getParent().isRoot()) {
                    int id = value.getId();
                if (isChecked) {
                    // The contains check keeps each id in the list only once.
                    if (! list.contains(id)) {
                        list.add(id);
                    }
                } else {
                    // Boxing makes remove(Object) drop the value rather than an index. With [7, 2]
                    // and id 2, remove(2) as an int would target index 2 and fail; as an Integer
                    // it removes the 2.
                    list.remove(Integer.valueOf(id));
                }
                }
            }
		});
		// The listener is already set, so checking a preselected node here runs it and adds the id
		// again; the contains check keeps the list from gaining a duplicate.
		nodeSelector.setChecked(node.isSelected());
		return view;
    }

	@Override
	public void toggle(boolean active) {
		// Chooses the down arrow when the node is expanded and the right arrow when it is
		// collapsed.
		arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
	}

	@Override
	public void toggleSelectionMode(boolean editModeEnabled) {
		nodeSelector.setChecked(mNode.isSelected());
	}
}
