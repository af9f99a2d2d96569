/*
 * Collects CookDetailItem records from a response whose code is 0, skipping repeats by message_id,
 * and keeps them sorted with the largest id first. After each such parse it stores the top id
 * under "SCHOOL_COOK" in RedDataUtil. getMaxId reads that stored id back, while getMinId scans the
 * loaded list.
 */
package com.norvonix.primary.cook;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.model.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CookListData  implements Serializable {

	public Page page = new Page();

	public ArrayList<CookDetailItem> list = new ArrayList<CookDetailItem>();

	public int getCount() {
		return list.size();
	}

	public void parseCookJsonObject(JSONObject jsonobject) {

		if (jsonobject == null)return;
		
		int          code = jsonobject.optInt("code");
		if(code ==0){
			JSONArray    jsnarray  = jsonobject.optJSONArray("target");
			if(jsnarray != null){
				int      len = jsnarray.length();
				if(len > 0){
					for(int  i =0 ;i < len;i++){
						JSONObject   temp = jsnarray.optJSONObject(i);
						if(temp  == null)continue;
						CookDetailItem    item  = new CookDetailItem();
						item.parseCookDayItemList(temp);
						addCookDetailItem(item);
					}
					// Sorting first makes index 0 the largest message_id of all loaded records,
					// including those from earlier calls; for ids 7, 9 and 8, the value 9 is
					// stored.
					Collections.sort(list);
					RedDataUtil.getInstance().put("SCHOOL_COOK",list.get(0).message_id);
					RedDataUtil.getInstance().commit();
				}	
			}
		}
	}

	public void addCookDetailItem(CookDetailItem item) {
		
		if(item == null)return;
		// contains relies on CookDetailItem.equals, so a later record with an id already present
		// is dropped and the first one is kept.
		if(!list.contains(item)){
			list.add(item);
		}
	}
	
	public   void clearData(){
		
		list.clear();
	}
	
	public  void       delCookDetailItem(long  messageid){
		
		CookDetailItem    item = null;
		// item is reset after each non-matching entry, so it is non-null after the loop only on a
		// match, and only the first record with that id is removed.
		for(int i = 0; i < list.size();i++){
			item = list.get(i);
			if(messageid == item.message_id){
				break;
			}
			item = null;
		}
		if(item!= null){
			list.remove(item);
		}
	}
	
	public CookDetailItem getItem(int position) {
		CookDetailItem item = null;
		if (position >= 0 && position <= list.size() - 1) {
			item = list.get(position);
		}
		return item;
	}

	public List<CookDetailItem> getListData() {
		return list != null ? list : new ArrayList<CookDetailItem>();

	}
	
	public void sort() {
		Collections.sort(list);
	}
	
	public  long       getMaxId(){
		
		// Returns 0 when no id has been stored yet.
		return RedDataUtil.getInstance().getLong("SCHOOL_COOK", 0);
	}

	public  long       getMinId(){
		
		// Starts from the first record so the scan needs no sentinel; ids 9, 7 and 8 give 7, and
		// an empty list gives 0.
		long   minid   = 0;
		if(!list.isEmpty())minid = list.get(0).message_id;
		for(CookDetailItem  item:list){
			if(minid > item.message_id){
				minid = item.message_id;
			}
		}
		return minid;
	}
}
