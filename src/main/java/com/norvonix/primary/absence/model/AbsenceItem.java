/*
 * Holds one absence request parsed from a server JSON object: its times, reason, type and state, a
 * summary of the student, and the list of operations recorded on it. parseAbsenceItem fills the
 * fields and builds one Operation per entry of the operations array, and each Operation turns its
 * numeric optType into a display label. Equality, hashing and ordering all rest on absenceId
 * alone, so lookups, removals and sorting in a list of these items treat two items with the same
 * id as the same request.
 */
package com.norvonix.primary.absence.model;

import com.norvonix.primary.common.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbsenceItem implements  Comparable<AbsenceItem>, Serializable{
	private static final long serialVersionUID = 722415225892911885L;
	public Long absenceId;
	public String beginTime;
	public String endTime;
	public String reason;
	public int type;
	public int state;
	
	//学生摘要
	public Long studentId; // 学生ID
	public String studentName; // 学生姓名
	public String headUrl; // 学生头像url
	public String videoUrl;
	public String pictureUrl;
	public ArrayList<Operation> operations = new ArrayList<Operation>();
	
	public void parseAbsenceItem(JSONObject temp){

		absenceId = temp.optLong("absenceId");
		beginTime = temp.optString("beginTime");
		endTime = temp.optString("endTime");
		reason = temp.optString("reason");
		type = temp.optInt("type");
		state = temp.optInt("state");
		
		// The student object is read without a check, so each parsed item is expected to carry
		// one.
		JSONObject student = temp.optJSONObject("student");
		studentId = student.optLong("studentId");
		studentName = student.optString("studentName");
		headUrl = student.optString("studentAvatar");
		
		JSONArray array = temp.optJSONArray("operations");
		if(array != null){
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Only an operation whose pics holds at least two comma-separated parts sets the
				// media URLs. For "a,b,c" the first part becomes videoUrl and the second
				// pictureUrl, and the rest is ignored. A later operation with such pics overwrites
				// an earlier one.
				String pics = object.optString("pics");
				if(!Util.isEmptyText(pics)){
					String[] split = pics.split(",");
					if(split.length>=2){
						videoUrl = split[0];
						pictureUrl = split[1];
					}
					
				}
				Operation operation = new Operation();
				operation.parse(object);
				operations.add(operation);
			}
		}
	}
	
	/**
	 *
	 * 根据type,也就是optType找到对应的Operation,对应后的Operation中会解释Opt名称
	 * 没有匹配项时返回列表中的最后一项(列表为空时返回null)
	 */
	public Operation getOperationByType(int type)
	{
		Operation operation = null;

		for (int i = 0; i < operations.size(); i++) {
			operation = operations.get(i);
			if(operation.getOptType() == type)
			{
				break;
			}
		}

		return operation;
	}
	
	
	/**
	 * 重写该对比接口，只对比absenceId，其他数据不参与对比。
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof AbsenceItem){
			AbsenceItem d = (AbsenceItem)o;
			return this.absenceId.equals(d.absenceId) ;
		}else{
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so items that are equal by absenceId also hash alike; a
		// null id hashes to 0.
		return absenceId == null ? 0 : absenceId.hashCode();
	}

	/**
	 * 对比两个对象，如果当前对象的absenceId小于入参，则返回1.序列化时按此排列。
	 */
	@Override
	public int compareTo(AbsenceItem another) {
		// Reversed operands give descending order: ids 5 and 9 sort as 9 then 5, so the largest id
		// comes first.
		return another.absenceId.compareTo(this.absenceId);
		
	}

	public static class Operation implements Serializable
	{
		private  int optType;
		private String optTime;
		private String optName = "";
		private String pics;
		private String memo;
		private String relationName;
		private long relationId;
		private int relationType;
		private String avatar;

		public void parse(JSONObject json)
		{
			JSONObject relation = json.optJSONObject("relation");
			this.relationName = relation.optString("name");
			this.relationId = relation.optLong("id");
			this.avatar = relation.optString("avatar");
			this.relationType = relation.optInt("type");

			this.optType = json.optInt("optType");
			this.optTime = json.optString("optTime","");
			this.pics = json.optString("pics","");
			this.memo = json.optString("memo","");

			// Codes 0 through 6 each map to a fixed label, and any other value gets the fallback
			// label. A missing optType reads as 0 and so gets the case-0 label.
			switch (this.optType)
			{
				case 0:
					this.optName = "发起申请";
					break;
				case 1:
					this.optName = "已确认";
					break;
				case 2:
					this.optName = "已撤销";
					break;
				case 3:
					this.optName = "已拒绝";
					break;
				case 4:
					this.optName = "已放行";
					break;
				case 5:
					this.optName = "已销假";
					break;
				case 6:
					this.optName = "代请假";
					break;
				default:
					this.optName = "未知状态";
			}

		}

		public String getRelationName()
		{
			return relationName;
		}

		public int getRelationType()
		{
			return relationType;
		}

		public int getOptType() {
			return optType;
		}

		public String getOptTime() {
			return optTime;
		}

		public String getPics() {
			return pics;
		}

		public String getMemo() {
			return memo;
		}

		public String getOptName() {
			return optName;
		}

		public long getRelationId()
		{
			return relationId;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
