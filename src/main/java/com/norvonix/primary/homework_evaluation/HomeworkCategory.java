/*
 * Category node of a homework tree. parse fills only id and name from JSON; level and children are
 * set by the caller.
 */
package com.norvonix.primary.homework_evaluation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One homework category; children come from the "items" array (HomeworkCategoryData adds them).
 */
public class HomeworkCategory implements Serializable {
    private int id;
    private String name;
    private int level;
    /**
     * Starts empty and is never null, so getItems can be iterated without a check.
     */
    private ArrayList<HomeworkCategory> items = new ArrayList<>();

    /**
     * optInt gives 0 and optString gives "" for missing keys, so a partial object never throws.
     */
    public void parse(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addItem(HomeworkCategory child) {
        items.add(child);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<HomeworkCategory> getItems() {
        return items;
    }
}
