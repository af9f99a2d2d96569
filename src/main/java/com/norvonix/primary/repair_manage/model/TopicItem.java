/*
 * Pairs a topic id with its description, read from JSON by Gson. newItem turns the org.json object
 * into text and parses that into a TopicItem.
 */
package com.norvonix.primary.repair_manage.model;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class TopicItem implements Serializable{

    @NonNull
    public static TopicItem newItem(JSONObject js){
        Gson gson = new Gson();
        return gson.fromJson(js.toString(),TopicItem.class);
    }

    @SerializedName("topicDesc")
    public  String topicDesc;

    @SerializedName("topicId")
    public  long topicId;
}
