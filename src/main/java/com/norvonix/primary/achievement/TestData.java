/*
 * Collects TestItem records parsed from a JSON response and answers count, index lookup and the
 * largest and smallest businessId among them. parseTestJsonObject appends to the shared list
 * without clearing it, so a caller that reloads must call clearTest first or old items stay.
 */
package com.norvonix.primary.achievement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestData{
	private List<TestItem> testData = new ArrayList<TestItem>();

	public int getTestDataCount() {
		return testData.size();
	}

	public void addTestItem(TestItem item) {
		testData.add(item);
	}

	public TestItem getTestItem(int position) {
		return testData.get(position);
	}
	
	/**
	 * Returns 0 for an empty list; otherwise it starts from the first item, so ids -5 and -3 give
	 * -3 rather than 0.
	 */
	public Long getMaxCacheTest(){
		long businessId = 0;
		if(!testData.isEmpty()){
			businessId = testData.get(0).businessId ;
		}
		for (TestItem testItem : testData) {
			if(businessId < testItem.businessId){
				businessId = testItem.businessId;
			}
		}
		return businessId;
	}
	
	/**
	 * Same seeding as the maximum: ids 7 and 9 give 7, while an empty list gives 0.
	 */
	public Long getMinCacheTest(){
		long businessId = 0;
		if(!testData.isEmpty()){
			businessId = testData.get(0).businessId ;
		}
		for (TestItem testItem : testData) {
			if(businessId > testItem.businessId){
				businessId = testItem.businessId;
			}
		}
		return businessId;
	}
	
	public void clearTest(){
		testData.clear();
	}
	
	public void parseTestJsonObject(JSONObject json ){
		if(json!=null){
			// optInt yields 0 when "code" is absent, so a reply without a code is parsed as a
			// success.
			int code = json.optInt("code");
			if(code==0){
				JSONArray array = json.optJSONArray("target");
				if(array!=null){
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject temp = array.optJSONObject(i);
						if(temp!=null){
								TestItem item = new TestItem();
								item.businessId = temp.optLong("exam_id");
								item.time = temp.optString("publish_time");
								item.testName = temp.optString("exam_name");
								item.publisher = temp.optString("publish_name");
								testData.add(item);
						}
					}
				}
			}
		}
	}
	
}
