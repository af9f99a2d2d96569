/*
 * Shows a class contact book with two tabs, chosen by radio buttons whose tags give a role code:
 * 1014 shows teachers and 1015 shows parents. The teacher tab takes the teacher list JSON from
 * UserDataManager, or fetches and caches it, and hands the text to AddressBookTeacherFragment
 * inside the container. The parent tab fetches guardians for the current class, parses them into
 * UserDataManager's shared guardian list, sorts it, and builds a first-letter index that the quick
 * side bar uses to jump the list. The search box filters whichever list `role` selects, by name
 * substring, into `searchList`.
 */
package com.norvonix.primary.addressbook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ConnectParentsAdapter;
import com.norvonix.primary.business.BusinessParseResponseData;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ListTeacherMeConnectActivity extends BasicAppCompatActivity implements OnQuickSideBarTouchListener{
	private RelativeLayout mTeacherContainer;
	private String TAG = "ListTeacherMeConnectActivity";
	private ImageView mBtnBack;
	
	private EditText editText;
	/**
	 * One result list serves both tabs: it is cleared before each non-blank search, filled with
	 * matches and then handed to the adapter, so the adapter displays this same instance.
	 */
	private List<TeacherItem> searchList = new ArrayList<TeacherItem>();
	private List<String> UserIdList = new ArrayList<String>();
	private ListView listView = null;
	

	/**
	 * After a parent load this points at UserDataManager's guardian list, not at a separate copy.
	 */
	private List<TeacherItem> teacherlist; // 家长列表数据
	private TeachersAdapter teacheradapter; // 教师adapter
	private ConnectParentsAdapter parentsdapter;
	private AddressBookTeacherFragment mTeacherFragment;
	private RelativeLayout layoutProgress = null;
	public QuickSideBarView quickSideBarView;
	/**
	 * Maps a first letter to the index of the first guardian with that letter in the sorted list;
	 * later loads overwrite entries for letters that recur.
	 */
	HashMap<String, Integer> letters = new HashMap<String, Integer>();
	/**
	 * Holds the tag of the checked radio button (1014 or 1015); the search watcher and the teacher
	 * request's onEnd read it.
	 */
	int role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_teacherme_connect);

		initView();
		RadioGroup titlegroup = (RadioGroup) findViewById(R.id.radioConnectGroup);
		titlegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) ListTeacherMeConnectActivity.this
						.findViewById(radioButtonId);
				// Each radio button's tag must parse as an int, or Integer.valueOf throws
				// NumberFormatException; role is set before the text is cleared, so the watcher
				// resets the new tab's adapter.
				role = Integer.valueOf(rb.getTag().toString());
				editText.setText("");
				// 1014: 教师, 1015: 家长
				if (role == 1014) {
					mTeacherContainer.setVisibility(View.VISIBLE);
					// The teacher fragment is built once; later returns to this tab only show the
					// container again.
					if (mTeacherFragment == null) {
						initTeacher();
					}
				} else if (role == 1015) {
					mTeacherContainer.setVisibility(View.GONE);
					// Unlike teachers, the parent list is requested again on every switch to this
					// tab.
					initParent();
				}
			}

		});
		// Starts on the teacher tab; role is set before initTeacher so the request's onEnd sees
		// 1014.
		role = 1014;
		initTeacher();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so the two
		// calls pair up.
		MobclickAgent.onPageStart("通讯录"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通讯录");
		MobclickAgent.onPause(this);
	}

	private void initTeacher() {
		String allTeacherAddress = UserDataManager.getInstance()
				.getAllTeacherAddress();
		// A null or empty cache triggers a network request; otherwise the fragment is built
		// straight from the cached JSON text.
		if (TextUtils.isEmpty(allTeacherAddress)) {
			requestTeacherInfo();
		} else {
			// Clears views already in the container before the new fragment is added into it.
			mTeacherContainer.removeAllViews();
			mTeacherFragment = AddressBookTeacherFragment
					.create(allTeacherAddress);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.add(mTeacherContainer.getId(), mTeacherFragment);
			// Plain commit is used here because the call comes from onCreate or a click, before
			// the instance state is saved.
			fragmentTransaction.commit();
		}
	}

	private void initParent() {
		// The list is emptied before the request; the success handler later parses into this same
		// list object.
		UserDataManager.getInstance().getGuardianListData().clear();
		// The side bar stays hidden until parsing has built the letters for this load.
		quickSideBarView.setVisibility(View.GONE);
		listView.setAdapter(parentsdapter);
		String url = Macro.classParentsUrl;
		url += "?class_id="
				+ UserDataManager.getInstance().getClassiterm().class_id;
		// onStart shows and onEnd hides the progress layout around this request.
		client.get(this, url, new MyJsonResponse() {

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				parseTeachersConnectParentJsonObject(response);
			}

			@Override
			public void onStart() {
				super.onStart();
				showObtaining();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				showToast("获取家长通讯录失败");
			}

			@Override
			public void onEnd() {
				super.onEnd();
				dismissObtaining();
			}
		});
	}

	private void requestTeacherInfo() {
		String requestUrl = Macro.getTeacherList + "?accoundId="
				+ UserDataManager.getInstance().getUser().account_id + "&schoolId="
				+ UserDataManager.getInstance().getCurrentSchoolId();
		client.get(this, requestUrl, new MyJsonResponse() {

			@Override
			public void onStart() {
				super.onStart();
				showObtaining();
			}

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				String responseString = response.toString();
				// Caches the raw response text so the next initTeacher builds the fragment without
				// a request.
				UserDataManager.getInstance().setAllTeacherAddress(
						responseString);
				mTeacherContainer.removeAllViews();
				mTeacherFragment = AddressBookTeacherFragment
						.create(responseString);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm
						.beginTransaction();
				fragmentTransaction.add(mTeacherContainer.getId(),
						mTeacherFragment);
				// The response can arrive after the activity's state is saved, where plain commit
				// would throw; this variant does not.
				fragmentTransaction.commitAllowingStateLoss();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(ListTeacherMeConnectActivity.this, "获取教师列表失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEnd() {
				super.onEnd();
				// If the user has switched to parents meanwhile, the teacher container stays
				// hidden and the overlay is left to the parent request.
				if (role == 1014) {
					dismissObtaining();
					mTeacherContainer.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	/**
	 * Must run before anything else touches editText, listView, the adapters or layoutProgress;
	 * onCreate calls it first.
	 */
	public void initView() {
		mTeacherContainer = (RelativeLayout) findViewById(R.id.container);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editText = (EditText) findViewById(R.id.search_edit_text);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trim only decides whether the text is blank; matching uses the untrimmed text as
				// a case-sensitive substring, so " a" matches only names containing a space then
				// "a".
				String temp = s.toString();
				if (role == 1014) {
					if (temp.trim().length() != 0) {
						searchList.clear();
						for (TeacherItem item : UserDataManager
								.getInstance().getTeacherListData()) {
							if (item.teacher_name.contains(temp)) {
								searchList.add(item);
							}
						}
						teacheradapter.setList((ArrayList<TeacherItem>) searchList);
						teacheradapter.notifyDataSetChanged();
					} else {
						// The cast succeeds only if getTeacherListData returns an ArrayList; an
						// empty query restores the full shared list.
						teacheradapter.setList((ArrayList<TeacherItem>) UserDataManager
								.getInstance().getTeacherListData());
						teacheradapter.notifyDataSetChanged();
					}
				} else {
					if (temp.trim().length() != 0) {
						searchList.clear();
						for (TeacherItem item : UserDataManager
								.getInstance().getGuardianListData()) {
							if (item.teacher_name.contains(temp)) {
								searchList.add(item);
							}
						}
						parentsdapter
								.setList((ArrayList<TeacherItem>) searchList);
						parentsdapter.notifyDataSetChanged();
					} else {
						parentsdapter
								.setList((ArrayList<TeacherItem>) UserDataManager
										.getInstance().getGuardianListData());
						parentsdapter.notifyDataSetChanged();
					}
				}
			}
		});
		listView = (ListView) findViewById(R.id.teacher_xlist);
		quickSideBarView = (QuickSideBarView) findViewById(R.id.quickSideBarView);
		quickSideBarView.setVisibility(View.GONE);
		quickSideBarView.setOnQuickSideBarTouchListener(this);
		// The adapter starts out showing UserDataManager's shared teacher list.
		teacheradapter = new TeachersAdapter(ListTeacherMeConnectActivity.this,role);
		teacheradapter.setTxtColor(Color.BLACK);
		listView.setAdapter(teacheradapter);
		parentsdapter = new ConnectParentsAdapter(this);
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
	}

	/**
	 * @方法说明: 解析家长数据
	 */
	private void parseTeachersConnectParentJsonObject(JSONObject obj) {
		teacherlist = UserDataManager.getInstance().getGuardianListData();
		BusinessParseResponseData.getInstance().parseGuardianlistJsonObject(obj, teacherlist);
		// Sorting by TeacherItem's natural order keeps each letter's items together, so the first
		// index found is the start of that section. Example: sorted letters A, A, B give
		// customLetters [A, B] and letters {A: 0, B: 2}.
		Collections.sort(teacherlist);
		ArrayList<String> customLetters = new ArrayList<String>();
		for (int i = 0; i < teacherlist.size(); i++) {
			String firstLetter = teacherlist.get(i).getFirstLetter();
			if (!customLetters.contains(firstLetter)) {
				customLetters.add(firstLetter);
				letters.put(firstLetter, i);
				// Set only on the first item of each letter group; in TeachersAdapter a non-null
				// firstLetter shows the section header.
				teacherlist.get(i).firstLetter = firstLetter;
			}
		}
		// 设置侧边字母栏
		quickSideBarView.setLetters(customLetters);
		quickSideBarView.setVisibility(View.VISIBLE);
		parentsdapter.notifyDataSetChanged();
	}

	@Override
	public void onLetterTouching(boolean touching) {
	}

	@Override
	public void onLetterChanged(String letter, int position, float y) {
		// Letters without an entry are ignored; setSelection scrolls the list so that section's
		// first item is at the top.
		if (letters.containsKey(letter)) {
			listView.setSelection(letters.get(letter));
		}
	}
}
