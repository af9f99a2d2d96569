/*
 * Lists nearby Bluetooth devices and sends the chosen one, with a freshly downloaded student and
 * card roster, to CardingDetailActivity. onCreate wipes the local attendance, student and
 * student-card tables, then asks the server for every student of the current school. The reply
 * comes back through EventHandler into parsestudentJsonObject, which fills studentMap, cardMap and
 * the local tables. Meanwhile lstDevices is filled with paired devices and with devices found by a
 * scan, as "name|address" strings shared with the list adapter. Tapping a row splits that string
 * and starts the detail screen with the name, the MAC and both maps.
 */
package com.norvonix.primary.activity.mobilecard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.MobileDeviceAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.database.MobileAttendenceBase;
import com.norvonix.primary.database.MobileCardBase;
import com.norvonix.primary.service.CardService;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.database.MobileStudentsBase;
import com.norvonix.primary.database.model.CardItem;
import com.norvonix.primary.database.model.StudentItem;
import com.norvonix.primary.manager.UserDataManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙主界面（蓝牙选择）
 */
public class CardBlueToothActivity extends BasicAppCompatActivity {
	private Button btnDis;			// 扫描设备按钮
	private ListView lvBTDevices;	// 列表控件
	private BluetoothAdapter btAdapt;	// 控制蓝牙设备的适配器
	public static BluetoothSocket btSocket;	// 连接蓝牙设备的套接字
	/**
	 * Card type written on every parsed card and used to delete only cards of this type before the
	 * reload.
	 */
	public static int CARD_STUDENT=2;	

	/**
	 * Request code given to HttpRequest; the handler parses a reply only when msg.arg1 equals it.
	 */
	public static final int INFO_STUDENTS = 1003;
	/**
	 * Each entry is "name|address", and its index matches the row position the click listener
	 * receives.
	 */
	private List<String>lstDevices = new ArrayList<String>();	// 存放已经搜索到的蓝牙设备
	public static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";	// 串口服务UUID
	MobileDeviceAdapter mobileDeviceAdapter;
	/**
	 * Keyed by student_id; stays null until a successful parse, and is passed to the detail screen
	 * as it is at click time.
	 */
	HashMap<Long,StudentItem>studentMap;
	/**
	 * Keyed by card number; rebuilt together with studentMap on each parse.
	 */
	HashMap<String,CardItem>cardMap;
	private ImageView mBtnBack;  //退出

	private EventHandler handler=null;


	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a closed
	 * activity alive; if it has been collected, the message is dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<CardBlueToothActivity> mActivity;

		public EventHandler(CardBlueToothActivity collectionActivity) {
			mActivity = new WeakReference<>(collectionActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CardBlueToothActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					// A reply with any arg1 other than INFO_STUDENTS is ignored here.
					case 272: {
						JSONObject root = (JSONObject) msg.obj;
						if (msg.arg1 == INFO_STUDENTS) {
							activity.parsestudentJsonObject(root);
						}
						break;
					}
					// Only a toast is shown; the progress view stays visible because only a
					// successful parse hides it.
					case 259:
						Toast.makeText(activity, R.string.get_student_fail, Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}


	/**
	 * 
	 * @Title: onCreate
	 * @Description: Activity启动后执行的方法
	 * @param savedInstanceState	该Activity所打包保存的状态数据
	 * @return: void
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_main);
		// Must exist before clearCardAndGetCard, which passes it to the HTTP request.
		handler=new EventHandler(this);
		
		// 实例化按钮，添加监听
		btnDis = (Button)this.findViewById(R.id.btnDis);
		btnDis.setOnClickListener(new ClickEvent());

		// mProgress has to be found before showObtaining, which uses it.
		mProgress = findViewById(R.id.progress_school_fragment);
		lstDevices.clear();
		showObtaining();
		clearCardAndGetCard();

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// 实例化列表控件，生成适配器，添加监听
		lvBTDevices = (ListView)this.findViewById(R.id.lvDevices);
		// The adapter wraps the same lstDevices list, so later add or clear calls show up after
		// notifyDataSetChanged.
		mobileDeviceAdapter=new MobileDeviceAdapter(this,lstDevices);
		lvBTDevices.setAdapter(mobileDeviceAdapter);
		lvBTDevices.setOnItemClickListener(new ItemClickEvent());

		// 得到本地蓝牙设备的句柄
		btAdapt = BluetoothAdapter.getDefaultAdapter();
		// 如果打开本地蓝牙设备不成功，提示信息，结束程序
		if (btAdapt == null) {
			Toast.makeText(this, R.string.info_no_bluetooth, 1000).show();
			// finish() only schedules closing, so the rest of onCreate still runs; the btAdapt
			// check below keeps addPairedDevice from running without an adapter.
			this.finish();
		}
		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND); 			// 用BroadcastReceiver来取得搜索结果
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(searchDevices, intent);
		try {
			ShareUtil.getInstance().saveObject("school", UserDataManager.getInstance().getSchool());
		} catch (java.io.IOException e) {
		}
		startService(new Intent(this, CardService.class));
		if (btAdapt != null) {
			addPairedDevice();
		}
	}


	/**
	 * Clears the three local stores first, so the tables hold only what the following request
	 * returns; the result arrives later through the handler.
	 */
	private void clearCardAndGetCard(){
		MobileStudentsBase mobileStudentsBase = new MobileStudentsBase();
		MobileCardBase mobileCardBase = new MobileCardBase();
		MobileAttendenceBase mobileAttendenceBase = new MobileAttendenceBase();
		mobileAttendenceBase.deleteAll();
		mobileStudentsBase.deleteAllStudent();
		mobileCardBase.deleteCardByType(CARD_STUDENT);
		//得到所有学生信息
		getAllStudentBySchoolid(UserDataManager.getInstance().getSchool().school_id,handler);
	}

	/**
	 * Builds a one-pair query string for school_id, appends it to the students URL and sends a GET
	 * whose reply goes to the given handler, tagged INFO_STUDENTS.
	 */
	public void getAllStudentBySchoolid(Long school_id,Handler handler){
		final String key[] = { "school_id"};
		Object value[] = {school_id};
		String getParams = Util.buildGetParams(1, key, value);

		String path = Macro.allstudentsUrl + getParams;
		HttpRequest httpRequest = new HttpRequest(handler, path, INFO_STUDENTS);
		httpRequest.getRequest();
	}


	/**
	 * 列表的事件监听器内部类（方便访问activity的内部变量）
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		/**
		 * arg2 is the tapped row position, used as an index into lstDevices.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
			// 判断蓝牙是否开启，开启则结束搜索，并进入所选设备的刷卡界面
			if(btAdapt.getState() == BluetoothAdapter.STATE_ON){
				if(btAdapt.isDiscovering()){
					// Discovery is stopped before the detail screen opens.
					btAdapt.cancelDiscovery();
				}
				if(lstDevices==null||lstDevices.size()==0){
					return;
				}
				String str = lstDevices.get(arg2);
				if (str == null | str.equals("")) {
					return;
				}
				// split takes a regex, so the pipe is escaped; "Reader|00:11:22:33:44:55" gives
				// the name "Reader" and the MAC "00:11:22:33:44:55".
				String[] values = str.split("\\|");
				if (values.length > 1) {
					String address = values[1];
					Log.e("BlueToothTool", values[1]);
					try {
						Intent intMain=new Intent(getApplicationContext(),CardingDetailActivity.class);
						Bundle bd=new Bundle();
						bd.putString("NAME",values[0]);
						bd.putString("MAC",values[1]);
						// Either map may still be null if the student request has not finished
						// yet.
						bd.putSerializable("student",studentMap);
						bd.putSerializable("card",cardMap);
						intMain.putExtras(bd);
						startActivity(intMain);
					} catch (Exception e) {
						Log.d("BlueToothTool", "Error connected to: "+address);
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(CardBlueToothActivity.this, "蓝牙未开启", 1000).show();
			}
		}
	}
	
	/**
	 * 按钮注册事件监听器的内部类
	 */
	class ClickEvent implements View.OnClickListener{
		/**
		 * Does nothing while a scan is running; otherwise it rebuilds the list with the paired
		 * devices first and then starts discovery.
		 */
		public void onClick(View v) {
			// 按下搜索设备按钮触发，调用
			if(v==btnDis){
				// 判断蓝牙是否开启
				if(btAdapt.getState() != BluetoothAdapter.STATE_ON){
					Toast.makeText(CardBlueToothActivity.this, "蓝牙未开启", 1000).show();
				}
				else if(!btAdapt.isDiscovering()){
					lstDevices.clear();
					addPairedDevice();
					btAdapt.startDiscovery();
				}
			}
		}
	}
	
	/**
	 * 用于接收蓝牙搜索结果的Receiver
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			String str = "";
			if(action.equals(BluetoothDevice.ACTION_FOUND)){
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device with no name gives "null|address", since string concatenation turns
				// null into text.
				str = device.getName() + "|" + device.getAddress();
				// 判断是否为新找到的蓝牙设备
				if(lstDevices.indexOf(str)==-1){	// 防止重复添加
					lstDevices.add(str);
				}
				mobileDeviceAdapter.notifyDataSetChanged();
			}
			else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
				// The button text shows the scan state: started here, finished below.
				btnDis.setText("正在扫描");
				btnDis.setTextColor(Color.RED);
			}
			else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
				btnDis.setText("扫描完成");
				btnDis.setTextColor(Color.GRAY);
				Toast.makeText(CardBlueToothActivity.this, R.string.info_scanner_success, 3000).show();
			}
		}
	};
	
	/**
	 * 
	 * @Title: addPairedDevice
	 * @Description: 将配对的设备加入到列表中
	 * @return: void
	 */
	private void addPairedDevice(){
		// 查询已经配对的设备，并加入到Listview中
		Set<BluetoothDevice> pairedDevices = btAdapt.getBondedDevices();
		if(pairedDevices.size() > 0){
			for(Iterator<BluetoothDevice> it=pairedDevices.iterator();it.hasNext();){
				BluetoothDevice btd = (BluetoothDevice)it.next();
				String str = btd.getName() + "|" + btd.getAddress();
				lstDevices.add(str);
				mobileDeviceAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 
	 * @Title: onDestroy
	 * @Description: Activity被关闭，需要进行的处理
	 * @return: void
	 */
	@Override
	protected void onDestroy() {
		// Must match the registerReceiver call in onCreate; discovery is cancelled so no scan
		// keeps running after the screen is gone.
		this.unregisterReceiver(searchDevices);
		if(btAdapt != null){
			btAdapt.cancelDiscovery();
		}
		super.onDestroy();
	}
	
	/**
	 * 
	 * @Title: onOptionsItemSelected
	 * @Description: 选项菜单
	 * @param item	选中的菜单项
	 * @return: boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 2 closes the screen; every item, handled or not, returns true.
		switch(item.getItemId()){
		case 2:
			this.finish();
			break;
		}
		return true;
	}


	/**
	 * The back key closes the screen without setResult, unlike the back image, which sets
	 * RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private View mProgress;
	private void showObtaining() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Returns -1 for a null root or a missing "target" array, and -2 when "code" is non-zero (a
	 * missing code counts as 1). It returns 0 otherwise, including when an exception is caught;
	 * the handler ignores the result.
	 */
	public int parsestudentJsonObject(JSONObject root) {

		try {
			MobileStudentsBase mobileStudentsBase= new MobileStudentsBase();
			MobileCardBase mobileCardBase = new MobileCardBase();
			if (root == null) {
				return -1;
			}
			int code = root.optInt("code", 1);
			if (code != 0) {
				return -2;
			}
			JSONArray target = root.optJSONArray("target");
			if (target == null) {
				return -1;
			}
			int len = target.length();
			// Fresh maps on each parse, so a reload replaces rather than merges.
			cardMap = new HashMap<>();
			studentMap = new HashMap<>();
			for (int i = 0; i < len; i++) {
				JSONObject jsobj = target.optJSONObject(i);
				if (jsobj == null) {
					continue;
				}

				StudentItem p = new StudentItem();
				p.student_id = jsobj.optLong("student_id");
				p.student_name = jsobj.optString("student_name");
				p.picture_url = jsobj.optString("picture_url");
				p.sex = jsobj.optInt("sex");
				p.class_name = jsobj.optString("class_name");

				// A repeated student_id overwrites the map entry, while save is still called for
				// each copy.
				studentMap.put(p.student_id, p);
				mobileStudentsBase.save(p);
				JSONArray cardsJsonARR = jsobj.optJSONArray("cards");
				if (cardsJsonARR == null) {
					continue;
				}
				// Each card is linked to its owner and marked CARD_STUDENT; an entry that is not a
				// JSON object is skipped by the caught JSONException.
				for (int j = 0; j < cardsJsonARR.length(); j++) {
					try {
						JSONObject cardObj = cardsJsonARR.getJSONObject(j);
						CardItem card = new CardItem();
						card.card_no = cardObj.optString("card_number");
						card.card_ownerid=p.student_id;
						card.card_type=CARD_STUDENT;
						card.state = cardObj.optInt("card_state");
						p.cards.add(card);
						// A repeated card number overwrites the earlier entry; a missing number
						// becomes the empty-string key.
						cardMap.put(card.card_no,card);
						mobileCardBase.save(card);
					} catch (JSONException e) {
					}
				}
			}
			Toast.makeText(CardBlueToothActivity.this, R.string.get_student_success, Toast.LENGTH_SHORT).show();
			// The progress view is hidden only on this path, after all students and cards are
			// stored.
			dismissObtaining();
		} catch (Exception e) {
		}
		return 0;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The page-start here pairs with the page-end in onPause under the same page name.
		MobclickAgent.onPageStart("手持刷卡"); // 统计页面
		MobclickAgent.onResume(this); // 友盟
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("手持刷卡"); // 保证 onPageEnd 在onPause 之前调用，因为 onPause
		// 中会保存信息
		MobclickAgent.onPause(this); // 友盟
	}

}
