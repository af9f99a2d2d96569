/*
 * Holds one recorded action on a repair request, decoded by Gson using the SerializedName keys.
 * newItem turns an org.json object into its JSON text and then into an Operation. RepairItem keeps
 * a list of these and finds one by optType.
 */
package com.norvonix.primary.repair_manage.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class Operation implements Serializable{

    /**
     * Builds a new Gson for each call. Fields missing from the JSON keep Java defaults: null for
     * strings and 0 for the numbers.
     */
    public static Operation newItem(@NonNull JSONObject js){
        Gson gson = new Gson();
        return gson.fromJson(js.toString(),Operation.class);
    }

    @SerializedName("operatorHead")
    public String operatorHead;

    @SerializedName("operatorId")
    public long operatorId;
    @SerializedName("repairId")
    public long repairId;
    @SerializedName("reason")
    public String reason;
    @SerializedName("operatorName")
    public String operatorName;
    @SerializedName("optTime")
    public String optTime;
    @SerializedName("optType")
    public int optType;
    @SerializedName("optId")
    public long optId;


}
