/*
 * Adapts a CookDetailItem's day list for a list view. Each row shows the day as a title and, under
 * it, one inflated item_cookdetail view per sub-item, filled from the sub-item's desc and value.
 * Count and items are read live from the CookDetailItem, so setCookDetailItem swaps the source,
 * but nothing here calls notifyDataSetChanged.
 */
package com.norvonix.primary.cook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.primary.R;

import java.util.List;

public class CookHeadAdapter extends BaseAdapter{

	
	private Context     context;
	private CookDetailItem   item;
	
	/**
	 * Shared across getView calls, so after each call it refers only to the most recently built
	 * row.
	 */
	private    ViewHolder    holder  ;
	public    CookHeadAdapter(Context  context,CookDetailItem  item){
		
		this.context = context ;
		this.item   =  item ;
	}
	
	public   void setCookDetailItem (CookDetailItem  item){
		
		this.item   =  item ;
	}

	@Override
	public int getCount() {
		// The detail item must be non-null before the list asks for a count.
		return item.getCookDayItemCount();
	}

	@Override
	public Object getItem(int position) {
		return item.getCookDayItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CookDayItem    cookdayitem =(CookDayItem) getItem(position);
		
		// each row holds its own set of detail views, so rows are never recycled
		convertView = null;
			
		// Because convertView was cleared just above, this branch runs on every call and each row
		// is inflated fresh.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.item_cook, null);
			
			LinearLayout     linerLayout  = (LinearLayout) convertView.findViewById(R.id.layout_cookdetail);

			holder = new ViewHolder();
			
			holder.leftTitle  = (TextView) linerLayout.findViewById(R.id.cook_detail_itemtitle);
			List<CookSubItem>   subItems =  cookdayitem.getList();
			// Since the row was newly inflated, the detail views start from an empty layout, so
			// sub-items are not appended twice; for a day with 3 sub-items, 3 detail views are
			// added in list order.
			for(int  i =0 ;i < subItems.size();i++){
				CookSubItem   subitem =  subItems.get(i);
				LinearLayout   detailLayout  =   (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_cookdetail, null);
				TextView   texttitle  =  (TextView) detailLayout.findViewById(R.id.cook_itle);
				texttitle.setText(subitem.desc);
				TextView   textcontent =  (TextView) detailLayout.findViewById(R.id.cook_content);
				textcontent.setText(subitem.value);
				linerLayout.addView(detailLayout);
			}
			
			holder.layout= linerLayout;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if (cookdayitem == null) {
			holder.leftTitle.setText("");
		} else {
			holder.leftTitle.setText(cookdayitem.getDay());
		}
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView leftTitle;
		LinearLayout layout;
	}
	
}
