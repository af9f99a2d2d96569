/*
 * Holds the loaded repair requests. requestData sends the GET query, and the caller passes the
 * JSON reply to parse, which adds each object under "target" as a RepairItem. After parsing, the
 * list is sorted by repairId from high to low. getMaxId therefore reads index 0 and getMinId reads
 * the last index, and both return 0 when the list is empty. parse also stores the highest repairId
 * in RedDataUtil under "REPAIR_MANAGE".
 */
package com.norvonix.primary.repair_manage.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairData implements Serializable {

    private ArrayList<RepairItem> list = new ArrayList<>();

    public void requestData(long accountId,long schoolId,int count,long sinceId,long maxId
            ,Context context,AsyncHttpClient client,MyJsonResponse response){
        String []key = {"accountId","schoolId","count","sinceId","maxId"};
        Object []value = {accountId,schoolId,count,sinceId,maxId};
        // The 5 is the number of key/value pairs, matched by index, so it changes whenever a pair
        // is added or removed.
        String params = Util.buildGetParams(5,key,value);
        client.get(context,Macro.getRepair+params,response);
    }


    public void parse(JSONObject js){
        JSONArray list  = js.optJSONArray("target");
        // A missing or empty "target" array adds nothing and leaves the list as it was. Entries
        // that are not JSON objects are skipped.
        if(list!=null&&list.length()>0){
            for (int i=0;i<list.length();i++){
                JSONObject item =list.optJSONObject(i);
                if(item!=null){
                    RepairItem repairItem = RepairItem.newItem(item);
                    this.list.add(repairItem);
                }
            }

        }

        // parse appends rather than replaces, so clear() must come first to replace the list.
        // Sorting after each append keeps the whole list descending. For example, held ids 7 and 5
        // plus a new 9 sort to 9, 7, 5, and 9 is stored.
        if(this.list.size()>0){
            Collections.sort(this.list);
            RedDataUtil.getInstance().put("REPAIR_MANAGE"
                    ,this.list.get(0).repairId);
            RedDataUtil.getInstance().commit();
        }
    }

    public void clear(){
        this.list.clear();
    }

    public ArrayList<RepairItem> getList() {
        return list;
    }

    public void setList(ArrayList<RepairItem> list) {
        this.list = list;
    }

    /**
     * Depends on the descending order set by parse. A list passed to setList is not re-sorted.
     */
    public long getMaxId(){
        long maxId = 0;
        if(!list.isEmpty()){
            maxId=list.get(0).repairId;
        }
        return maxId;
    }

    public long getMinId(){
        long minId = 0;
        if(!list.isEmpty()){
            minId=list.get(list.size()-1).repairId;
        }
        return minId;
    }
}
