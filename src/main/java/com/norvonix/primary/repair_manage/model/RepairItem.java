/*
 * Models one repair request decoded from JSON by Gson, including the Operations recorded on it.
 * getOperation picks an operation by its type. compareTo orders items by repairId from highest to
 * lowest, which RepairData relies on when it sorts and reads its first and last ids.
 */
package com.norvonix.primary.repair_manage.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class RepairItem implements Serializable,Comparable<RepairItem> {

    public static RepairItem newItem(@NonNull JSONObject js){
        Gson gson = new Gson();
        return gson.fromJson(js.toString(),RepairItem.class);
    }

    @SerializedName("repairId")
    public long repairId;
    @SerializedName("address")
    public String address;
    @SerializedName("fileUrls")
    public String imgFileUrls;
    @SerializedName("topicDesc")
    public String topical;
    @SerializedName("repairState")
    public int repairState;
    @SerializedName("content")
    public String content;

    @SerializedName("operations")
    public ArrayList<Operation> operations = new ArrayList<>();

    /**
     * Scans in stored order and returns the first operation whose optType matches, or null when
     * none does. Callers must handle null.
     */
    public Operation getOperation(int optype){
        Operation temp = null;
        for(Operation operation:operations){
            if(operation.optType==optype){
                temp = operation;
                break;
            }
        }
        return temp;
    }


    @Override
    public int compareTo(@NonNull RepairItem o) {
        // Sorts in descending order. With this at 9 and o at 5 the result is negative, so this item
        // sorts first.
        return Long.compare(o.repairId, this.repairId);
    }
}
