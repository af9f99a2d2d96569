/*
 * Models one team in a group tree, holding its id, name, parent id, member list and child teams.
 * parse fills these from a JSON object and recurses into nested "children", so one call builds the
 * whole subtree.
 */
package com.norvonix.primary.model.group;

import com.norvonix.primary.addressbook.AddressItem;
import com.norvonix.primary.addressbook.TeacherAddressItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupItem {

  private long teamId;

  private String teamName;

  private long parentId;

  private ArrayList<GroupItem> children = new ArrayList<GroupItem>();

  private ArrayList<AddressItem> members = new ArrayList<AddressItem>();

  /**
   * Missing keys leave 0 or an empty string; a missing "members" or "children" array just leaves
   * that list empty. Each parse appends, so parsing into the same item twice duplicates members
   * and children.
   */
  public void parse(JSONObject response) {
    teamId = response.optLong("teamId");
    teamName = response.optString("teamName");
    parentId = response.optLong("parent");
    JSONArray memberArray = response.optJSONArray("members");
    if (memberArray != null) {
      for (int i = 0; i < memberArray.length(); i++) {
        JSONObject temp = memberArray.optJSONObject(i);
        AddressItem item = new TeacherAddressItem();
        item.parse(temp);
        members.add(item);
      }
    }
    JSONArray childrenArray = response.optJSONArray("children");
    if (childrenArray != null) {
      for (int i = 0; i < childrenArray.length(); i++) {
        JSONObject temp = childrenArray.optJSONObject(i);
        GroupItem item = new GroupItem();
        item.parse(temp);
        children.add(item);
      }
    }
  }

  /**
   * Returns every descendant in preorder, not including this item: for children B (with child C)
   * and D it yields [B, C, D].
   */
  public ArrayList<GroupItem> getAllChildren() {
    ArrayList<GroupItem> temp = new ArrayList<GroupItem>();
    for (GroupItem child : children) {
      temp.add(child);
      // Recursing into a childless item would add nothing, so the check only skips an empty call.
      if (!child.getChildren().isEmpty()) {
        temp.addAll(child.getAllChildren());
      }
    }
    return temp;
  }

  public ArrayList<GroupItem> getChildren() {
    return children;
  }

  public long getTeamId() {
    return teamId;
  }

  public String getTeamName() {
    return teamName;
  }

  public long getParentId() {
    return parentId;
  }

  /**
   * Returns the live list, not a copy, so callers such as GroupData add members to it directly.
   */
  public ArrayList<AddressItem> getMembers() {
    return members;
  }

  public void setChildren(ArrayList<GroupItem> children) {
    this.children = children;
  }

  public void setTeamId(long teamId) {
    this.teamId = teamId;
  }

  public void setTeamName(String teamName) {
    this.teamName = teamName;
  }

  public void setParentId(long parentId) {
    this.parentId = parentId;
  }

  public void setMembers(ArrayList<AddressItem> members) {
    this.members = members;
  }

}
