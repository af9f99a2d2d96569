/*
 * Connects to a Bluetooth card reader whose MAC address comes in the launching intent, reads card
 * packets on a background thread, and records an attendance entry for each recognised card.
 * onCreate registers a receiver and posts message 6 to mHandler after one second. Message 6 opens
 * an RFCOMM socket on a worker thread and replies 7 on success or 8 on failure. Message 7 starts a
 * read loop that posts each packet as message 10 until bConnect goes false or a read throws, which
 * posts 11. Message 10 turns the packet into a card number, looks it up in the card map from the
 * intent, saves an AttendenceItem, plays a sound and shows the student. Upload replies reach
 * EventHandler, which calls back through a weak reference.
 */
package com.norvonix.primary.activity.mobilecard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.database.MobileAttendenceBase;
import com.norvonix.primary.database.model.AttendenceItem;
import com.norvonix.primary.database.model.CardItem;
import com.norvonix.primary.database.model.StudentItem;
import com.norvonix.primary.model.School;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardingDetailActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord when message 6 opens the
	 * reader link.
	 */
	public static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	private TextView middle1;
	private TextView middle2;
	private TextView middle3;
	private TextView middle4;
	private TextView middle5;

	private BluetoothAdapter btAdapt = null;
	private BluetoothSocket btSocket = null;
	private InputStream mmInStream;
	private OutputStream mmOutStream;
	/**
	 * Loop condition of the receive thread: set true on message 7 and false by closeConnection or
	 * closeAndExit, which is how that loop is stopped.
	 */
	Boolean bConnect = false;
	String strName = null;
	String strAddress = null;
	int nNeed = 0;
	/**
	 * Holds the latest packet; message 10 carries a clone, so the UI thread reads a snapshot while
	 * the next read overwrites this array.
	 */
	byte bRecv[] = new byte[1024];
	int nRecved = 0;
	private TextView tvTitle;
	private TextView tvLog;
	//刷卡音效声明
	private SoundPool soundPool;  
	private ScrollView svResult;
	/**
	 * Key 1 holds the success sound id and key 2 the failure sound id from SoundPool.load; players
	 * cast the value back to Integer.
	 */
	HashMap<Object,Object> musicId = new HashMap<>();
	public static final int UPLOAD_LATEST_ATTEND = 1008; 
	
	HashMap<Long, StudentItem> studentMap;
	/**
	 * Looked up with the string transfer returns, so keys must be in that ten-digit form.
	 */
	HashMap<String, CardItem> cardMap;
	
	/**
	 * card_type value for which saveToDB fills owner_name from studentMap.
	 */
	public static int CARD_STUDENT = 2;
	private MobileAttendenceBase attendenceBase = new MobileAttendenceBase();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		setContentView(R.layout.mobile_detail);
		// Must exist before uploadLatestAttendence runs, since HttpRequest is given this handler
		// for its reply.
		handler = new EventHandler(this);
		
		svResult = (ScrollView) findViewById(R.id.svResult);
		
		// 找控件
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				closeAndExit();
				finish();				
			}
		});
		
		middle1=(TextView) findViewById(R.id.middle1);
		middle2=(TextView) findViewById(R.id.middle2);
		middle3=(TextView) findViewById(R.id.middle3);
		middle4=(TextView) findViewById(R.id.middle4);
		middle5=(TextView) findViewById(R.id.middle5);
		
		//初始化刷卡声音
		soundPool=new SoundPool(10,
                android.media.AudioManager.STREAM_SYSTEM,5);
		musicId.put(1,soundPool.load(this, R.raw.success, 1));
		musicId.put(2,soundPool.load(this, R.raw.fail, 1));
		

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLog = (TextView) findViewById(R.id.tvLog);

		// MAC is later passed to getRemoteDevice and stored, without colons, as device_sn; both
		// maps arrive as Serializable extras.
		Bundle bunde = this.getIntent().getExtras();
		strName = bunde.getString("NAME");
		strAddress = bunde.getString("MAC");
		studentMap=(HashMap<Long,StudentItem>) bunde.getSerializable("student");
		cardMap=(HashMap<String,CardItem>) bunde.getSerializable("card");
		
		tvTitle.setText("设备名称:" + strName);
		tvLog.append(strName + "......\n");
		btAdapt = BluetoothAdapter.getDefaultAdapter();
		// Only when an adapter exists and is on is the receiver registered and the connect attempt
		// scheduled.
		if (null == btAdapt) {
			tvLog.append("本机无蓝牙，连接失败\n");
			finish();
		} else if (btAdapt.getState() != BluetoothAdapter.STATE_ON) {
			tvLog.append("本机蓝牙状态不正常，连接失败\n");
			finish();
		} else {
			IntentFilter intent = new IntentFilter();
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			registerReceiver(connectDevices, intent);
			// onDestroy removes a still-pending message 6, so no connect starts after the activity
			// is gone.
			mHandler.sendEmptyMessageDelayed(6, 1000);
		}

	}

	@Override
	protected void onDestroy() {

		// 取消注册Reiver（蓝牙不可用时未注册）
		try {
			unregisterReceiver(connectDevices);
		} catch (IllegalArgumentException e) {
			Log.e("BlueToothTool", "Receiver not registered");
		}
		Log.e("BlueToothTool", "Free detail");
		if (null != btAdapt) {
			btAdapt.cancelDiscovery();
		}
		mHandler.removeMessages(6);
		closeConnection();
		if (soundPool != null) {
			soundPool.release();
		}

		super.onDestroy();
	}

	/** Closes the streams and the socket of the reader link and marks it as not connected. */
	private void closeConnection() {
		try {
			if (null != mmInStream)
				mmInStream.close();
			if (null != mmOutStream)
				mmOutStream.close();
			if (null != btSocket)
				btSocket.close();
		} catch (IOException e) {
			Log.e("BlueToothTool", "Close Error");
			e.printStackTrace();
		} finally {
			mmInStream = null;
			mmOutStream = null;
			btSocket = null;
			bConnect = false;
		}
	}

	/**
	 * Created on the main thread, so worker threads hand results back as message codes: 5 toast, 6
	 * connect, 7 connected, 8 connect failed, 10 packet, 11 read failure.
	 */
	public final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("toast"), Toast.LENGTH_SHORT)
						.show();
				break;
			case 6:
				new Thread(new Runnable() {
					public void run() {
						InputStream tmpIn = null;
						OutputStream tmpOut = null;
						// connect blocks until the link is up or fails, which is why this runs on
						// its own thread.
						try {
							UUID uuid = UUID.fromString(SPP_UUID);
							BluetoothDevice btDev = btAdapt
									.getRemoteDevice(strAddress);
							btSocket = btDev
									.createRfcommSocketToServiceRecord(uuid);
							btSocket.connect();
							tmpIn = btSocket.getInputStream();
							tmpOut = btSocket.getOutputStream();
						} catch (Exception e) {
							Log.d("BlueToothTool", "Error connected to: "
									+ strAddress);
							bConnect = false;
							mmInStream = null;
							mmOutStream = null;
							if (null != btSocket) {
								try {
									btSocket.close();
								} catch (IOException ce) {
									Log.e("BlueToothTool", "Close Error");
								}
							}
							btSocket = null;
							e.printStackTrace();
							mHandler.sendEmptyMessage(8);
							return;
						}
						// Streams are published only after connect succeeds.
						mmInStream = tmpIn;
						mmOutStream = tmpOut;
						mHandler.sendEmptyMessage(7);
					}
				}).start();
				break;
			case 7:
				addLog("连接成功");
				// Set before the reader thread starts; otherwise its loop condition would be false
				// at once and it would exit.
				bConnect = true;
				new Thread(new Runnable() {
					public void run() {
						byte[] bufRecv = new byte[1024];
						while (bConnect) {
							try {
								// Just For Test print ContentSize
								Log.e("BlueToothTool",
										"Start Recv"
												+ String.valueOf(mmInStream
														.available()));
								int nRecv = mmInStream.read(bufRecv);
								// A read of zero bytes or end of stream (-1) waits 100 ms and
								// tries again instead of ending the loop.
								if (nRecv < 1) {
									Log.e("BlueToothTool", "Recving Short");
									Thread.sleep(100);
								} else {
									Arrays.fill(bRecv, (byte) 0);
									System.arraycopy(bufRecv, 0, bRecv, 0,
											nRecv);
									Log.e("BlueToothTool",
											"Recv:" + String.valueOf(nRecv));
							        mHandler.obtainMessage(10,12, -1, bRecv.clone()).sendToTarget();		
								}
							} catch (Exception e) {
								Log.e("BlueToothTool",
										"Recv thread:" + e.getMessage());
								mHandler.sendEmptyMessage(11);
								break;
							}
						}
						Log.e("BlueToothTool", "Exit while");
					}
				}).start();
				break;
			case 8:
			case 11:
				addLog("连接异常，请退出本界面后重新连接");
				closeConnection();
				break;
			case 10:// 读到的卡号				
					// The card id is the 8 bytes after the first byte of the packet carried by this
					// message. Bytes never written by that packet stay zero because bRecv is cleared
					// before each copy.
					String uid = new String((byte[]) msg.obj, 1, 8);
					// transfer expects the 8-character id; any other length reaches the card
					// lookup unchanged.
					cardAndNotice(uid);
				break;
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Only logs each ACL connect or disconnect action; connection state is not changed here.
	 */
	private BroadcastReceiver connectDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("BlueToothTool", "Receiver:" + action);
			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			}
		}
	};

	/**
	 * Writes nothing unless connected with an open output stream. "?" sends "AT+PIO?"; any other
	 * strPio gets "1" appended when the button id is 0, else "0", e.g. "2" with id 0 sends
	 * "AT+PIO21".
	 */
	public void send(Button btn, String strPio) {

		String strValue = "0";
		if (btn.getId() == 0)
			strValue = "1";
		if (bConnect) {
			try {
				if (null != mmOutStream) {
					if (strPio.equals("?")) {
						nNeed = 17;
						nRecved = 0;
						mmOutStream.write(("AT+PIO" + strPio).getBytes());
						addLog("发送" + "AT+PIO" + strPio);
					} else {
						nNeed = 9;
						nRecved = 0;
						mmOutStream.write(("AT+PIO" + strPio + strValue)
								.getBytes());
						addLog("发送" + "AT+PIO" + strPio + strValue);
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "发送指令失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clearing bConnect first lets the reader loop stop at its next check; the 100 ms sleep gives
	 * it time before the streams are closed.
	 */
	public void closeAndExit() {
		if (bConnect) {
			bConnect = false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			closeConnection();
		}
		this.finish();
	}

	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the link is closed before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAndExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static String bytesToString(byte[] b, int length) {
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < length; i++) {
			result.append((char) b[i]);
		}
		return result.toString();
	}

	/**
	 * Must run on the UI thread. The log is cleared once it reaches 20 lines, and the scroll is
	 * posted so it runs after the new text is laid out.
	 */
	public void addLog(String str) {
		if (tvLog.getLineCount() >= 20)
			tvLog.setText("");
		tvLog.append(str + "\n");
		svResult.post(new Runnable() {

			@Override
			public void run() {
				svResult.fullScroll(
						ScrollView.FOCUS_DOWN);
			}
		});

	}
	
/**
 * 该方法是刷刷卡后的处理方法，包括比对、通知、写入数据库。
 * @param toTransfercardNo
 */
    public void cardAndNotice(String toTransfercardNo) {
    	String transferedNo=transfer(toTransfercardNo);
    	CardItem item= cardMap.get(transferedNo);
    	// Only a mapped card whose state is not 2 is recorded.
    	if (item != null && item.state != 2) {
			AttendenceItem attendence=saveToDB(item);
			addLog((attendence.owner_name != null ? attendence.owner_name : item.card_no)+"刷卡成功");
			soundPool.play((Integer)musicId.get(1), 1, 1, 0, 0, 1);
			showStudentCarding(item, attendence);
		}else if (!"Card No error".equals(transferedNo)) {
			soundPool.play((Integer)musicId.get(2), 1, 1, 0, 0, 1);			
		}
	}

	/**
	 * Swaps the four two-character pairs into reverse order, reads the result as hex and formats
	 * it as ten decimal digits. Example: "01000000" becomes "00000001", which is 1, giving
	 * "0000000001"; "12345678" becomes "78563412", which is 2018915346. Eight hex digits reach at
	 * most 4294967295, so every result is ten digits. Null, empty or non-8-length input is
	 * returned unchanged.
	 */
	private String transfer(String toTransfercardNo) {
		String result=toTransfercardNo;
		if (toTransfercardNo == null || toTransfercardNo.equals(""))
				return result;
		
		char[] transferedArray=new char[8];
		char[] charArry=toTransfercardNo.toCharArray();
		if (charArry.length==8) {
					transferedArray[1]=charArry[7];
					transferedArray[0]=charArry[6];
					transferedArray[3]=charArry[5];
					transferedArray[2]=charArry[4];
					transferedArray[5]=charArry[3];
					transferedArray[4]=charArry[2];
					transferedArray[7]=charArry[1];
					transferedArray[6]=charArry[0];		
				try {
					String s=new String(transferedArray, 0, 8);
					Long parseCardno = Long.parseLong(s, 16);
					result=String.format("%010d", parseCardno);
				} catch (NumberFormatException e) {
					result="Card No error";
					addLog("刷卡异常，请重刷。");
					soundPool.play((Integer)musicId.get(2), 1, 1, 0, 0, 1);			
				}								
		}
		return result;
	}

	/**
	 * Fields change only when the owner is found in studentMap; otherwise the previous student
	 * stays on screen.
	 */
	private void showStudentCarding(CardItem item,
			AttendenceItem attendence) {
			final  StudentItem student=studentMap.get(item.card_ownerid);
			if (student != null) {
				middle1.setText(student.student_name);
				if (student.sex == 0) {
					middle2.setText("女");
				}else if (student.sex == 1) {
					middle2.setText("男");
				}else {
					middle2.setText("未设置");
				}
				middle3.setText(student.class_name);
				middle4.setText(attendence.attendence_time);
				middle5.setText(item.card_no);
			}
	}

	/**
	 * Both the formatted local time and epoch milliseconds come from the same Date, so they
	 * describe one instant. owner_name stays null unless this is a student card with a known
	 * student, and cardAndNotice then logs card_no instead.
	 */
	private AttendenceItem saveToDB(CardItem item) {
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date date=Calendar.getInstance().getTime();
		long  time=date.getTime();
		String cardtime=dateformat.format(date);
		AttendenceItem attItem=new AttendenceItem();
		attItem.attendence_time=cardtime;
		attItem.time=time;		
		attItem.card_no=item.card_no;
		attItem.photo_path="";
		attItem.card_type=item.card_type;
		attItem.ownerid=item.card_ownerid;
		attItem.device_sn=strAddress.replace(":", "");
		Log.i("mac", "mac地址为"+attItem.device_sn);
		if (item.card_type==CARD_STUDENT) {
			final  StudentItem student=studentMap.get(item.card_ownerid);
			if (student != null)
				attItem.owner_name=student.student_name;			
		}
		attendenceBase.save(attItem);
		return attItem;
	}
	
	/**
	 * 上传最新的考勤数据给服务器端
	 */
	public void uploadLatestAttendence(List<AttendenceItem> items) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			buildAttdence(items.get(i),jsonArray);
		}
		String records = jsonArray.toString();
		String[] key = { "school_id", "records" };
		School school = (School) ShareUtil.getInstance().getObject(
				"school");
		Object[] value = { school.school_id, records };
		String params = Util.buildPostParams(2, key, value);
		HttpRequest httpRequest = new HttpRequest(handler,
				Macro.uploadLatestAttendence, UPLOAD_LATEST_ATTEND);
		httpRequest.postRequest(params);
	}

	/**
	 * The local record id is sent as device_attendenceid. On JSONException the partly filled
	 * object is still appended; a null value leaves its key out, as JSONObject.put removes a key
	 * set to null.
	 */
	private void buildAttdence(AttendenceItem attendenceItem, JSONArray jsonArray) {
		JSONObject object = new JSONObject();
		try {
			object.put("device_attendenceid", attendenceItem.id);
			object.put("card_no", attendenceItem.card_no);
			object.put("card_type", attendenceItem.card_type);
			object.put("ownerid", attendenceItem.ownerid);
			object.put("owner_name", attendenceItem.owner_name);
			object.put("attendance_time", attendenceItem.attendence_time);
		} catch (JSONException e) {
			// 忽略
		}
		jsonArray.put(object);
	}

	public void parseUploadResJsonObject(JSONObject json) {
		if (json != null) {
			try {
				// A missing code counts as 1, so only an explicit 0 shows the success toast; other
				// codes are ignored.
				int code = json.optInt("code", 1);
				if (code == 0) {
					Toast.makeText(this,R.string.submit_carding_success, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
			}
		}
	}
	
    /**
     * Holds the activity weakly so pending HTTP replies don't keep a finished activity alive;
     * replies arriving after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
		private final WeakReference<CardingDetailActivity> mActivity;

		public EventHandler(CardingDetailActivity activity) {
			mActivity = new WeakReference<CardingDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CardingDetailActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 272: // 提交数据
					JSONObject root = (JSONObject) msg.obj;
					if (msg.arg1 == UPLOAD_LATEST_ATTEND) {
						activity.parseUploadResJsonObject(root);
					}
					break;
				default:
					break;
				}
			}
		}
	}

    /**
     * Assigned in onCreate.
     */
    private EventHandler handler = null;
}
