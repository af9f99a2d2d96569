/*
 * Shows teachers or students as a checkable list with a letter sidebar, and broadcasts the chosen
 * people when confirm is called. The "type" argument picks the mode: teachers come from the
 * UserDataManager cache or a school request, and students come from a class request. When a load
 * yields data, initLetters sorts mTeacherList and records where each letter's first row is, and
 * setListView then binds a new adapter whose check list holds row positions into that sorted list.
 * In student mode the header opens AnnounceSelectClassActivity, and its result reloads students
 * for the class picked there.
 */
package com.norvonix.primary.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.norvonix.primary.R;
import com.norvonix.primary.business.BusinessParseResponseData;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncePersonFragment extends AnnounceBaseFragment{
	private AnnouncePersonAdapter mAdapter;
	private View mView;

	private View mProgress;
	private View mLayoutHead;
	private CheckBox mCheckBoxHead;
	private TextView mTextHead;
	private ListView mListView;

	private List<TeacherItem> mTeacherList;

    /**
     * Positions refer to mTeacherList after the sort in initLetters, so this map is rebuilt each
     * time the list changes.
     */
    HashMap<String, Integer> letters = new HashMap<>();//存放存在的汉语拼音首字母和与之对应的列表位置

    private QuickSideBarView mQuickSideBarView;

    /**
     * Ids and names of the checked rows, refilled by getSelectId just before confirm broadcasts
     * them.
     */
    private ArrayList<Long> mIdList;
    private ArrayList<String> mNameList;
	
    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_announce_person, null);
		
		// The order matters: initView must find the views before initData can call initLetters or
		// setListView, and setView reads the type that initData sets.
		initView(mView);
		initData();
		setView();
		
		return mView;
	}

	private void initView(View view) {
		mLayoutHead=view.findViewById(R.id.item_announce_layout_seleceAll);
		mCheckBoxHead=(CheckBox) view.findViewById(R.id.item_announce_checkBox_selectAll);
		mTextHead=(TextView) view.findViewById(R.id.item_announce_text_selectAll);
        mQuickSideBarView = (QuickSideBarView) mView.findViewById(R.id.quickSideBarView);
        // The sidebar stays hidden until initLetters has letters to show.
        mQuickSideBarView.setVisibility(View.GONE);
        mQuickSideBarView.setOnQuickSideBarTouchListener(new OnQuickSideBarTouchListener() {
            @Override
            public void onLetterChanged(String letter, int position, float y) {
                // Jumps to the first row of the touched letter, for example letter B mapped to 2
                // selects row 2; letters missing from the map are ignored.
                if (letters.containsKey(letter)) {
                    mListView.setSelection(letters.get(letter));
                }
            }

            @Override
            public void onLetterTouching(boolean touching) {
            }
        });
		mListView=(ListView) view.findViewById(R.id.item_announce_listView);
		mProgress=view.findViewById(R.id.layout_progress);
		mLayoutHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In teacher mode the header is a select-all toggle: checking it fills the check
				// list with every index from 0 to size-1, and unchecking it leaves the list empty.
				if(type==Type.TYPE_TEACHER){
					boolean isChecked=false;
					if(!mCheckBoxHead.isChecked()){
						isChecked=true;
					}else {
						isChecked=false;
					}
					mCheckBoxHead.setChecked(isChecked);
					if(mAdapter!=null){
						ArrayList<Integer> checkList=mAdapter.getCheckList();
						checkList.clear();//清空数据
						if(isChecked){
							for (int i = 0; i< mTeacherList.size(); i++) {
								checkList.add(i);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}else {//如果是学生则点击选择班级
					Intent i = new Intent(getActivity(),AnnounceSelectClassActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(i, AnnounceSelectClassActivity.REQUEST_CODE);
				}
			}
		});
	}

	private void setView() {
		if(type==Type.TYPE_TEACHER){
			mTextHead.setText("全部老师");
			
		}else {
			mCheckBoxHead.setVisibility(View.GONE);
			mTextHead.setGravity(Gravity.CENTER);
			// Until a class is picked, the student header shows the current class name.
			mTextHead.setText(UserDataManager.getInstance().getClassiterm().class_name);
			
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<Integer> checkList=mAdapter.getCheckList();
				if(checkList.contains(position)){
					// The cast makes this List.remove(Object), which removes by value. With check
					// list [5, 2], remove(2) as an int would throw on index 2, while the boxed
					// call leaves [5].
					checkList.remove((Integer)position);
				}else {
					checkList.add(position);
				}
				mAdapter.notifyDataSetChanged();
				
				if(type==Type.TYPE_TEACHER){
					// Keeps the header box in step: it is checked only when the count equals the
					// row count, such as 3 of 3.
					if(checkList.size()==mTeacherList.size()){
						mCheckBoxHead.setChecked(true);
					}else {
						mCheckBoxHead.setChecked(false);
					}
				}
			}
		});
		
	}

	private void initData() {
		Bundle mBundle=getArguments();
		if(mBundle!=null){
			// With no arguments bundle, nothing is loaded.
			type=(Type) mBundle.getSerializable("type");
			if(mTeacherList!=null&&!mTeacherList.isEmpty()){
				//fragment重建时mTeacherList可能已有数据，此处作数据是否为空的判断
				initLetters();
				setListView();
			}else {//mTeacherList为空时初始化
				// This is the only place mTeacherList is assigned, so it is always an ArrayList
				// and the cast in setListView holds.
				mTeacherList=new ArrayList<TeacherItem>();
				if(type==Type.TYPE_STUDENT){

					requestStudent(UserDataManager.getInstance().getCurrentClassid());
				}else if(type==Type.TYPE_TEACHER){
					initTeacher();
				}
			}
		}
	}
	

	private void initTeacher() {
		// A non-empty cached teacher list avoids a network call; otherwise the teachers are
		// requested.
		List<TeacherItem> teacherList=UserDataManager.getInstance().getTeacherListData();
		if(teacherList!=null&&!teacherList.isEmpty()){
			mTeacherList.clear();
			mTeacherList.addAll(teacherList);
            initLetters();
			setListView();
		}else {
			requestTeacher();
		}
	}

	/**
	 * 根据班级id请求学生
	 */
	private void requestStudent(long classId){
		// onStart shows the progress view and onEnd hides it. Success replaces the list and
		// rebinds it, while failure only shows a toast and leaves the current list as it was.
		MyAsyncHttpClient.get(getActivity(), Macro.classStudentsUrl + "?class_id=" + classId, new MyJsonResponse(){
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);

				parseStudent(response);

				setListView();

			}

			@Override
			public void onStart() {
				super.onStart();
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(getActivity(), "学生列表获取失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onEnd() {
				super.onEnd();
				mProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 请求老师
	 */
	private void requestTeacher(){
		// Follows the same progress and failure pattern as requestStudent, keyed by the school id
		// from UserDataManager.
		MyAsyncHttpClient.get(getActivity(), Macro.schoolTeachersUrl + "?school_id=" + UserDataManager.getInstance().getSchool().school_id, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);

				parseTeachersConnectTeacherJsonObject(response);

				setListView();
			}

			@Override
			public void onStart() {
				super.onStart();
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(getActivity(), "教师列表获取失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onEnd() {
				super.onEnd();
				mProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 *解析老师数组数据
	 */
	private void parseTeachersConnectTeacherJsonObject(JSONObject response){
		List<TeacherItem> teacherList= UserDataManager.getInstance().getTeacherListData();
		// The shared cache is cleared and refilled in place so that a later initTeacher finds the
		// parsed teachers; mTeacherList then takes its own copy of the references.
		teacherList.clear();
		BusinessParseResponseData.getInstance()
				.parseTeacherlistJsonObject(response,teacherList);
		mTeacherList.clear();
		mTeacherList.addAll(teacherList);
        initLetters();
	}

    /**
     * 初始化索引字母
     */
    private void initLetters(){
        letters.clear();
        ArrayList<String> customLetters = new ArrayList<>();
        // Sorting by TeacherItem's natural order keeps same-letter items together, so the first
        // index seen starts its group. For example, sorted initials A, A, B give sidebar [A, B]
        // and map {A:0, B:2}.
        Collections.sort(mTeacherList);
        for (int i = 0; i< mTeacherList.size(); i++) {
            String pinyin = mTeacherList.get(i).getFirstLetter();
            if (!customLetters.contains(pinyin)) {
                customLetters.add(pinyin);
                letters.put(pinyin, i);
                // Only the first item of each letter group gets firstLetter set here.
                mTeacherList.get(i).firstLetter = pinyin;
            }
        }
        mQuickSideBarView.setLetters(customLetters);
        mQuickSideBarView.setVisibility(View.VISIBLE);
    }
	
	/**
	 * 解析学生json 
	 */
	private void parseStudent(JSONObject response){
		mTeacherList.clear();
		// A missing "target" array leaves the list empty and skips initLetters, so the sidebar
		// keeps its previous state.
		JSONArray jsonArray=response.optJSONArray("target");
		if(jsonArray!=null){
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject=jsonArray.optJSONObject(i);
				TeacherItem item=new TeacherItem();
				item.teacher_name=jsonObject.optString("student_name");
				item.teacher_id=jsonObject.optLong("student_id");
				item.picture_url=jsonObject.optString("picture_url");
				// The index letter comes from the short pinyin of the student's name.
				item.first_letter= PinyinHelper.getShortPinyin(item.teacher_name);
				item.position="";//学生不需要职位
				mTeacherList.add(item);
			}
	        initLetters();
		}
	}
	
	private void setListView(){
		// A new adapter is built on every load over the same list object.
		mAdapter=new AnnouncePersonAdapter(getActivity(), (ArrayList<TeacherItem>) mTeacherList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 接收班级id
	 */
	private long classId;
	/**
	 * classId starts at 0, so the first pick reloads unless that id is 0. Only the first id and
	 * name are used, and their keys match the extras that confirm broadcasts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==AnnounceSelectClassActivity.REQUEST_CODE && resultCode==Activity.RESULT_OK){
			Type selectType = (Type) data.getSerializableExtra("type");
			ArrayList<Long> mIdList = (ArrayList<Long>) data.getSerializableExtra("id");
			ArrayList<String> mNameList = (ArrayList<String>) data.getSerializableExtra("name");
			long id = mIdList.get(0);
			if(classId!=id){//如果点击的班级与当前显示的班级不相同，则把传递来的班级名显示，并根据id请求该班级的学生列表
				classId = id;
				String name = mNameList.get(0);
				mTextHead.setText(name);
				requestStudent(classId);
			}
		}
	}

	/**
	 * Maps checked positions to ids and names in check-list order, so check list [2, 0] yields row
	 * 2 and then row 0. With no adapter yet, both lists stay empty.
	 */
	private void getSelectId(){
		if(mIdList==null){
			mIdList=new ArrayList<Long>();
		}
		if(mNameList==null){
			mNameList=new ArrayList<String>();
		}
		mIdList.clear();
		mNameList.clear();
		if(mAdapter!=null){
			ArrayList<Integer> checkList=mAdapter.getCheckList();
			for (int i : checkList) {
				mIdList.add(mTeacherList.get(i).teacher_id);
				mNameList.add(mTeacherList.get(i).teacher_name);
			}
		}
	}
	@Override
	public void confirm() {
		getSelectId();
		// When nothing is checked, the user gets a toast asking them to choose a group and no
		// broadcast is sent.
		if(mIdList!=null&&!mIdList.isEmpty()){
			Intent intent=new Intent(ACTION_NEW_ANNOUNCE);
			intent.putExtra("type", type);
			intent.putExtra("id", mIdList);
			intent.putExtra("name", mNameList);
			getActivity().sendBroadcast(intent);
		}else {
			Toast.makeText(getActivity(), "请选择分组", Toast.LENGTH_SHORT).show();
		}
	}
}
