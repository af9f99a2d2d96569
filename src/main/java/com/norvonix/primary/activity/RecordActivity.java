/*
 * Drives a post composer where the user types text and attaches either photos or a single video,
 * then publishes it to a class or school feed chosen by the PublishType extra. The operationtype
 * field records which kind of media is attached; it limits what the attach sheet offers and picks
 * the publish path. Photos and videos come back through onActivityResult. On publish, photos go
 * through ScaleThread and mHandler, or the video and its thumbnail go straight to
 * requestUploadFile. The returned file ids are joined and passed through publish to
 * requestPublish, and a successful post sets RESULT_OK and finishes.
 */
package com.norvonix.primary.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melnykov.fab.ObservableScrollView;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.adapter.PhotoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.video_compression.ActivityVideoTrimmer;
import com.norvonix.primary.video_compression.videotrimmer.utils.FileUtils;
import com.norvonix.primary.video_record.CustomRecordActivity;
import com.norvonix.primary.view.DialogIosSheet;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordActivity extends BasicAppCompatActivity {

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    /**
     * Serializable so it can travel as the "businesstype" intent extra read in initData; getValue
     * is sent as the "type" field of the publish request, 7 for SCHOOL_SHOW and 2 for CLASS_SPACE.
     */
    public enum PublishType implements Serializable {
        SCHOOL_SHOW(7), CLASS_SPACE(2);

        private int value;

        PublishType(int t) {
        	value = t;
        }
        
        public int getValue() {
        	return value;
        }
    }

    /**
     * Request code used by initPermission when it asks for both storage permissions at once.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    private static final String TAG = "RecordActivity";

    private String title = "";
    private PublishType type;
    public View mProgress;

    private ObservableScrollView mScrollView;

    private ImageView mBtnBack;
    private TextView mBtnPublish;

    private EditText mEditText;

    // photos
    private RecyclerView mRecyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * Backing list shared with photoAdapter; every change to it is followed by
     * notifyDataSetChanged so the grid matches.
     */
    public ArrayList<String> mPathShow;
    
    private RelativeLayout item_video_layout;
    private ImageView item_image_video;
    /**
     * videoPath and videoPicPath are always set together from a result bundle and cleared together
     * by the video delete button.
     */
    private String videoPath;
    private String videoPicPath;
    /**
     * Drives both showBottomDialog and the publish switch; only 0, 10002, 10003 and 10005 are
     * assigned in this class.
     */
    private int operationtype = 0;//0-无，10002-图片，10003-本地视频，10005-拍摄的视频
    private ImageView video_delete;
    private final int PIC_SIZE = 50;
    /**
     * Recomputed as PIC_SIZE minus the current photo count, e.g. 50 - 12 = 38 more photos may be
     * picked.
     */
    private int pictureSizeLimit;//剩余可选图片的数量
    
    PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {

        @Override
        public void onItemClickListener(int position) {
            // The last adapter position opens the attach sheet instead of a preview; if the
            // adapter reports four items, a tap on position 3 opens the sheet.
            if (position == RecordActivity.this.photoAdapter.getItemCount()-1) {
                showBottomDialog();
            } else {
                // The preview is started for a result, which comes back under
                // PhotoPreview.REQUEST_CODE and replaces the whole list.
                PhotoPreview.builder()
                        .setPhotos(mPathShow)
                        .setCurrentItem(position)
                        .start(RecordActivity.this);
            }     
        }

        @Override
        public void onDeleteClickListener(int position) {
            mPathShow.remove(position);
            photoAdapter.notifyDataSetChanged();
            // Going back to 0 once the last photo is removed lets the sheet offer the video
            // options again.
            if (mPathShow.size() == 0) {
            	operationtype = 0;
            } else {
            	operationtype = 10002;
            }
        }

    };

    /**
     * Chooses sheet items from operationtype so photos and a video are never mixed: with a video
     * attached (10003 or 10005) only the two video sources appear, with photos (10002) only the
     * photo picker, and otherwise all three.
     */
    private void showBottomDialog() {
    	if (operationtype == 10005 || operationtype == 10003) {
    		new DialogIosSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
			.addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue,
                new DialogIosSheet.OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		               takeVideo();
		            }
		        }).addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue,
		                new DialogIosSheet.OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		               chooseVideo();
		            }
		        }).show();
    	} else if (operationtype == 10002) {
    		new DialogIosSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
    		.addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                new DialogIosSheet.OnSheetItemClickListener() {
			        @Override
			        public void onClick(int which) {
			           choosePhoto();
			        }
			    }).show();
    	} else {
    		new DialogIosSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
        	.addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                    new DialogIosSheet.OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		               choosePhoto();
		            }
		        }).addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue,
		                new DialogIosSheet.OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		               takeVideo();
		            }
		        }).addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue,
		                new DialogIosSheet.OnSheetItemClickListener() {
		            @Override
		            public void onClick(int which) {
		               chooseVideo();
		            }
		        }).show();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // initData must run before initView because initTitle builds the header from the title
        // that initData picks.
        setContentView(R.layout.activity_record);
        initData();
        initView();
        pictureSizeLimit = PIC_SIZE;
    }

    @Override
    public void onResume() {
    	
        super.onResume();
        // Refreshes the grid on every return, including after the picker and preview screens
        // close.
        photoAdapter.notifyDataSetChanged();
        MobclickAgent.onPageStart("发布页面");
    	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
    	
        super.onPause();
        MobclickAgent.onPageEnd("发布页面");
    	MobclickAgent.onPause(this);
    }

    private void initData() {
    	
        // For any other value the title stays empty, giving a header of just the prefix.
        type = (PublishType)getIntent().getSerializableExtra("businesstype");
        if (type == PublishType.CLASS_SPACE) {
            title = "班级空间";
        } else if (type == PublishType.SCHOOL_SHOW) {
            title = "趣味校园";
        }
    }

    private void initView() {
    	
        initWidgets();
        initTitle();
        setRecyclerView();
        //点击视频的处理事件
        item_video_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2=new Intent(RecordActivity.this,VideoActivity.class);
				intent2.putExtra("url","file://"+videoPath);
				startActivity(intent2);
			}
		});
        //点击视频删除按钮的处理事件
        video_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the photo grid and clears the video state; resetting operationtype to 0
				// brings back all three sheet options.
				mRecyclerView.setVisibility(View.VISIBLE);
				item_video_layout.setVisibility(View.GONE);
				videoPath = null;
				videoPicPath = null;
				operationtype = 0;
			}
		});
    }

    private void initWidgets() {
    	
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnPublish = (TextView)findViewById(R.id.public_head_in);
        
        mEditText = (EditText)findViewById(R.id.edittext_record);
        mRecyclerView = (RecyclerView)findViewById(R.id.addview_recycler_view);
        
        item_video_layout = (RelativeLayout)findViewById(R.id.record_video_layout);
        item_image_video = (ImageView)findViewById(R.id.image_video);
        
        mProgress = findViewById(R.id.progress_record_create);
        // Its visibility doubles as the busy flag that mPublishListener checks to ignore repeated
        // taps.
        mProgress.setBackgroundColor(this.getResources().getColor(R.color.color_progress));
        
        video_delete = (ImageView)findViewById(R.id.video_delete);
    }

    private void initTitle() {
    	
        // The header text is the fixed prefix plus the title from initData; the last argument
        // labels the publish button.
        super.initLayout("新建" + title, true, true, "发布");
        mBtnBack.setOnClickListener(mBackListener);
        mBtnPublish.setOnClickListener(mPublishListener);
    }

    private void setRecyclerView() {
    	
        mPathShow = new ArrayList<>();
        photoAdapter = new PhotoAdapter(this, mPathShow,mOnItemClickListener);
        // Three columns, scrolling vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
    }

    public void choosePhoto() {
    	
    	// Remaining capacity, e.g. 50 photos already chosen gives 0, so the picker is skipped and
    	// a toast is shown instead.
    	if (mPathShow != null ) {
    		pictureSizeLimit = PIC_SIZE - mPathShow.size();
    	} else {
    		pictureSizeLimit = PIC_SIZE;
    	}
        // Asks for whichever storage permissions are missing before the picker opens.
        initPermission();
        if (pictureSizeLimit > 0) {
	        PhotoPicker.builder()
	                .setPhotoCount(pictureSizeLimit)
	                .setShowCamera(true)
	                .setShowGif(true)
	                .setPreviewEnabled(true)
	                .start(this, PhotoPicker.REQUEST_CODE);
        } else {
        	T.showShort(this, getApplicationContext().getResources().getString(R.string.toast_max_pic));
        }
    }
    
    //开启录视频
    public void takeVideo() {
    	initPermission();
    	Intent intent = new Intent();
	    intent.setClass(RecordActivity.this, CustomRecordActivity.class);
	    // The recorder's result comes back under 10005 and is read in onActivityResult as the
	    // video_path and pic_path extras.
	    startActivityForResult(intent, 10005);  
    }
    
    public void chooseVideo() {
		// Without read access the storage permission is requested under code 101 and no chooser is
		// opened on that tap.
		if (ActivityCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE)
		!= PackageManager.PERMISSION_GRANTED) {
			requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_read_storage_rationale), 101);
		} else {
			Intent intent = new Intent();
		    intent.setTypeAndNormalize("video/*");
		    intent.setAction(Intent.ACTION_GET_CONTENT);
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    // 10014 is the same value as SELECT_VIDEO, which onActivityResult matches.
		    startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)),10014);

		}
    }
    
    private void requestPermission(final String permission, String rationale, final int requestCode) {
    	
        // When the system says a rationale should be shown, the request waits for the user to
        // confirm the dialog; cancel just closes it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(RecordActivity.this, new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<String> photos = null;
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker, preview or recorder
        // leaves the current attachments unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                	for (String photo:photos) {
                		// Keeps paths unique; picking a photo already in the list leaves the size
                		// unchanged and shows a toast for each repeat.
                		if(!mPathShow.contains(photo)){
                			mPathShow.add(photo);
                		}else{
                			T.showShort(this,"重复的图片将不会添加");
                		}
                	}
                }
                photoAdapter.notifyDataSetChanged();
                pictureSizeLimit = PIC_SIZE - mPathShow.size();
                // A limit below PIC_SIZE means at least one photo is attached, so the mode becomes
                // photos-only.
                if (pictureSizeLimit != PIC_SIZE) {
                	operationtype = 10002;
                } else {
                	operationtype = 0;
                }
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    // The preview returns the full list the user kept, so the list is replaced
                    // rather than appended to.
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                pictureSizeLimit = PIC_SIZE - mPathShow.size();
                if (pictureSizeLimit != PIC_SIZE) {
                	operationtype = 10002;
                } else {
                	operationtype = 0;
                }
            } else if (requestCode == 10005) {
            	// A recorded video hides the photo grid and shows its thumbnail, switching the
            	// composer to video mode.
            	if (data != null && data.getExtras() != null) {
            		Bundle bundle=data.getExtras();
	            	videoPath =bundle.getString("video_path");
	            	videoPicPath =bundle.getString("pic_path");
	            	item_video_layout.setVisibility(View.VISIBLE);
	            	GlideUtil.showAngleImage(this, "file://" + videoPicPath, item_image_video);
            		operationtype =10005; 
	            	mRecyclerView.setVisibility(View.GONE);
            	}
            } else if (requestCode == SELECT_VIDEO) {
            	if (data != null) {
	                Uri selectedUri = data.getData();
	                if (selectedUri != null) {
	                	// The content URI is resolved to a file path and passed to the trimmer,
	                	// whose result comes back under REQUEST_VIDEO_TRIMMER.
	                	startTrimActivity(selectedUri);
	                } else {
	                    T.showLong(this,R.string.toast_cannot_retrieve_selected_video);
	                }
            	}
            } else if (requestCode == REQUEST_VIDEO_TRIMMER) {
            	// Handled like a recorded video, but marked 10003 so publishing treats it as a
            	// local video.
            	Bundle bundle=data.getExtras();
            	videoPath =bundle.getString("video_path");
            	videoPicPath =bundle.getString("pic_path");
            	item_video_layout.setVisibility(View.VISIBLE);
            	GlideUtil.showAngleImage(this, "file://" + videoPicPath, item_image_video);
            	mRecyclerView.setVisibility(View.GONE);
            	operationtype = 10003;
            }
            
        }

    }

    /**
     * Request codes for the video chooser and the trimmer; they must stay distinct from 10005 and
     * the picker codes.
     */
    private static final int SELECT_VIDEO = 10014;
    private static final int REQUEST_VIDEO_TRIMMER = 10015;
    
    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(this, ActivityVideoTrimmer.class);
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
        startActivityForResult(intent, REQUEST_VIDEO_TRIMMER);
    }
    
    /**
     * Ignores taps while a request is running and requires non-empty text. Video modes upload the
     * file when videoPath is non-empty; a recorded video with an empty path falls back to
     * submitImage, as do all other modes.
     */
    private View.OnClickListener mPublishListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
        	String content = mEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				T.showShort(RecordActivity.this.getBaseContext(), R.string.toast_show_notext);
			} else {//发布非空的内容
				switch (operationtype) {
					case 0://非视频
						submitImage();
						break;
					case 10002://仅包含图片
						submitImage();
						break;
					case 10003://本地视频
						if (videoPath == null || videoPath.equals("")) {
							T.showShort(RecordActivity.this.getBaseContext(), R.string.videopath_null);
						} else {
							submitVideo();
						}
						break;
					case 10004:
						submitImage();
						break;
					case 10005://拍摄的视频
						if (videoPath == null || videoPath.equals("")) {
							submitImage();
						} else {
							submitVideo();
						}
						break;
					default:
						submitImage();
						break;	
				}
			}
			
        }

    };

    /**
     * Created on the activity's thread, so handleMessage runs there. msg.obj is read as the list
     * of file paths; null or empty means the post has no media and is published with an empty id
     * string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            if (path != null && !path.isEmpty()) {
                requestUploadFile(path);
            } else {
                publish("");
            }
        }
    };

    private void submitImage() {
        if (mPathShow.size() > 0) {
            // The thread is given the shared path list and this handler.
            ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
            thread.start();
        } else {
            // A bare Message carries a null obj, so the handler goes straight to publish("").
            mHandler.sendMessage(new Message());
        }
        
        // Shown at once so further publish taps are ignored while photos are processed.
        mProgress.setVisibility(View.VISIBLE);
    }
    
    private void submitVideo() {
    	// The video comes first and the thumbnail second, so they are sent as images[0] and
    	// images[1].
    	ArrayList<String> pathArr=new ArrayList<String>();
    	pathArr.add(videoPath);
    	pathArr.add(videoPicPath);
    	requestUploadFile(pathArr);
    }

	//上传图片的接口
    private void requestUploadFile(@NonNull ArrayList<String> filePath) {
		RequestParams params = new RequestParams();
		// The index only advances when a file is added, so keys stay contiguous; if the first path
		// is missing, the second is sent as images[0].
		int i=0;
		for(String path:filePath){
			File file = new File(path);
			try {
				params.put("images[" + i + "]", file);
				i++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// onEnd hides the progress; on success publish starts a second request, whose onStart
		// shows it again.
		client.post(this, Macro.uploadFiles, params, new MyJsonResponse(){
    		
    		@Override
            public void onMySuccess(JSONObject response) {
    			
                super.onMySuccess(response);
                String imagetIds = parseUploadResult(response);
                publish(imagetIds);
            }

            @Override
            public void onStart() {
                super.onStart();
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Joins the fileId of each object in the "target" array with commas, e.g.
     * [{fileId:5},{fileId:9}] gives "5,9". Entries that are not objects are skipped without adding
     * a comma, a missing fileId becomes 0 through optLong, and a missing array gives "".
     */
    private String parseUploadResult(@NonNull JSONObject json) {
    	
        StringBuffer buffer = new StringBuffer();
        JSONArray array = json.optJSONArray("target");
        if (array != null) {
            JSONObject object = null;
            int index = 0;
            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);
                if (object != null) {
                    if (index != 0) {
                        buffer.append(",");
                    }
                    long fileId = object.optLong("fileId");
                    buffer.append(fileId);
                    index++;
                }
            }
        }
        return buffer.toString();
    }

    /**
     * The reference id is the current class id for CLASS_SPACE and the current school id
     * otherwise; the text is sent as both title and description, and null ids become "".
     */
    private void publish(String picture_ids) {
    	
        int type = this.type.getValue();
        String content = mEditText.getText().toString();
        long account_id =UserDataManager.getInstance().getUser().account_id;
        long reference_id;
        if(this.type == PublishType.CLASS_SPACE ){
        	reference_id=UserDataManager.getInstance().getCurrentClassid();
        }else{
        	reference_id=UserDataManager.getInstance().getCurrentSchoolId();
        }
        requestPublish(reference_id, type, content, content, account_id, picture_ids==null?"":picture_ids);
    }

    // params := 参数
    // reference_id, type, title, description, account_id, picture_ids
    private void requestPublish(long reference_id, int type, String title, String description,long account_id, String picture_ids) {
    	
        // Keys and values are paired by position, so the two arrays must stay in the same order.
        String[] key = {"reference_id", "type", "title", "description","account_id", "picture_ids"};
        Object[] value = {reference_id, type, title, description,account_id, picture_ids};
        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.publishAlbumn, params, new MyJsonResponse(){
        	
            @Override
            public void onMySuccess(JSONObject response) {
            	
                super.onMySuccess(response);
                Toast.makeText(RecordActivity.this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
                RecordActivity.this.setResult(RESULT_OK);
                RecordActivity.this.finish();
            }

            @Override
            public void onStart() {
            	
                super.onStart();
                if (mProgress.getVisibility() != View.VISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
            	
                super.onMyFailure(response);
            }

            @Override
            public void onEnd() {
            	
                super.onEnd();
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On API 23 and above, asks in one request for whichever of write and read external storage is
     * not yet granted; below that, nothing is requested.
     */
    private void initPermission () {
    	int hasWriteContactsPermission;
    	int hasReadPhoneStatePermission;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	hasReadPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        	List<String> permissions = new ArrayList<>();
        	if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
        		permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	}
        	if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
        		permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        	}
        	if (!permissions.isEmpty()) {
        		requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS );
        	}
    	}
	}

    /**
     * Both this back button and the system back key set RESULT_OK, so the result code alone does
     * not tell a published post from a plain exit.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Util.hideKeyBoard(RecordActivity.this, mEditText);
        	RecordActivity.this.setResult(RESULT_OK);
            RecordActivity.this.finish();
        }
    };

	@Override
	public void onBackPressed() {
		RecordActivity.this.setResult(RESULT_OK);
		RecordActivity.this.finish();
	}
	
}
