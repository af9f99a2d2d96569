/*
 * Shows a school feed screen with an advertisement banner, up to four module entries in a header,
 * and a paged list of posts that the user can like, comment on, delete, share and download from.
 * Pages are fetched into albumnData, which the adapter reads directly. Adapter callbacks in
 * mListener send requests whose responses change albumnData items in place and then notify the
 * adapter. The callbacks record the chosen item and reply target in shared fields, which the send
 * and delete paths copy when their request goes out. The stopRefresh flag lets the next resume or
 * show skip its reload.
 */
package com.norvonix.primary.school;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivityViewWebActivity;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainFunHomeActivity;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.adapter.TeacherCommunityAdapter;
import com.norvonix.primary.albumn.AlbumnData;
import com.norvonix.primary.albumn.AlbumnItem;
import com.norvonix.primary.babyworks.ListBabyWorksActivity;
import com.norvonix.primary.common.base.BaseMainFragment;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.BannerImageLoader;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.cook.DetailCookActivity;
import com.norvonix.primary.download.DownLoadConfirmActivity;
import com.norvonix.primary.listener.SoftKeyboardStateWatcher;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.redpoint.RedData;
import com.norvonix.primary.school_news.ListSchoolNewsActivity;
import com.norvonix.primary.service.share.SocialShareService;
import com.norvonix.primary.view.InputMessageView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainPubSchoolFragment extends BaseMainFragment{

	/**
	 * Record the list size just before and just after a page is parsed, so onEnd can tell the list
	 * view whether the request added any items.
	 */
	int countBefore; int countAfter;
	
	private Unbinder unbinder;
	
	@BindView(R.id.public_head_title)
	TextView public_head_title;
	
	@BindView(R.id.listview_school_fragment)
	MainSchoolListView mListView;
	
	@BindView(R.id.inputview_school_show)
	InputMessageView mInputView;
	
	@BindView(R.id.public_head_in)
	TextView publishBtn;
	
	private TeacherCommunityAdapter mAdapter;
	private AdvertiseData advertiseData = new AdvertiseData();
	private AlbumnData  albumnData = new AlbumnData();
	private RedData redData = new RedData();
	
	@BindView(R.id.banner)
	Banner banner;
	@BindView(R.id.layout_head_school)
	RelativeLayout layout_head_school;
	
	/**
	 * Consumed by the next onResume or onHiddenChanged: when true, that call only resets it to
	 * false and skips the reload. onDownLoadClick and setStopRefresh set it.
	 */
	private boolean stopRefresh = false;
	
	@BindView(R.id.progress_school_fragment)
	View mProgress;
	
	/**
	 * Header height in dp, converted to pixels in the scroll listener; the title bar becomes fully
	 * opaque once the list has scrolled this far.
	 */
	private int head_height = 265;
	
	/**
	 * Ordered module list; the four header layouts map to indexes 0 to 3, and a click does nothing
	 * if its index is missing.
	 */
	private ArrayList<ComponentParent> componentParents;
	
	private void setModule(){
		ComponentManager componentManager = new ComponentManager(BbcApplication.context);
		// The fully qualified name of this class is the key for the module lookup.
		componentParents = componentManager.sycToParent("com.norvonix.primary.school.MainPubSchoolFragment");
		
		if(componentParents.size() == 0){
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// API level 19 or later uses a 265 dp header and earlier levels use 245 dp.
		int version_SDK = Build.VERSION.SDK_INT;
		if(version_SDK >= 19){
			head_height = 265;
		}else{
			head_height = 245;
		}
		
		// Runs before any view exists, so componentParents is filled before a header click can
		// read it.
		setModule();
		
		View v = inflater.inflate(R.layout.n_main_school, container,false);
		// Binding must come before initClickLayout and initView, which use the bound fields;
		// onDestroyView releases the binding through unbinder.
		unbinder = ButterKnife.bind(this, v);
		initClickLayout(v);
		initView();
		shareService = new SocialShareService(getActivity()).configDefaultPlatform();
		return v;
	}
	
	private void initView() {
		public_head_title.setText("趣味校园");
		// The publish button is shown for app type 1, hidden for type 3, and hidden for type 2
		// unless the school space right is granted; other types keep the layout's default.
		int appType = UserDataManager.getInstance().getAppType();
		boolean allow_school_space = UserDataManager.getInstance().getAppRight().allow_school_space;
		if (appType==2 && !allow_school_space) {
			publishBtn.setVisibility(View.GONE);
		}
		if(appType==3){
			publishBtn.setVisibility(View.GONE);
		}
		if(appType==1){
			publishBtn.setVisibility(View.VISIBLE);
		}
		
		publishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("businesstype", RecordActivity.PublishType.SCHOOL_SHOW);
				intent.setClass(getContext(), RecordActivity.class);
				MainPubSchoolFragment.this.startActivityForResult(intent, 10010);
				
			}
		});
		mInputView.setOnSendListener(mOnSendListener);
		// The adapter reads albumnData itself, so any code that changes that data only has to call
		// notifyDataSetChanged.
		mAdapter = new TeacherCommunityAdapter(getActivity(), mListener,albumnData);
		mListView.setAdapter(mAdapter);
		mListView.setOnLoadMoreListener(new MainSchoolListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				onRequestMore();
			}
		});
		
		// Estimates how far the list has scrolled and fades the title bar in over the header
		// height.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mCurrentfirstVisibleItem = 0;
			// Caches the last seen height and top of each position while it is the first visible
			// row, so getScrollY can add up rows that have scrolled away.
			private SparseArray recordSp = new SparseArray(0);

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				//firstVisibleItem 是当前第一个可见item的位置

				mCurrentfirstVisibleItem = firstVisibleItem;
				View firstView = view.getChildAt(0);
				if (null != firstView) {
					ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
					// Recomputed on every scroll event from the cached rows above the first
					// visible one.
					int h = getScrollY();

					int pic_height = Util.dp2px(getContext(),head_height);
					// With a 795 px header (265 dp at density 3) and h = 400, alpha is 400 / 795 *
					// 255 = 128.3, truncated to 128, about half opaque.
					if (h < pic_height) {//滑动距离未超过头部高度时，标题栏随之渐变透明，超过了就设置不透明
						double alpha_d = (double)h / pic_height *255;
						int alpha = (int)alpha_d;
						// mutate() gives this view its own drawable state, so changing the alpha
						// does not affect other views that share the same background resource.
						layout_head_school.getBackground().mutate().setAlpha(alpha);
						public_head_title.setTextColor(Color.argb(alpha,255,255,255));
					} else {
						layout_head_school.getBackground().mutate().setAlpha(255);
						public_head_title.setTextColor(Color.argb(255,255,255,255));
					}
				}
			}


			// Adds the cached heights of all positions above the first visible one and subtracts
			// its top. For example, rows 0 and 1 of 300 and 200 px with row 2 at top -50 give 500
			// + 50 = 550. Positions never recorded count as zero.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
					ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
					if (null != itemRecod) {
						height += itemRecod.height;
					}
				}
				ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
				if (null == itemRecod) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}

			class ItemRecod {
				int height = 0;
				int top = 0;
			}
		});
	}
	
	private void initData(){
		banner.setImageLoader(new BannerImageLoader());
        // 设置风格
        banner.setBannerStyle(1);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(7);
        // Advertisements are fetched only while none are cached; later calls restart the banner
        // from advertiseData with no network request.
        if(advertiseData.getCount() == 0){
        	requestAdvertise();
        }else{
        	banner.setImages(advertiseData.getImageUrls());//设置网络图片URL
        	banner.setOnBannerClickListener(mBannerClickListener);
			   
        	banner.start();
        	banner.startAutoPlay();
        }
	}
	
	//获取广告
	private void requestAdvertise(){
		// The current school id is the only query parameter; success fills advertiseData and
		// starts the banner, and failure only shows a toast.
		client.get(getContext(), Macro.get_adcontent
				+ "?school_id="
				+ UserDataManager.getInstance().getCurrentSchoolId(),
				new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						advertiseData.parseAdvertiseData(response);
						banner.setImages(advertiseData.getImageUrls());//设置网络图片URL
						banner.setOnBannerClickListener(mBannerClickListener);
						   
			        	banner.start();
			        	banner.startAutoPlay();
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(getContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	//获取分享列表
	private void requestSchoolShare(long tagid,int forward){
		// tagid is the cursor id and forward is the paging direction; each request asks for 10
		// items.
		String[] key = {"type", "reference_id", "tagid", "forward", "page_size"};
		Object values[] = {7, UserDataManager.getInstance().getCurrentSchoolId(), tagid, forward, 10};
		RequestParams params = Util.buildPostParams(key, values);
		client.post(getContext(), Macro.classalbumnUrl, params, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// A cursor of 0 is the full reload used by onResume, onHiddenChanged and post
				// deletion, so the old items are cleared before the response is parsed.
				if(tagid == 0){
					albumnData.clearData();
				}
				 countBefore = albumnData.list.size();
				albumnData.parseAlbumListData(response);
				countAfter = albumnData.list.size();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStart() {
				super.onStart();
				showObtaining();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				Toast.makeText(getContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
			}

			// Runs after success or failure. It hides the progress view and reports whether more
			// data came: 20 items before and 30 after pass true, equal counts pass false.
			@Override
			public void onEnd() {
				super.onEnd();
				dismissObtaining();
				if (countBefore != countAfter)
					mListView.onLoadMoreComplete(true);
				else
					mListView.onLoadMoreComplete(false);
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();
		// A set flag skips only this one refresh and is then cleared.
		if(stopRefresh){
			stopRefresh = false;
		}else{
			// A new adapter is attached and the first page is reloaded on every resume that is not
			// skipped.
			initData();
			mAdapter = new TeacherCommunityAdapter(getContext(), mListener,albumnData);
			mListView.setAdapter(mAdapter);
			requestSchoolShare(0L, 1);
			refreshDot();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(stopRefresh){
			stopRefresh = false;
		}else{
			// Showing the tab restarts the banner and reloads posts and red dots; hiding it stops
			// the banner, detaches the keyboard layout listener and releases all video players.
			if(!hidden){
				banner.startAutoPlay();
				mAdapter = new TeacherCommunityAdapter(getContext(), mListener,albumnData);
				mListView.setAdapter(mAdapter);
				requestSchoolShare(0L, 1);
				refreshDot();
			}else{
				banner.stopAutoPlay();
				
				if (mInputView != null) {
					mInputView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
					// Cleared so the next setKeyboard call builds and registers a new listener.
					mGlobalLayoutListener = null;
				}
				JCVideoPlayer.releaseAllVideos();
			}
			// In both cases the keyboard is hidden and the comment input closed.
			Util.hideKeyBoard(getContext(), mInputView.getEditTextView());
			mInputView.setVisibility(View.GONE);
		}
	}
	
private OnBannerClickListener mBannerClickListener = new OnBannerClickListener(){
		@Override
		public void OnBannerClick(int position) {
			// Returns when no advertisements are cached, which avoids indexing an empty list.
			if(advertiseData == null || advertiseData.getCount() == 0){
				return;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The index is shifted by one, so the listener's positions are treated as starting at
			// 1: position 1 opens the first advertisement.
			bundle.putString("title", advertiseData.getAdvertiseList().get(position-1).title);
			bundle.putString("url", advertiseData.getAdvertiseList().get(position-1).link);
			bundle.putBoolean("isShare", true);
			bundle.putSerializable("shareType", ActivityViewWebActivity.ShareType.SCHOOL_PIC);
			bundle.putString("shareThumb", "");
			intent.setClass(getContext(), ActivityViewWebActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};
	
	@Override
	public void onStop() {
		super.onStop();
		banner.stopAutoPlay();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mGlobalLayoutListener != null && getActivity() != null) {
			getActivity().getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(mGlobalLayoutListener);
			mGlobalLayoutListener = null;
		}
		unbinder.unbind();
	}

	/**
	 * isLikeOk blocks a second like request while one is pending; isDisliskeok does the same for
	 * delete requests. Each is reset in its request's success and failure callbacks.
	 */
	public boolean isLikeOk = false;
	public boolean isDisliskeok = false;
	
	/**
	 * Item index and reply target chosen by the latest adapter callback. onSend and delete copy
	 * them when the request is sent, so a later click cannot change which item the response
	 * updates.
	 */
	private int position;
	private long receiverId;
	private String receiverName;
	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			ComponentParent componentParent = null;
			
			// Each header layout picks the module at its fixed index; a shorter list leaves
			// componentParent null and the click is ignored.
			switch (v.getId()) {
				case R.id.school_teachers_layout:{
						if(componentParents.size() >= 1){
							componentParent = componentParents.get(0);
						}
					break;
				}
				
				case R.id.school_news_layout:{
					if(componentParents.size() >= 2){
						componentParent = componentParents.get(1);
					}
					break;
				}
				case R.id.school_pic_layout:{
					if(componentParents.size() >= 3){
						componentParent = componentParents.get(2);
					}
					break;
				}
				case R.id.school_cook_layout:{
					if(componentParents.size() >= 4){
						componentParent = componentParents.get(3);
					}
					break;
				}
				default:
					break;
			}
			
			if(componentParent == null)
				return;
			// When the VIP check returns true, navigation stops there.
			if(Util.showVipNotice(getContext(), componentParent.isVip()))
				return;
			
			// Both identifiers in each pair open the same screen; an identifier matching none of
			// the four pairs does nothing.
			if("tOfficalWebsite".equals(componentParent.getIdentify()) || "sOfficalWebsite".equals(componentParent.getIdentify())){
				Intent officalIntent = new Intent(getContext(),MainFunHomeActivity.class);
				officalIntent.putExtra("pageTitle", componentParent.getName());
				officalIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				MainPubSchoolFragment.this.startActivity(officalIntent);
			}else if("tSchoolNews".equals(componentParent.getIdentify()) || "sSchoolNews".equals(componentParent.getIdentify())){
				intent.putExtra("pageTitle", componentParent.getName());
				intent.setClass(getContext(), ListSchoolNewsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity();
				MainPubSchoolFragment.this.startActivityForResult(intent, 1);
			}else if("tStudentWork".equals(componentParent.getIdentify()) || "sStudentWork".equals(componentParent.getIdentify())){
				intent.putExtra("pageTitle", componentParent.getName());
				intent.setClass(getContext(), ListBabyWorksActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity();
				MainPubSchoolFragment.this.startActivityForResult(intent, 1);
			}else if("tWeekCook".equals(componentParent.getIdentify()) || "sWeekCook".equals(componentParent.getIdentify())){
				intent.putExtra("pageTitle", componentParent.getName());
				intent.setClass(getContext(), DetailCookActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity();
				MainPubSchoolFragment.this.startActivityForResult(intent, 1);
			}
		}
	};
	

	private BabyShowListener mListener = new BabyShowListener() {
		@Override
		public void onGoodClik(int pos) {
			position = pos;
			final AlbumnItem data = albumnData.getItem(pos);
			if (data == null)
				return;
			// An existing like is removed by deleting its goodId record with type 10023, the same
			// type used for replies; delete tells the two apart by comparing against goodId.
			if (data.islike) {
				delete(data.goodId, 10023);
			} else if(!isLikeOk){
				
				// Set before the request so repeated taps do not send duplicate likes.
				isLikeOk = true;
				Long id = data.message_id;
				Long senderid = UserDataManager.getInstance().getUser().getAccount_id();
				String[] key = {"business_type", "business_id", "reply_type", "sender_id", "receiver_id"};
				Object[] value = {10014, id, 1, senderid, 0};
				RequestParams params = Util.buildPostParams(key, value);
				client.post(getContext(), Macro.replyMessageUrl, params, new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						data.setIslike(true);
						// The server's target id is stored so a later unlike can delete this exact
						// record.
						data.goodId = response.optLong("target");
						int count = data.getNum_of_like();
						data.setNum_of_like(count + 1);
						// name_of_like is a comma-separated list: the first liker is stored alone,
						// and later ones are appended, so "A" plus B gives "A,B".
						if(data.name_of_like == null || data.name_of_like.equals("")){
							data.setName_of_like(UserDataManager.getInstance().getUser().name);
						}else{
							if(!data.name_of_like.equals(""))
								data.setName_of_like(data.name_of_like+","+UserDataManager.getInstance().getUser().name);
						}
						mAdapter.notifyDataSetChanged();
						isLikeOk = false;
					}
					
					@Override
				public void onMyFailure(JSONObject response) {
					super.onMyFailure(response);
					Toast.makeText(getContext(), "点赞失败！", Toast.LENGTH_SHORT).show();
					isLikeOk = false;
					}
				});
			}
		}

		@Override
		public void onCommentClick(int pos, long parentId, String msg, long receveid) {
			AlbumnItem data = albumnData.getItem(pos);
			if (data == null)
				return;
			// Opens the input view and hides the tab bar while the user types.
			mInputView.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).mTabHost.setVisibility(View.GONE);
			Util.showKeyBoard(getContext(), mInputView.getEditTextView());
			Long id = data.message_id;
			String text = "";
			// The reply prefix is added only when a name was passed and the target is not the
			// current user.
			if (!TextUtils.isEmpty(msg) && UserDataManager.getInstance().getUser().getAccount_id()!=receveid) {
				text = getResources().getString(R.string.review)+ msg + ":";
			}
			// The input view keeps the post id and parent id and returns them to onSend.
			mInputView.setIds(id, parentId, text);
			position = pos;
			receiverName = msg;
			receiverId = receveid;
			// Registers the layout listener that keeps the input view and tab bar in step with the
			// keyboard.
			setKeyboard();
		}

		@Override
		public void onCollectClick(int pos) {//收藏
			AlbumnItem data = albumnData.getItem(pos);
			if (data == null || data.isIscollete())
				return;
			position = pos;
			Long id = data.message_id;
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("show_id", String.valueOf(id)));
			// The collected state changes only locally, and never for the user's own posts.
			if(data.publisher_id != UserDataManager.getInstance().getUser().getAccount_id()){
				data.setIscollete(true);
			}
		}

		@Override
		public void onDeleteClick(int pos) {
			position = pos;
			AlbumnItem data = albumnData.getItem(pos);
			if (data == null)
				return;
			// deleteItem asks for confirmation first; because the type is not 10023, a successful
			// delete reloads the whole list.
			deleteItem(data.getMessage_id(), 10014);
		}

		@Override
		public void onMoreClick(int pos) {
		}

		@Override
		public void onShareClick(int pos) {
			AlbumnItem data = albumnData.getAlbumnData(pos);
			String videoUrls = data.videoUrls;
			String title = data.title;
			String thumbUrl = "";
			String picurls = data.content;
			if (picurls != null) {
				// The first comma-separated URL in content becomes the thumbnail, with "/b/"
				// replaced by "/s/"; with no content the thumbnail stays empty.
				String[] split = picurls.split(",");
				if (split.length > 0) {
					thumbUrl = split[0];
				}
			}
			thumbUrl = thumbUrl.replace("/b/", "/s/");
			String link = Macro.shareUrl + data.message_id;

			// A post with no video URLs is shared as an image and link, otherwise as a video; a
			// missing title becomes empty.
			if (StringUtils.isEmpty(videoUrls)) {
				if (StringUtils.isEmpty(title)) {
					title = "";
				}
				shareService.shareImgAndLink(thumbUrl, link, "", title);
			} else {
				if (StringUtils.isEmpty(title)) {
					title = "";
				}
				shareService.shareVideo(link, "", thumbUrl, title);
			}
			shareService.openShare(getActivity(), false);
		}

		@Override
		public void onOpenVideoClick(int pos) {
		}

		@Override
		public void onDownLoadClick(int pos) {
			// Set before leaving for the download screen, so returning from it does not reload the
			// list.
			stopRefresh = true;
			position = pos;
			AlbumnItem data = albumnData.getAlbumnData(position);
			if (data == null) {
				return;
			}
			download(data);
		}
		
		@Override
		public void onCommentDeleteClick(final int position, int replyPosition) {
            MainPubSchoolFragment.this.position = position;
            AlbumnItem data = albumnData.getAlbumnData(position);
            ArrayList<ReplyData> replyDatas = data.getmReplys();
            ReplyData replyData = replyDatas.get(replyPosition);
            long replyId = replyData.getReply_id();
            // A reply can be deleted only by its sender or when the app type is 1.
            if(replyData.getSender_id().longValue() == UserDataManager.getInstance().getUser().account_id || UserDataManager.getInstance().getAppType() == 1) {
                deleteItem(replyId, 10023);
            }
        }
	};

	public void onRefresh(){
			// Requests items past the newest loaded id with forward 1.
			requestSchoolShare(albumnData.getMaxId(), 1);
	}

	public void onRequestMore() {
		// Older items are requested below the smallest id with forward 0; when the list is empty,
		// forward 1 is used instead.
		if (albumnData.getCount() > 0) {
			requestSchoolShare(albumnData.getMinAlbumn(), 0);
		} else {
			requestSchoolShare(albumnData.getMinAlbumn(), 1);
		}
	}

	/**
	 * Only the first comma-separated video URL is handed to the download confirmation screen. A
	 * null item or null URL does nothing.
	 */
	private void download(AlbumnItem item) {
		if (item == null)
			return;
		String videoUrl = item.videoUrls;
		if (videoUrl == null)
			return;
		String[] urls = videoUrl.split(",");
		// A string made only of commas splits into an empty array, which this check catches.
		if (urls.length <= 0)
			return;
		String url = urls[0];
		DownLoadConfirmActivity.startDownLoadConfirmActivity(url, getActivity());
	}


	/**
	 * The record is deleted only after the user confirms; cancel or back just closes the dialog.
	 */
	public void deleteItem(final long record_id, final int business_type) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("删除该条记录？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(record_id, business_type);
					}
				}).setCancelable(true).create();
		dialog.show();
	}


		private InputMessageView.OnSendListener mOnSendListener = new InputMessageView.OnSendListener() {
			@Override
			public void onSend(final String msg, long feedId, final long parentId) {
				// An empty message is ignored and leaves the input open.
				if (!msg.equals("")) {
					Long accoundid = UserDataManager.getInstance().getUser().account_id;
					String[] key = { "business_type", "business_id", "reply_type",
							"content", "sender_id", "receiver_id" };
					// A parentId of -1 marks a top-level comment, sent with receiver 0; otherwise
					// the receiver id stored by onCommentClick is used.
					Object[] value = new Object[] { 10014, feedId, 2, msg, accoundid,
							parentId == -1L ? 0L : receiverId };
					RequestParams params = Util.buildPostParams(key, value);
					// Copied now, so a new comment click before the response arrives cannot change
					// which item or receiver is updated.
					final int itemPosition = position;
					final long replyReceiverId = receiverId;
					final String replyReceiverName = receiverName;
					client.post(getContext(), Macro.replyMessageUrl, params, new MyJsonResponse() {
						@Override
						public void onMySuccess(JSONObject response) {
							super.onMySuccess(response);
							long replyId = response.optLong("target");
							// The new reply is added locally to the item at the position captured
							// when the request was sent, so the list is not reloaded.
							AlbumnItem feed = albumnData.getListData().get(itemPosition);
							ArrayList<ReplyData> mReply = feed.getmReplys();
							if(mReply == null) {
								mReply = new ArrayList<ReplyData>();
								feed.setmReplys(mReply);
							}
							ReplyData r = new ReplyData();
							r.setReply_id(replyId);
							r.setContent(msg);
							r.setSender_name(UserDataManager.getInstance().getUser().name);
							r.setSender_id(UserDataManager.getInstance().getUser().getAccount_id());
							// Receiver fields are filled only for replies to another comment.
							if (parentId != -1) {
								r.setReceiver_id(replyReceiverId);
								r.setReceiver_name(replyReceiverName);
							}
							// The reply time shown is the device's local time, not a value from
							// the server.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String dateString = formatter.format(System.currentTimeMillis());
							r.setReply_time(dateString);
							mReply.add(r);
							feed.setNum_of_reply(feed.getNum_of_reply() + 1);
							feed.setName_of_like(feed.name_of_like);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onMyFailure(JSONObject response) {
							super.onMyFailure(response);
							Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					});
					// The input closes and the tab bar returns right after sending, without
					// waiting for the response.
					Util.hideKeyBoard(getContext(), mInputView.getEditTextView());
					mInputView.setVisibility(View.GONE);
					((MainActivity) getActivity()).mTabHost.setVisibility(View.VISIBLE);
				}
			}
		};

	/**
	 * Watches window layout to guess whether the soft keyboard is open. If the hidden part of the
	 * root view is more than a tenth of its height, the input stays visible and the tab bar is
	 * hidden. For example, root 1920 and visible bottom 1100 give 820 > 192, so the keyboard
	 * counts as open.
	 */
	public void setKeyboard() {
		final View decorView = getActivity().getWindow().getDecorView();
		final Rect[] rect = { new Rect() };
		if (mGlobalLayoutListener == null) {
			mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					rect[0] = new Rect();// 创建一个Rect用于输出该Activity
					// 可见范围decorView
					decorView.getWindowVisibleDisplayFrame(rect[0]);// 获取该Activity可见范围内显示的大小
					int devHeitgh = decorView.getRootView().getHeight();// 获取根视图高度
					int reb = rect[0].bottom;
					int rootInvisibleHeight = devHeitgh - reb;// 计算键盘高度
					if (rootInvisibleHeight > (devHeitgh / 10)) {
						mInputView.setVisibility(View.VISIBLE);
						mInputView.getEditTextView();
						
					} else {
						mInputView.setVisibility(View.GONE);
					}
					((MainActivity) getActivity()).mTabHost.setVisibility(mInputView
							.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
				}
			};
		}
		// Removing before adding ensures repeated comment clicks register the listener only once.
		decorView.getViewTreeObserver().removeOnGlobalLayoutListener(
				mGlobalLayoutListener);
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				mGlobalLayoutListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

	private void showObtaining(){
		mProgress.setVisibility(View.VISIBLE);
	}
	
	//清除加载窗
	private void dismissObtaining(){
		mProgress.setVisibility(View.GONE);
	}
	
	//刷新各模块的红点
	private void refreshDot(){
		// Each red-dot key maps to a pair of module identifiers whose dots are turned on or off in
		// the list header.
		redData.requestRedDot(new String[]{"SCHOOL_NEWS", "SCHOOL_WORKS", "SCHOOL_COOK"}, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				redData.analysis(response);
				HashMap<String, Boolean> hashmap = redData.getRedpoint();
				if(hashmap.get("SCHOOL_NEWS")){
					mListView.getmHeaderView().setOpenRod(new String[]{"tSchoolNews", "sSchoolNews"});
				}else{
					mListView.getmHeaderView().setCloseRod(new String[]{"tSchoolNews", "sSchoolNews"});
				}
				if(hashmap.get("SCHOOL_WORKS")){
					mListView.getmHeaderView().setOpenRod(new String[]{"tStudentWork", "sStudentWork"});
				}else{
					mListView.getmHeaderView().setCloseRod(new String[]{"tStudentWork", "sStudentWork"});
				}
				if(hashmap.get("SCHOOL_COOK")){
					mListView.getmHeaderView().setOpenRod(new String[]{"tWeekCook", "sWeekCook"});
				}else{
					mListView.getmHeaderView().setCloseRod(new String[]{"tWeekCook", "sWeekCook"});
				}
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
			}
		});
	}
	
	/**
	 * All four header layouts share one listener, which tells them apart by view id.
	 */
	private void initClickLayout(View view){
		RelativeLayout schoolNewsLayout = (RelativeLayout) view.findViewById(R.id.school_news_layout);
		schoolNewsLayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolTeacherLayout = (RelativeLayout) view.findViewById(R.id.school_teachers_layout);
		schoolTeacherLayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolPiclayout = (RelativeLayout) view.findViewById(R.id.school_pic_layout);
		schoolPiclayout.setOnClickListener(mOnCLickListener);
		RelativeLayout schoolCooklayout = (RelativeLayout) view.findViewById(R.id.school_cook_layout);
		schoolCooklayout.setOnClickListener(mOnCLickListener);
	}
	
	private SocialShareService shareService;
	private SoftKeyboardStateWatcher softKeyboardStateWatcher;

	/**
	 * 删除发送记录
	 */
	private void delete(final long business_id,final int business_type) {
		// business_type 10023 with the post's goodId undoes a like, and 10023 with any other id
		// deletes a reply; other types delete a whole post.
		String[] key = { "business_id", "business_type" };
		Object[] value = { business_id, business_type };
		String params = Util.buildGetParams(2, key, value);
		// Only one delete can be pending; further calls return until its response resets the flag.
		if(isDisliskeok){
			return;
		}
		isDisliskeok = true;
		final int itemPosition = position;
		client.get(getActivity(), Macro.deleteBusiness + params,
				new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						if (business_type == 10023) {
							// The position is captured when the request is sent, so later clicks do
							// not change which item is updated.
							AlbumnItem item = albumnData.getAlbumnData(itemPosition);
							// Reply ids are matched against the item's replies and the first match
							// is removed, stopping the loop right after it.
							if (item.goodId != business_id) {
								ArrayList<ReplyData> replys = item.getmReplys();
								for (ReplyData reply : replys) {
									if (reply.getReply_id() == business_id) {
										replys.remove(reply);
										break;
									}
								}
							} else{
								item.setIslike(false);
								item.goodId = 0;
								int count = item.getNum_of_like();
								item.setNum_of_like(count - 1);
								// If the user is the only liker the list is emptied; otherwise
								// every entry equal to the user's name is dropped, so "A,B,C"
								// without B becomes "A,C".
								if(item.name_of_like.equals(UserDataManager.getInstance().getUser().name)){
									item.name_of_like = "";
								}else {
									String[] names=item.name_of_like.split(",");
									StringBuffer buffer=new StringBuffer();
									for (int i=0;i<names.length;i++){
										String iterator=names[i];
										if(iterator.equals(UserDataManager.getInstance().getUser().name)){
											continue;
										}else {
											if(buffer.length()>0){
												buffer.append(",");
											}
										}
										buffer.append(iterator);
									}
									item.name_of_like=buffer.toString();
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// Deleting a post rebuilds the adapter and reloads the first page.
							Toast.makeText(getActivity(),
									R.string.delete_success, Toast.LENGTH_SHORT).show();
							mAdapter = new TeacherCommunityAdapter(getContext(), mListener,albumnData);
							mListView.setAdapter(mAdapter);
							requestSchoolShare(0L, 1);
						}
						isDisliskeok = false;
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(getActivity(), "删除失败！",Toast.LENGTH_SHORT).show();
						isDisliskeok = false;
					}
				});
	}

	/**
	 * Lets other code skip the next automatic refresh in onResume or onHiddenChanged.
	 */
	public void setStopRefresh(boolean b) {
		stopRefresh = b;
	}
}
