/*
 * Holds the advertisement entries parsed from a server reply and exposes their image addresses and
 * links as parallel lists in parsing order.
 */
package com.norvonix.primary.school;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseData implements Serializable {
	private ArrayList<AdvertiseItem>list=new ArrayList<AdvertiseItem>();
	
	/**
	 * Appends and never clears, so parsing twice duplicates entries. It parses only when code is
	 * 0, which optInt also returns when the key is absent; a null json, a missing target array or
	 * a non-object element is skipped.
	 */
	public void  parseAdvertiseData(JSONObject json){
		if(json!=null){
			int code=json.optInt("code");
			if(code==0){
				JSONArray target=json.optJSONArray("target");
				if(target!=null){
					int iLen=target.length();
					for(int i=0;i<iLen;i++){
						JSONObject temp=target.optJSONObject(i);
						if(temp!=null){
							AdvertiseItem item=new AdvertiseItem();
							item.parseAdvertiseItem(temp);
							list.add(item);
						}
					}
				}
			}
		}
	}
	/**
	 * Returns the live list, so changes made by the caller affect this object.
	 */
	public ArrayList<AdvertiseItem> getAdvertiseList(){
		return list;
	}
	
	
	/**
	 * Index i here matches index i of getLinks, since both walk list in the same order.
	 */
	public ArrayList<String> getImageUrls(){
		ArrayList<String> images=new ArrayList<String>();
		for(AdvertiseItem item:list){
			images.add(item.pic);
		}
		return images;
	}
	
	public ArrayList<String> getLinks(){
		ArrayList<String> links=new ArrayList<String>();
		for(AdvertiseItem item:list){
			links.add(item.link);
		}
		return links;
	}
	
	public int getCount(){
		return list.size();
	}
	
	
}
