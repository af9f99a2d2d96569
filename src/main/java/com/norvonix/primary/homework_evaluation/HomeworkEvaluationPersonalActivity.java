/*
 * Shows one student's homework-evaluation posts in a list. The user can filter the posts by
 * category, open each one in a web view, and add or delete comments. onCreate reads the student
 * id, builds the views and adapter, then requestData finds a matching component to get a catId and
 * queries the posts. The parsed items go into one HomeworkEvaluationPersonalData object, whose
 * current list is what the adapter displays. The comment listener stores position, receiver name
 * and receiver id in fields, and replyInfo and delete read those fields later, so a comment tap
 * must come before the matching send or delete.
 */
package com.norvonix.primary.homework_evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.WebViewActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.view.InputMessageView;
import com.norvonix.primary.view.PullRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 作业点评-个人主页
 */
public class HomeworkEvaluationPersonalActivity extends BasicAppCompatActivity {

	/**
	 * Student whose posts are listed; it stays 0 when the extra is missing, and requestData then
	 * shows an error instead of querying.
	 */
	private long mStudentId;
	
	/** 数据 */
	private HomeworkEvaluationPersonalData mData;
	
	/** 列表 */
	private PullRecyclerView mRecycler;

	/** 适配器 */
	private HomeworkEvaluationListAdapter mAdapter;
	
	/**
	 * Category ids chosen in the picker; they are passed back to the picker so earlier choices are
	 * kept, and they filter the current list.
	 */
	private ArrayList<Integer> mTypeList;
	
	/**
	 * Category picker button; it stays hidden until a load returns both categories and items.
	 */
	private TextView mRightBtn;

	/** 底部的发送评论框 */
	private InputMessageView mInputView;
	/** 评论或删除评论时的条目位置 */
	private int position;
	/** 用来保存被回复人的名字的 */
	private String receiverName;
	/** 用来保存被回复人的ID的 */
	private long receiverId;
	/**
	 * Progress overlay, shown from onStart to onEnd of the delete and load requests.
	 */
	private View mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_homework_evaluation_personal);

		initData();
		initView();
		setView();
		requestData();
	}

	/**
	 * SINGLE_TOP reuses an instance already at the top of the stack rather than stacking a second
	 * copy of the page.
	 */
	public static void start(Context context, long studentId) {
		Intent starter = new Intent(context, HomeworkEvaluationPersonalActivity.class);
		starter.putExtra("studentId", studentId);
		starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(starter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// The default of 0 counts as no student, because requestData only queries when the id
			// is greater than 0.
			mStudentId = intent.getLongExtra("studentId", 0);
		}
		mData = new HomeworkEvaluationPersonalData();
		mTypeList = new ArrayList<Integer>();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 99 is handled; the chosen ids are read as a
		// serializable list under "type".
		if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
			ArrayList<Integer> type = (ArrayList<Integer>) data.getSerializableExtra("type");
			mTypeList.clear();
			mTypeList.addAll(type);
			// The current list is cleared and refilled in place because the adapter reads from the
			// same data object; refilling copies only full-list items whose cat_id is in
			// mTypeList, so choosing no category leaves the list empty.
			ArrayList<HomeworkEvaluationItem> currentList = mData.getCurrentList();
			currentList.clear();
			mData.getList(mTypeList, currentList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		initTitle();
		mInputView = (InputMessageView) findViewById(R.id.inputview);
		mInputView.setOnSendListener(mOnSendListener);
		mRecycler = (PullRecyclerView) findViewById(R.id.evaluate_personal_recyclerView);
		mProgress = findViewById(R.id.layout_progress);
	}

	/**
	 * 设置标题
	 */
	private void initTitle() {
		findViewById(R.id.public_head_back).setOnClickListener(mOnclickListener);
		// App type 3 takes its title from pageTitle; every other type shows a fixed title.
		if(UserDataManager.getInstance().getAppType() == 3){
			((TextView) findViewById(R.id.public_head_title)).setText(pageTitle);
		}else{
			((TextView) findViewById(R.id.public_head_title)).setText("内容列表");
		}
		mRightBtn = (TextView) findViewById(R.id.public_head_in);
		mRightBtn.setText("选择分类");
		mRightBtn.setOnClickListener(mOnclickListener);
		// Hidden at start; requestData shows it once categories and items arrive.
		mRightBtn.setVisibility(View.GONE);
	}

	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.public_head_back:
				finish();
				break;
			case R.id.public_head_in:
				// The current selection is passed so the picker opens with it; the choice returns
				// through onActivityResult.
				HomeworkSelectTypeActivity.start(HomeworkEvaluationPersonalActivity.this, mData.getCategory(), mTypeList);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 设置控件视图
	 */
	private void setView() {
		// Pulling both ways is off because all posts come from a single request, with no paging or
		// refresh.
		mRecycler.setCanPullDown(false);
		mRecycler.setCanPullUp(false);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		mRecycler.setLayoutManager(manager);
		mAdapter = new HomeworkEvaluationListAdapter(this, mData, mListener,mOnItemClickListener);
		mRecycler.setAdapter(mAdapter);
	}

	/**
	 *  item点击监听
	 */
	private HomeworkEvaluationListAdapter.OnItemClickListener mOnItemClickListener = new HomeworkEvaluationListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// Rapid repeat taps, as judged by Util.isFastDoubleClick, are ignored so the detail
			// page opens once.
			if (!Util.isFastDoubleClick()){
				// The position indexes the current filtered list, matching what the adapter shows,
				// not the full list.
				HomeworkEvaluationItem item = mData.getCurrentItem(position);
				String link = item.getLink();
				Intent intent = new Intent(HomeworkEvaluationPersonalActivity.this, WebViewActivity.class);
				intent.putExtra("title", "作业详情");
				intent.putExtra("isShare", false);
				intent.putExtra("url", link);
				startActivity(intent);
			}
		}
	};

	/**
	 * 发送评论
	 */
	private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {

		@Override
		public void onSend(String msg, long feedId, long parentId) {
			// An empty message is ignored and the input box stays open.
			if (!msg.equals("")) {
				long accoundid = UserDataManager.getInstance().getUser().account_id;
				// The feed id comes from setIds in onCommentClick; a receiver id is sent only when
				// parentId is not -1, otherwise 0 is sent.
				replyInfo(10024, feedId,
						2, msg, accoundid,
						parentId!=-1 ? receiverId : 0, receiverName, parentId);
				Util.hideKeyBoard(HomeworkEvaluationPersonalActivity.this
						.getBaseContext(), mInputView.getEditTextView());
				mInputView.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * 评论点击监听
	 */
	private BabyShowListener mListener = new BabyShowListener() {

		@Override
		public void onShareClick(int position) {
		}

		@Override
		public void onOpenVideoClick(int pos) {
		}

		@Override
		public void onMoreClick(int position) {
		}

		@Override
		public void onGoodClik(int position) {
		}

		@Override
		public void onDownLoadClick(int position) {
		}

		@Override
		public void onDeleteClick(int position) {
		}

		@Override
		public void onCommentClick(int pos, long replyId, String receiverName,
								   long receveid) {
			// Opening the box records the post position and the receiver, which onSend and
			// replyInfo read later.
			mInputView.setVisibility(View.VISIBLE);
			Util.showKeyBoard(HomeworkEvaluationPersonalActivity.this.getBaseContext(), mInputView.getEditTextView());
			HomeworkEvaluationItem data = mData.getCurrentItem(pos);
			Long feedId = data.getId();
			String hText = "";
			// The reply hint is set only when there is a receiver other than the current user, so
			// replying to oneself gets an empty hint.
			if (!TextUtils.isEmpty(receiverName)
					&& UserDataManager.getInstance().getUser().getAccount_id() != receveid) {
				hText = HomeworkEvaluationPersonalActivity.this.getResources().getString(
						R.string.review) + receiverName + ":";
			}
			mInputView.setIds(feedId, replyId, hText);
			position = pos;
			// The field is qualified with the outer class because the receiverName parameter
			// shadows it.
			HomeworkEvaluationPersonalActivity.this.receiverName = receiverName;
			receiverId = receveid;
		}

		@Override
		public void onCollectClick(int position) {
		}

		@Override
		public void onCommentDeleteClick(int position, int replyPosition) {
			// Stored so that delete resolves the same post through mData.getCurrentItem(position).
			HomeworkEvaluationPersonalActivity.this.position = position;
			HomeworkEvaluationItem data = mData.getCurrentItem(position);
			ArrayList<ReplyData> replyDatas = data.getmReplys();
			ReplyData replyData = replyDatas.get(replyPosition);
			long replyId = replyData.getReply_id();
			// Only the comment's sender, or a user of app type 1, gets the delete dialog; for
			// anyone else the tap does nothing.
			if (replyData.getSender_id().longValue() == UserDataManager.getInstance()
					.getUser().account_id
					|| UserDataManager.getInstance().getAppType() == 1) {
				deleteItem(replyId, 10023);
			}
		}
	};

	/**
	 * Posts a comment to the server. On success it appends a local ReplyData to the post, so the
	 * list updates without a reload. receiverName and parentId are not sent; they only shape the
	 * local copy.
	 */
	public void replyInfo(int business_type, Long business_id, int reply_type,
						  String content, Long senderid, Long receiverId, String receiverName,
						  long parentId) {
		String[] replykey = { "business_type", "business_id", "reply_type",
				"content", "sender_id", "receiver_id" };
		Object[] replyvalue = { business_type, business_id, reply_type,
				content, senderid, receiverId };
		RequestParams absenceparams = Util.buildPostParams(replykey, replyvalue);
		// The post is resolved from the position field that onCommentClick set; it is final so the
		// response callback can use it.
		final HomeworkEvaluationItem replyFeed = mData.getCurrentItem(position);

		MyAsyncHttpClient.post(this, Macro.replyMessageUrl, absenceparams,
				new MyJsonResponse() {
			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				// A reply_type of 1 gets the like-failure toast; any other type gets the
				// comment-failure toast.
				if (reply_type == 1) {
					Toast.makeText(HomeworkEvaluationPersonalActivity.this, "点赞失败", Toast.LENGTH_SHORT)
					.show();
				} else {
					Toast.makeText(HomeworkEvaluationPersonalActivity.this, "评论失败", Toast.LENGTH_SHORT)
					.show();
				}
			}

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// Only comments change local data; for other types the callback just refreshes the
				// list.
				if (reply_type == 2) {
					// optLong gives 0 when the response has no target.
					long replyId = response.optLong("target");
					// The item is taken when the request is sent, not when the response arrives.
					HomeworkEvaluationItem feed = replyFeed;
					ArrayList<ReplyData> mReply = feed.getmReplys();
					if (mReply == null) {
						mReply = new ArrayList<ReplyData>();
						feed.setmReplys(mReply);
					}
					ReplyData r = new ReplyData();
					// 可以保存返回Id，方便之后的删除评论使用
					r.setReply_id(replyId);
					r.setContent(content);
					r.setSender_name(UserDataManager.getInstance().getUser().name);
					r.setSender_id(UserDataManager.getInstance().getUser()
							.getAccount_id());
					// A receiver is kept only on replies to another comment; a parentId of -1
					// means a top-level comment.
					if (parentId != -1) {
						r.setReceiver_id(receiverId);
						r.setReceiver_name(receiverName);
					}
					// The time shown is the device clock at the moment the response arrives, not a
					// server time.
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dateString = formatter.format(Long.valueOf(System
							.currentTimeMillis()));
					r.setReply_time(dateString);
					mReply.add(r);

					// The count goes up by one to match the appended reply.
					feed.setNum_of_reply(feed.getNum_of_reply() + 1);
				} 
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 删除项
	 */
	public void deleteItem(long businessId, int type) {
		// The delete request is sent only from the confirm button; the cancel button just closes
		// the dialog.
		new AlertDialog.Builder(this)
		.setMessage("删除该条记录?")
		.setTitle("提示")
		.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				delete(businessId, type);
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();

	}

	private void delete(long business_id, int business_type) {
		String[] key = { "business_id", "business_type" };
		Object[] value = { business_id, business_type };
		String params = Util.buildGetParams(2, key, value);
		// The post is resolved before sending, from the position that onCommentDeleteClick stored.
		final HomeworkEvaluationItem deleteFeed = mData.getCurrentItem(position);

		MyAsyncHttpClient.get(getApplicationContext(),
				Macro.deleteBusiness + params, new MyJsonResponse() {
			@Override
			public void onStart() {
				super.onStart();
				mProgress.setVisibility(View.VISIBLE);
			}
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);

				// Only type 10023, used by onCommentDeleteClick, updates the list locally; other
				// types leave it unchanged.
				if (business_type == 10023) {// 删除评论
					HomeworkEvaluationItem item = deleteFeed;
					ArrayList<ReplyData> replys = item.getmReplys();
					// The loop removes the first reply with a matching id, then breaks at once so
					// the for-each does not continue over the changed list.
					for (ReplyData reply : replys) {
						if (reply.getReply_id().longValue() == business_id) {
							replys.remove(reply);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
					return;
				}
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT)
				.show();
			}
			@Override
			public void onEnd() {
				super.onEnd();
				mProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 获取网络数据
	 */
	private void requestData() {
		// Without a positive student id, no request is made.
		if (mStudentId > 0) {
			ComponentManager cm = new ComponentManager(BbcApplication.context);
			// The first component of the class-space fragment whose identify matches either name
			// is used, and the break stops after one request; if none match, no request is sent
			// and no error is shown.
			ArrayList<ComponentParent> componentParents = cm.sycToParent("com.norvonix.primary.activity.MainClassSpaceFragment");
			for (ComponentParent c : componentParents) {
				if ("tShuangShiHomeworkComment".equals(c
						.getIdentify())
						|| "sShuangShiHomeworkComment".equals(c
								.getIdentify())) {
					String url = new String(c.getWebUrl());
					// The catId is read from the query of the component's web url.
					String catId = (String) Util.getKY(url).get("catId");
					String[] key = {"accountId", "studentId", "schoolId", "classId", "catId"};
					Object[] value = {UserDataManager.getInstance().getUser().account_id, 
							            mStudentId,
										UserDataManager.getInstance().getCurrentSchoolId(),
										UserDataManager.getInstance().getCurrentClassid(),
										catId};
					String params = Util.buildGetParams(5, key, value);
					MyAsyncHttpClient.get(this, Macro.queryByStudentId + params, new MyJsonResponse(){

						@Override
						public void onMySuccess(JSONObject response) {
							super.onMySuccess(response);
							mData.parse(response);
							// The button is shown only when categories exist, then hidden again if
							// there are no items.
							if (mData.getCategory().getAllList().isEmpty()) {
								mRightBtn.setVisibility(View.GONE);
							} else {
								mRightBtn.setVisibility(View.VISIBLE);
							}
							// On success the current list gets every item, so the first view is
							// unfiltered and mTypeList stays empty until the picker is used.
							if (mData.getList().isEmpty()) {
								mRightBtn.setVisibility(View.GONE);
								showErrorLayout("该学生暂无发布内容");
							} else {
								ArrayList<HomeworkEvaluationItem> list = mData.getList();
								mData.getCurrentList().addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						}
						@Override
						public void onStart() {
							super.onStart();
							mProgress.setVisibility(View.VISIBLE);
						}
						@Override
						public void onMyFailure(JSONObject response) {
							super.onMyFailure(response);
							showErrorLayout("获取内容失败，请稍后重试");
						}
						@Override
						public void onEnd() {
							mProgress.setVisibility(View.GONE);
							super.onEnd();
						}
						
					});
					break;
				}
			}
		} else {
			showErrorLayout("获取学生数据失败");
		}
	}
	
}
