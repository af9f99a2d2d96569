/*
 * Builds the settings screen: a header with the user's picture, name and position, an exit button,
 * and a list of entries built from the components that ComponentManager returns for this
 * fragment's class name. onCreateView binds the views first, then loads the components in
 * initModule before initButton turns them into list entries. Clicking an entry dispatches on its
 * tag to clearing the cache, calling the hotline, checking for updates, or starting the entry's
 * own activity. The update path runs checkForUpdates, then showAlertDialog, then downloadApk,
 * sharing the downloaded info through updateInfo. A background thread downloads the file and stops
 * early when the progress dialog's dismiss listener sets the shared cancel flag.
 */
package com.norvonix.primary.setting_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ActivitySettingLastExitActivity;
import com.norvonix.primary.activity.DetailTeacherActivity;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.model.UpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class MainSettingFragment extends Fragment {

	/**
	 * Static, so every instance shares it; it is set in onCreateView and used by the later
	 * callbacks for Glide, toasts, the package manager and intents.
	 */
	private static Context mApplication;

	@BindView(R.id.setting_exit)
	TextView settingExit;//退出按钮
	@BindView(R.id.listview)
	ListView listview;

	@BindView(R.id.img_person)
	ImageView imgPerson;
	@BindView(R.id.tv_person_name)
	TextView tvPersonName;
	@BindView(R.id.tv_person_position)
	TextView tvPersonPosition;
	@BindView(R.id.layout_person)
	RelativeLayout layoutPerson;
	/**
	 * Shares the buttonEntities list; clear() calls notifyDataSetChanged on it so the cache
	 * entry's size label is recomputed.
	 */
	private SettingAdapter adapter;

	private Unbinder unbinder;
	private ComponentManager componentManager;
	private ArrayList<ComponentParent> componentParents;
	private ArrayList<MainButtonEntity> buttonEntities;

	/**
	 * Request code checked in onActivityResult; a RESULT_OK for it sends the user to Login and
	 * finishes the host activity.
	 */
	private final int EDIT_PSW = 789;

	/**
	 * Filled by the success callback in checkForUpdates, then read by showAlertDialog for the
	 * change log and by the download thread for the URL.
	 */
	private UpdateInfo updateInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_settings, container, false);
		mApplication = BbcApplication.context;
		// Binding must come before the init calls because they all touch the bound views, and
		// initModule must run before initButton, which iterates componentParents.
		unbinder = ButterKnife.bind(this, view);
		initPerson();
		initModule();
		initButton();
		setExit();
		return view;
	}

	@Override
	public void onResume() {
		// Picture and name are refreshed every time the fragment returns to the foreground, while
		// the position text is set only once in initPerson.
		super.onResume();
		GlideUtil.showImage(mApplication, UserDataManager.getInstance().getUser().picture_url, imgPerson);
		tvPersonName.setText(UserDataManager.getInstance().getUser().name);

	}

	/**
	 * 个人信息
	 */
	private void initPerson() {
		GlideUtil.showImage(mApplication, UserDataManager.getInstance().getUser().picture_url, imgPerson);
		// For app type 3 the header shows the user's relation field instead of the position.
		if (UserDataManager.getInstance().getAppType() == 3) {
			tvPersonPosition.setText(UserDataManager.getInstance().getUser().relation);
		} else {
			tvPersonPosition.setText(UserDataManager.getInstance().getUser().getPosition());
		}
		layoutPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mApplication, DetailTeacherActivity.class);
				// With SINGLE_TOP, an existing DetailTeacherActivity on top of the task is reused
				// rather than stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}


	/**
	 * 初始化设置列表按钮
	 */
	private void initButton() {
		buttonEntities = new ArrayList<>();
		// Entries follow the order of componentParents, and the tag and module class are copied so
		// the click handler can dispatch on them later.
		for (ComponentParent c : componentParents) {
			MainButtonEntity entity = new MainButtonEntity();
			entity.setTAG(c.getIdentify());
			entity.setClassname(c.getModuleClass());
			// Both hotline tag variants show the number after the entry's name; every other entry
			// shows the name unchanged.
			if ("tServiceHotLine".equals(c.getIdentify()) || "sServiceHotLine".equals(c.getIdentify()))
				entity.setName(c.getName() + "   4000000000");
			else
				entity.setName(c.getName());
			entity.setImage(c.geticonID());
			buttonEntities.add(entity);
		}

		adapter = new SettingAdapter(BbcApplication.context,
				buttonEntities);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// Repeated fast taps are dropped so one tap cannot open two screens or start two
				// downloads.
				if(Util.isFastDoubleClick()){
					return;
				}
				MainButtonEntity mainButtonEntity = adapter.getItem(position);
				Class classname = mainButtonEntity.getClassname();
				String tag = mainButtonEntity.getTAG();

				// Three tag pairs are handled here; any other entry starts its module class and
				// passes the displayed name as the "pageTitle" extra.
				if ("tClearCache".equals(tag) || "sClearCache".equals(tag)) { // 清除缓存
					clear();
				} else if ("tServiceHotLine".equals(tag) || "sServiceHotLine".equals(tag)) { // 服务热线
					Uri uri = Uri.parse("tel:" + getResources().getString(R.string.call_center));
					// ACTION_CALL dials straight away without showing the dialer first, and it
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					getActivity().startActivity(intent);
				} else if ("tCheckUpdate".equals(tag) || "sCheckUpdate".equals(tag)) { // 检查更新
					checkForUpdates();
				} else {
					Intent intent = new Intent(BbcApplication.context, classname);
					intent.putExtra("pageTitle", mainButtonEntity.getName());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载各个组件信息
	 */
	private void initModule() {
		componentManager = new ComponentManager(BbcApplication.context);
		// Components are looked up by this fragment's fully qualified class name.
		componentParents = componentManager
				.sycToParent(MainSettingFragment.class.getName());

		if (componentParents == null) {

		}
	}


	private void setExit() {
		settingExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mApplication, ActivitySettingLastExitActivity.class);
				startActivity(intent);
			}
		});
	}

	private void checkForUpdates() {
		// The installed versionCode is sent to the server as version_num and then compared with
		// the server's number.
		PackageManager packManager = mApplication.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packManager.getPackageInfo(mApplication.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final int version = packInfo.versionCode;

		String url = Macro.versionUrlv1 + "?app_type=" + Macro.getCurrentAppRole()
				+ "&device_type=2" + "&school_id=" + UserDataManager.getInstance().getCurrentSchoolId() + "&account_id=" +
				UserDataManager.getInstance().getUser().account_id + "&version_num=" + version;
		MyAsyncHttpClient.get(mApplication, url, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// Reads target.version_num, target.release_note and downloadurl from the first
				// item of target.download_list. Only a strictly greater server number opens the
				// dialog: installed 12 with server 13 shows it, and server 12 shows the up-to-date
				// toast.
				JSONObject object = response.optJSONObject("target");
				updateInfo = new UpdateInfo();
				updateInfo.setVersionCode(object.optInt("version_num"));
				updateInfo.setChangeLogs(object.optString("release_note"));
				JSONObject o = object.optJSONArray("download_list").optJSONObject(0);
				updateInfo.setUrl(o.optString("downloadurl"));
				if (version < updateInfo.getVersionCode()) {
					showAlertDialog();
				} else {
					T.showShort(mApplication, "当前已经是最新版本");
				}
			}

			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);
				T.showShort(mApplication, "网络错误");
			}
		});
	}

	/**
	 * 弹出对话框
	 */
	private void showAlertDialog() {
		// The dialog is built on the activity, not on mApplication, because a dialog needs an
		// activity window.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("你有新版本需要更新");
		builder.setMessage(updateInfo.getChangeLogs());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装 覆盖
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApk();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 从网上下载新的apk
	 */
	private void downloadApk() {
		// 重置取消标记，以便取消后可以重新下载
		cancel = false;
		// 准备好下载的进度条
		ProgressDialog pd;
		// cancel is reset before the dialog appears, so a download cancelled earlier does not stop
		// this one at once.
		pd = new ProgressDialog(getActivity());
		// 1.设置是否可以取消
		pd.setCancelable(true);
		// 2.设置是否能够取消touch outside
		pd.setCanceledOnTouchOutside(false);
		// 3.设置进度条的风格
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 4.设置提示的信息
		pd.setMessage("正在下载更新");

		pd.show();
		// The back key dismisses the dialog (touching outside does not), which sets cancel, and
		// the read loop stops at the next chunk. The success path also dismisses it after calling
		// installApk.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancel = true;
			}
		});

		// 子线程从网上下载文件
		new Thread() {
			// Network access and file writing run off the main thread; any exception ends the
			// thread without a message, and a null file skips the install.
			public void run() {
				super.run();
				try {
					// The target folder comes from getSDPath, and the file name is the app_name
					// string with ".apk" added.
					String sdPath = getSDPath(getActivity());
					File file = getFileFromServer(
							getActivity(),
							updateInfo.getUrl(),
							sdPath,
							getResources().getString(R.string.app_name) + ".apk",
							pd);
					if (file != null) {
						installApk(file);
						pd.dismiss();
					}
				} catch (Exception e) {
					// 下载失败时不做处理
				}
			}

			;
		}.start();
	}

	/**
	 * Written on the UI thread by downloadApk and the dismiss listener, and read by the download
	 * thread after each chunk.
	 */
	private boolean cancel = false;

	/**
	 * 安装新的apk
	 *
	 * @param file
	 */
	protected void installApk(File file) {
		// Finishes the host activity before starting the installer; NEW_TASK is added, and the
		// file URI carries the package-archive MIME type so the system installer handles it.
		getActivity().finish();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void clear() {
		// Deletes the folder given by FileUtil.getCacheDir, then refreshes the list so the cache
		// entry shows its new size.
		FileUtil.deleteFile(new File(FileUtil.getCacheDir(mApplication)));
		adapter.notifyDataSetChanged();
		Toast.makeText(mApplication, "缓存清理成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取SD卡路径
	 */
	public String getSDPath(Context context) {
		// With external storage mounted, its root is used; otherwise the app's internal files
		// folder is used and created if missing.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		File sdDir = null;
		if (!sdCardExist) {
			File file = new File(context.getFilesDir().getAbsolutePath());
			if (!file.exists()) {
				file.mkdirs();
			}
			sdDir = file;
		} else {// 如果sd卡存在则获取sd卡路径
			sdDir = Environment.getExternalStorageDirectory();
			// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * 从服务器上获取文件
	 *
	 * @param httpUrl   服务器链接
	 * @param dirPath   文件夹
	 * @param fileName  文件名称
	 * @return
	 * @throws Exception
	 */
	public File getFileFromServer(Context context, String httpUrl,
								  String dirPath, String fileName, ProgressDialog pd) throws Exception {
		// android联网框架 实现http协议
		URL url = new URL(httpUrl); // 创建url对象
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 开启url的联网操作(必须是http协议)
		// The connect timeout is 500 ms. getContentLength returns -1 when the server sends no
		// length, and that value becomes the progress maximum.
		conn.setConnectTimeout(500); // 设置响应超时（连接超时）
		// 设置进度条的最大值
		pd.setMax(conn.getContentLength());

		InputStream inputStream = conn.getInputStream();

		File dirFile = new File(dirPath);
		// 判断文件夹是否存在
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		// 在dir目录下创建文件
		File file = new File(dirPath, fileName);
		// Any earlier file with the same name is removed before writing starts.
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = new FileOutputStream(file);
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		// Copies up to 1024 bytes per read until the stream ends or cancel is set, and progress is
		// the running byte total: for a 2500-byte file it ends at 2500 after at least three reads.
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = bis.read(buffer)) != -1 && cancel == false) {
			fos.write(buffer, 0, len);
			total += len;
			// 设置进度条的位置
			pd.setProgress(total);
		}

		fos.close();
		bis.close();
		inputStream.close();
		// A cancelled download returns null so the caller skips the install; the partly written
		// file stays on disk.
		if (cancel) {
			file = null;
		}
		// 如果下载文件成功,返回文件,否则返回null
		return file;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the bound view fields once the view is gone.
		unbinder.unbind();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == EDIT_PSW && resultCode == Activity.RESULT_OK){  //修改密码成功
			startActivity(new Intent(getActivity(), Login.class));	//清空账号跳转到登录界面
			getActivity().finish();
		}
	}
}
