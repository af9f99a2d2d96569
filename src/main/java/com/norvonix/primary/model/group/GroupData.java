/*
 * Collects team groups parsed from a JSON response into one list and can flatten the whole group
 * tree. Both parse methods append to the same list, so calling them again adds duplicates rather
 * than replacing earlier entries.
 */
package com.norvonix.primary.model.group;

import com.norvonix.primary.addressbook.AddressItem;
import com.norvonix.primary.addressbook.TeacherAddressItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupData {

  private ArrayList<GroupItem> list = new ArrayList<GroupItem>();

  /**
   * Requires a "target" object holding both "teams" and "insulation" arrays; if any is missing,
   * the opt lookup returns null and the call throws NullPointerException.
   */
  public void parseAddressGroup(JSONObject response) {

    JSONObject target = response.optJSONObject("target");
    JSONArray teamArray = target.optJSONArray("teams");
    JSONArray insulationArray = target.optJSONArray("insulation");

    for (int i = 0; i < teamArray.length(); i++) {
      JSONObject temp = teamArray.optJSONObject(i);
      GroupItem item = new GroupItem();
      item.parse(temp);
      list.add(item);
    }

    // Members outside every team are gathered into an extra group with team id 0, appended after
    // all parsed teams.
    GroupItem outSideGroup = new GroupItem();
    outSideGroup.setTeamName("未分组");
    ArrayList<AddressItem> members = outSideGroup.getMembers();
    for (int i = 0; i < insulationArray.length(); i++) {
      JSONObject temp = insulationArray.optJSONObject(i);
      AddressItem item = new TeacherAddressItem();
      item.parse(temp);
      members.add(item);
    }
    list.add(outSideGroup);
  }

  public void parse(JSONObject response) {
    JSONArray teamArray = response.optJSONArray("target");
    for (int i = 0; i < teamArray.length(); i++) {
      JSONObject temp = teamArray.optJSONObject(i);
      GroupItem item = new GroupItem();
      item.parse(temp);
      list.add(item);
    }
  }

  public ArrayList<GroupItem> getList() {
    return list;
  }

  /**
   * Flattens in preorder: each top-level group comes just before its descendants, so A with child
   * B, then D, gives [A, B, D].
   */
  public ArrayList<GroupItem> getAllGroup() {
    ArrayList<GroupItem> temp = new ArrayList<GroupItem>();
    for (GroupItem item : list) {
      temp.add(item);
      temp.addAll(item.getAllChildren());
    }
    return temp;
  }

}
