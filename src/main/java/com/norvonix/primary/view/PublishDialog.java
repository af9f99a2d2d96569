/*
 * Shows a list of publish entries as a grid in a dialog pinned to the bottom of the screen. The
 * adapter indexes into the list it was given for count, items and click lookup, so a grid position
 * equals a list index. A tap closes the dialog first, then hands the position and entry to the
 * listener, if one was set.
 */
package com.norvonix.primary.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.ArrayList;

/** Bottom sheet of publish entries (icon over name); a tap closes it and reports the entry. */
public class PublishDialog extends Dialog {
    /**
     * Kept as the same list object the caller passed, with no copy made in this class.
     */
    private final ArrayList<PublishButtonEntity> entities;
    private OnItemClickListener listener;

    public static class PublishButtonEntity {
        public String name;
        public String identify;
        public int imageId;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, PublishButtonEntity entity);
    }

    public PublishDialog(Context context, ArrayList<PublishButtonEntity> entities) {
        super(context, R.style.Theme_dialog);
        this.entities = entities;
        setContentView(R.layout.dialog_publish);
        setCanceledOnTouchOutside(true);
        // Bottom gravity plus a full-width, wrap-content window make the dialog a sheet along the
        // bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GridView grid = (GridView) findViewById(R.id.publish_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PublishDialog.this.entities.size();
            }

            @Override
            public PublishButtonEntity getItem(int position) {
                return PublishDialog.this.entities.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused with a cast, which holds because this adapter only
                // ever creates TextViews.
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                // These padding values are raw pixels, not dp.
                view.setPadding(0, 24, 0, 24);
                view.setText(getItem(position).name);
                // The icon sits above the name as the top compound drawable, and an imageId of 0
                // draws none.
                view.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).imageId, 0, 0);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes even when no listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position, PublishDialog.this.entities.get(position));
                }
            }
        });
    }

    /**
     * The click handler reads this field at tap time, so a listener set after construction still
     * works.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
