/*
 * Tracks red-dot badge state per business key. requestRedDot reads the last seen id for each key
 * from local storage through getHashMap and wraps them with MapToArray. It then posts them through
 * redpointHttp with an account type and target id chosen by app type. analysis reads a reply's
 * target array into the key-to-update map, and for the absence key it also keeps the reply's
 * max_id, which getUSER_ABSENCE returns.
 */
package com.norvonix.primary.redpoint;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedData {
    /**
     * Maps each business key to its update flag. analysis adds or overwrites entries and never
     * removes any.
     */
    private HashMap<String,Boolean> redpoint=new HashMap<String,Boolean>();//所有未刷新的项目
    private long USER_ABSENCE=0;//请假消息
    public RedData(){}
    public HashMap<String,Boolean> getRedpoint() {
        return redpoint;
    }

    public void setRedpoint(HashMap<String,Boolean> redpoint) {
        this.redpoint = redpoint;
    }

    public long getUSER_ABSENCE() {
        return USER_ABSENCE;
    }


    //解析
    public void analysis(JSONObject response)
    {
        // A reply without a target array leaves the map and USER_ABSENCE unchanged.
        JSONArray array=response.optJSONArray("target");
        if(array!=null)
        {
            // One try wraps the whole loop. An entry missing business_key or update ends parsing
            // there, and the entries read before it stay in the map.
            try {
                for(int i=0;i<array.length();i++)
                {
                    JSONObject obj=(JSONObject)array.get(i);
                    String business_key=obj.getString("business_key");
                    boolean update=obj.getBoolean("update");
                    redpoint.put(business_key,update);
                    if(business_key.equals("USER_ABSENCE"))
                    {
                        // max_id is read only for USER_ABSENCE. If it is missing, the flag has
                        // already been put and the loop stops.
                        USER_ABSENCE=obj.getLong("max_id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //获取红点数据
    public void redpointHttp(Context context,int account_type,long target_id,JSONObject array, long classid,MyJsonResponse response)
    {
        // key and val pair up by index. businesses is sent as the JSON text of the object
        // MapToArray built.
        String[] key = {"account_id","account_type", "target_id", "businesses","class_id"};
        Object[]val = {UserDataManager.getInstance().getUser().getAccount_id(),account_type,target_id,array.toString(),classid};
        RequestParams pames = Util.buildPostParams(key,val);
        MyAsyncHttpClient.post(context, Macro.getRedPoint, pames, response);
    }
    //请求红点数据
    public void requestRedDot(String []businessKey, MyJsonResponse response){

        HashMap<String,Long> hashmap=getHashMap(businessKey);
        JSONObject jsonarray=MapToArray(hashmap);
        int account_type;
        long target_id;
        // App type 2 uses account type 2 with the current class id, and type 1 uses account type 1
        // with the school id. Any other type uses account type 3 with the current student's id.
        if(UserDataManager.getInstance().getAppType()==2)//老师端
        {
            account_type=2;
            target_id=UserDataManager.getInstance().getCurrentClassid();
        }
        else if(UserDataManager.getInstance().getAppType()==1)//园长端
        {
            account_type=1;
            target_id=UserDataManager.getInstance().getCurrentSchoolId();
        }else//家长端
        {
            account_type=3;
            target_id=UserDataManager.getInstance().getStudentiterm().student_id;
        }
        // class_id is sent as the current class id for every app type, and the request uses the
        // application context.
        redpointHttp(BbcApplication.context,account_type,target_id,jsonarray,UserDataManager.getInstance().getCurrentClassid(),response);
    }
    //将hashmap转换成JSON数据
    public JSONObject MapToArray(HashMap<String,Long> map)
    {
        // Each entry becomes one object. For example, {CLASS_APPLY: 57} gives
        // {"businesses":[{"business_key":"CLASS_APPLY","maxid":57}]}. Order follows HashMap
        // iteration, not the order of the keys given.
        JSONArray array=new JSONArray();
        Iterator<Map.Entry<String,Long>> iterator = map.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String,Long> entry= iterator.next();
            String business_key=entry.getKey();
            long maxid=entry.getValue();
            JSONObject object=new JSONObject();
            try {
                object.put("business_key",business_key);
                object.put("maxid",maxid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);

        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("businesses",array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    //获取maxid
    public HashMap<String,Long> getHashMap(String []keys)
    {
        long id;
        HashMap<String,Long> hashMap=new HashMap<String,Long>();
        for(String key:keys)
        {
            // USER_ABSENCE is read under a role-specific stored name: STUDENT_ABSENCE for app type
            // 3, TEACHER_ABSENCE otherwise. Every other key uses its own name, a missing value
            // becomes 0, and duplicate keys collapse into one entry.
            if(key.equals("USER_ABSENCE"))//请假的key
            {
                if(UserDataManager.getInstance().getAppType()==3) {
                    id = RedDataUtil.getInstance().getLong("STUDENT_ABSENCE",0);
                }else{
                    id = RedDataUtil.getInstance().getLong("TEACHER_ABSENCE",0);
                }
            }
            else
                id=RedDataUtil.getInstance().getLong(key,0);
            hashMap.put(key,id);
        }
        return  hashMap;

    }
}
