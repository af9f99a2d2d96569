/*
 * Shows a dialog listing fixed strings, one row each. The constructor copies the array, and
 * onCreate inflates the layout, builds a MenuAdapter over that copy and attaches the item click
 * listener given to the constructor.
 */
package com.norvonix.primary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.ArrayList;

public class CustomListDialog extends AlertDialog {
	
	private Context context  = null;
	
	private ListView listView = null; 
	private MenuAdapter adapter = null;
	private AdapterView.OnItemClickListener listener = null;
	private ArrayList<String> itemList= null;
	
	/**
	 * array must be non-null, since addItems iterates it. Duplicates and null entries are kept.
	 */
	public CustomListDialog(Context context, AdapterView.OnItemClickListener listener, String[] array) {
		super(context);
		this.context = context;
		this.listener = listener;
		addItems(array);
	}
	
	private void addItems(String[] array) {
		itemList = new ArrayList<String>();
		for (String item : array) {
			itemList.add(item);
		}
	}

	protected CustomListDialog(Context context, int theme) {
        super(context, theme);
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the dialog dismisses it.
		setCanceledOnTouchOutside(true);
		
		setContentView(R.layout.list_dialog);

		listView = (ListView) findViewById(R.id.listdialog_item);
		adapter = new MenuAdapter (context, itemList);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
	}

	/**
	 * This works only after onCreate has created listView. Before that the call is dropped, and
	 * the listener field is not changed either.
	 */
	public void setListListener(AdapterView.OnItemClickListener listener) {
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}
	
	class MenuAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<String> list;
		/**
		 * A single holder field is reused across calls. getView reassigns it each time before use,
		 * so it is effectively local.
		 */
		private ViewHolder holder;

		public void setList(ArrayList<String> list) {
			this.list = list;
		}

		public MenuAdapter(Context mContext, ArrayList<String> list) {
			this.mContext = mContext;
			this.list = list;
		}
		
		public class ViewHolder {
			public TextView name;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View rView, ViewGroup parent) {
			final String item = (String) getItem(position);
			// A new row is inflated and given a holder only when there is no recycled view.
			// Otherwise the holder stored in the view's tag is reused.
			if (rView == null) {
				holder = new ViewHolder();
				rView = LayoutInflater.from(mContext).inflate(R.layout.pub_ustom_listdialog_item, parent, false);
				TextView mName = (TextView) rView.findViewById(R.id.textview_menu);
				holder.name = mName;
			
				holder.name.setText("");
			
				rView.setTag(holder);
			} else {
				holder = (ViewHolder) rView.getTag();
			}
		
			// A null entry shows as empty text, so a recycled row does not keep the previous
			// label.
			if (item == null) {
				holder.name.setText("");
			} else {
				holder.name.setText(item);	
			}
	
			return rView;
		}
	}
}
