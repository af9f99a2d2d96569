/*
 * Holds the screen for binding a new attendance card or editing an existing one, chosen by whether
 * a CardItem arrives in the launching intent under "item". Submit validates both text fields, then
 * binds through MyAsyncHttpClient or edits through HttpRequest. Both routes end in
 * parsePublishsonObject, which on code 0 returns RESULT_OK and closes the screen. A separate
 * picture flow runs picker, then cropper, then ScaleThread, then UploadRequest, and stores the
 * returned picture id in portraitId. HttpRequest and UploadRequest replies come back through
 * EventHandler.
 */
package com.norvonix.primary.card;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.http.UploadRequest;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

public class NewCardActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;

	private Button submit;

	/**
	 * Request tags passed to HttpRequest and UploadRequest; EventHandler compares msg.arg1 against
	 * them to route a reply.
	 */
	private int PUBLISH = 1;
	private int UPLOAD_FILE = 2;
	private int EDIT = 3;
	/**
	 * Null means bind mode, non-null means edit mode; initLayout, the submit handler, initInfo and
	 * the code 1 message in parsePublishsonObject all branch on it.
	 */
	private CardItem item;
	/**
	 * Starts at 0. It takes the item's portrait_id in edit mode and is overwritten by the
	 * picture_id of each successful upload.
	 */
	private long portraitId = 0;

	private EditText card_name;
	private EditText card_number;

	/**
	 * Created in onCreate before initView, so it exists before any request can be sent.
	 */
	private EventHandler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_card);
		handler = new EventHandler(this);
		initView();
		initInfo();
	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so queued messages do not
	 * keep a closed activity alive. A message that arrives after the activity has been collected
	 * is dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewCardActivity> mActivity;

		public EventHandler(NewCardActivity activity) {
			mActivity = new WeakReference<NewCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			final NewCardActivity activity = mActivity.get();
			if (activity != null) {
				// msg.what picks the kind of reply. For 272 and 275, arg1 must also match the tag
				// this class used, so other replies are ignored.
				switch (msg.what) {
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					if (msg.arg1 == activity.PUBLISH || msg.arg1 == activity.EDIT) {
						activity.parsePublishsonObject(root);
					}
					break;
				case 275:
					JSONObject json = (JSONObject) msg.obj;
					if (msg.arg1 == activity.UPLOAD_FILE) {
						activity.uploadCallback(json);
					}
					break;
				}
			}
		}
	}

	public void initView() {
		// Must run before initInfo, which reads item to fill and lock the fields.
		item = (CardItem) getIntent().getSerializableExtra("item");
		if (item == null) {
			super.initLayout("绑定考勤卡", true, false, "发布");
		} else {
			super.initLayout("修改考勤卡信息", true, false, "发布");
		}

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same button binds in bind mode and edits in edit mode.
				if (item == null) {
					submitAddCard();
				} else {
					modifyCard();
				}
			}
		});

		card_name = (EditText) findViewById(R.id.card_name);
		card_number = (EditText) findViewById(R.id.card_number);

		// 弹出数字键盘
		card_number.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	protected void modifyCard() {
		// A blank number stops the request with a toast, and the name is checked only after that.
		if(card_number.getText() == null || card_number.getText().toString().equals("")){
			Toast.makeText(this, "请填写卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (card_name.getText() == null || card_name.getText().toString().equals("")) {
			Toast.makeText(this, "请填写卡名", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the card id and the new name are sent, because the number field is disabled in edit
		// mode.
		String[] postKeys = new String[] {
				"business_id",
				"card_name",
		};
		Object[] values = new Object[]{
				item.card_id,
				card_name.getText(),
		};
		String param = Util.buildPostParams(2, postKeys, values);
		// The reply reaches EventHandler with tag EDIT and is then handled by
		// parsePublishsonObject.
		HttpRequest request = new HttpRequest(handler, Macro.modify_card,
				EDIT);
		request.postRequest(param);
	}

	private void initInfo() {
		if (item != null) {
			portraitId = item.portrait_id;
			card_number.setText(item.card_number);
			// Locks the card number, since an edit only changes the name.
			card_number.setEnabled(false);
			card_name.setText(item.card_name);
			String url = item.picture_url;
		} else {
			card_number.setEnabled(true);
		}
	}

	public void changeHead() {
		// The permission request is issued and the picker starts right away, without waiting for
		// the user's answer.
		initPermission();
		PhotoPicker.builder()
				.setPhotoCount(1)
				.setShowCamera(true)
				.setShowGif(true)
				.setPreviewEnabled(true)
				.start(this, 233);
	}

	private void initPermission() {
		// Runtime permission checks apply only on API 23 and up. Only permissions not yet granted
		// are requested, and nothing is requested when all are granted.
		if (Build.VERSION.SDK_INT >= 23) {
			int readPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int writePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

			List<String> permissions = new ArrayList<String>();
			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (writePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (!permissions.isEmpty()) {
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}
		}
	}


	public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

	private void submitAddCard() {
		if(card_number.getText() == null || card_number.getText().toString().equals("")){
			Toast.makeText(this, "请填写卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (card_name.getText() == null || card_name.getText().toString().equals("")) {
			Toast.makeText(this, "请填写卡名", Toast.LENGTH_SHORT).show();
			return;
		}
		long relation_id = 0;
		int type = 0;
		// 1家长 2学生
		if (UserDataManager.getInstance().getAppType() == 3) {
			relation_id = UserDataManager.getInstance().getStudentiterm().student_id;
			type = 2;
		} else {
			relation_id = UserDataManager.getInstance().getUser().getAccount_id();
			type = 1;
		}

		String[] postKeys = new String[] {"relation_id", "card_number",
				"card_name", "type"};
		Object[] values = new Object[]{
				relation_id,
				card_number.getText(),
				card_name.getText(),
				type
		};
		RequestParams param = Util.buildPostParams(postKeys, values);
		// Success and failure both go to parsePublishsonObject, so the server's code decides the
		// message in either case.
		MyAsyncHttpClient.post(this, Macro.bangdingCard, param,
				new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response){
				super.onMySuccess(response);
				parsePublishsonObject(response);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				parsePublishsonObject(response);
			}

			@Override
			public void onEnd() {
				super.onEnd();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 233 is the picker started in changeHead. Only the first selected photo is
		// passed on to the crop screen.
		if (resultCode == RESULT_OK && requestCode == 233) {
			List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			if(photos !=null && !photos.isEmpty() ){
				String photo = photos.get(0);
				Intent intent = new Intent(this, ClipImageActivity.class);
				intent.putExtra("path", photo);
				startActivityForResult(intent, Constants.REQUEST_CLIP);
			}
		}
		// This branch runs for any result code as long as data is non-null.
		if(requestCode == Constants.REQUEST_CLIP){
			if(data != null){
				Bundle extras = data.getExtras();

				String strTemp = extras.getString("path");
				if (strTemp != null) {
					if (strTemp.startsWith("file://")) {
						strTemp = strTemp.substring(7, strTemp.length());
					}
					compressedPicture(strTemp);
				}
			}
		}
	}

	private void compressedPicture(String intentUri) {
		ArrayList<String> mediaPaths = new ArrayList<String>();

		mediaPaths.add(intentUri);
		// This Handler is created on the main thread during onActivityResult, so its handleMessage
		// runs on the main thread. msg.obj is the list of output paths from ScaleThread.
		ScaleThread thread = new ScaleThread(getBaseContext(), mediaPaths,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						ArrayList<String> mediaPaths = (ArrayList<String>) msg.obj;
						// An empty list means scaling produced nothing, so no upload is started.
						if (mediaPaths.size() != 0) {
							String newPath = mediaPaths.get(0);
							uploadImage(newPath);
						} else {
							T.showShort(NewCardActivity.this, "图片处理失败");
						}
					}
				});
		thread.start();

	}

	private void uploadImage(String path) {
		// Passes the shared handler with tag UPLOAD_FILE, so the reply comes back as message 275
		// to uploadCallback.
		UploadRequest request = new UploadRequest(handler, Macro.uploadUrl,
				UPLOAD_FILE, path, "");
		request.uploadRequest();
	}

	private void uploadCallback(JSONObject json) {
		// A null reply shows the failure toast. A reply without "target" shows no toast and leaves
		// portraitId unchanged.
		if(json != null){
			JSONObject data = json.optJSONObject("target");
			if(data != null){
				Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
				portraitId = data.optLong("picture_id");
				String path = data.optString("picture_url");
			}
		}
		else{
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {			
			// A missing code yields -10, which matches no branch, so nothing is shown. A null json
			// is ignored as well.
			int code = json.optInt("code", -10);
			if(code == 0){		
				Toast.makeText(this, R.string.card_bind_success, Toast.LENGTH_SHORT).show();	
				Intent intent = new Intent();
				// The caller receives RESULT_OK with an empty intent before the screen closes.
				setResult(RESULT_OK, intent);
				finish();
				
			} 
			else if(code == -1){
				String text = json.optString("text");
				// When the server sends no text, a built-in message is used instead.
				if(text == null || text.length() == 0){
					text = "卡号不存在";
				}
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			}
			else if(code == 1 && item == null){
				Toast.makeText(this, R.string.card_has_bind, Toast.LENGTH_SHORT).show();
			}
			else if(code == 1 && item != null){
				Toast.makeText(this, "修改考勤卡信息失败", Toast.LENGTH_SHORT).show();
			}
			else if(code == -2){
				Toast.makeText(this, "服务器内部错误", Toast.LENGTH_SHORT).show();
			}

		} 
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
