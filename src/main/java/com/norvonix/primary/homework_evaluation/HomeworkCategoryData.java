/*
 * Turns a nested JSON array of categories into two lists. The first list is a tree of the
 * top-level categories, with each child attached to its parent. The second is a flat list of every
 * category, each tagged with its depth. parse empties both lists before walking the array, so
 * calling it again replaces the earlier contents.
 */
package com.norvonix.primary.homework_evaluation;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkCategoryData implements Serializable {
    private ArrayList<HomeworkCategory> treeList = new ArrayList<>();
    private ArrayList<HomeworkCategory> allList = new ArrayList<>();

    public HomeworkCategoryData() {
    }

    public void clear() {
        treeList.clear();
        allList.clear();
    }

    public void parse(JSONArray categories) {
        clear();
        parseItem(categories, 0, null);
    }

    /**
     * Recursive walk: each element is parsed, given its depth and added to allList before its
     * children are visited, so allList is in pre-order. For example, [A{items:[B]}, C] gives
     * allList A, B, C and treeList A, C. parent must be non-null whenever level is above zero.
     */
    public void parseItem(JSONArray array, int level, HomeworkCategory parent) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject category = array.optJSONObject(i);
            HomeworkCategory item = new HomeworkCategory();
            item.parse(category);
            item.setLevel(level);
            allList.add(item);

            // Only depth-zero items go into treeList; deeper items reach the tree only through
            // their parent's addItem.
            if (level == 0) // tree structure
                treeList.add(item);
            else
                parent.addItem(item);

            // Recursion stops at an element whose "items" array is absent or empty.
            JSONArray temp = category.optJSONArray("items");
            if (temp != null && temp.length() > 0)
                parseItem(temp, level + 1, item);
        }
    }


    public ArrayList<HomeworkCategory> getTreeList() {
        return treeList;
    }

    public ArrayList<HomeworkCategory> getAllList() {
        return allList;
    }
}
