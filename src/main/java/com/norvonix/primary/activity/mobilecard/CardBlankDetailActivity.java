/*
 * Connects over a Bluetooth RFCOMM serial socket to the device named by the "NAME" and "MAC"
 * extras and reads 4-byte card numbers from it. Each card number is turned into a 10-digit decimal
 * string and looked up in the local card table. A valid card writes an attendance row, plays a
 * sound and shows the student's details. Control passes through mHandler messages: 6 opens the
 * socket on a worker thread, 7 starts the receive loop, 10 handles one card, and 8 or 11 tear the
 * connection down. Upload replies come back separately through EventHandler.
 */
package com.norvonix.primary.activity.mobilecard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norvonix.primary.database.MobileCardBase;
import com.norvonix.primary.database.MobileStudentsBase;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardBlankDetailActivity  extends BasicAppCompatActivity {
	/**
	 * This is the standard Serial Port Profile service UUID used to open the RFCOMM socket.
	 */
	public static String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * A card_type equal to this value marks a student card, and only student cards get an
	 * owner_name in saveToDB.
	 */
	public static int CARD_STUDENT = 2;
	public static final int UPLOAD_LATEST_ATTEND = 1008;
	
	private ImageView mBtnBack;
	private TextView middle1;
	private TextView middle2;
	private TextView middle3;
	private TextView middle4;
	private TextView middle5;
	private TextView tvTitle;
	private TextView tvLog;
	private ScrollView svResult;
	
	private SoundPool soundPool;
	
	private BluetoothAdapter btAdapt         = null;
	private BluetoothSocket  btSocket        = null;
	private InputStream      mmInStream      = null;
	private OutputStream     mmOutStream     = null;

	/**
	 * Written on the UI thread and read by the receive thread, which keeps looping only while this
	 * flag is true.
	 */
	Boolean                  bConnect        = false;
	String                   strName         = null;
	String                   strAddress      = null;
	
	/**
	 * Expected reply length that send() sets for each command.
	 */
	int						 nNeed           = 0;
	/**
	 * Shared assembly buffer that the receive thread fills and clears before each card is
	 * dispatched.
	 */
	byte[]					 bRecv           = new byte[1024];			 
	int                      nRecved         = 0;
	/**
	 * Sound ids from soundPool, keyed 1 for success and 2 for failure, which cardAndNotice and
	 * transfer play by key.
	 */
	HashMap<Object, Object> musicId=new HashMap<Object, Object>();
	private MobileCardBase cardBase = new MobileCardBase();
	private MobileStudentsBase studentBase = new MobileStudentsBase();
	private MobileAttendenceBase attendenceBase = new MobileAttendenceBase();
	
	private EventHandler handler = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mobile_detail);
		handler = new EventHandler(this);
		svResult = (ScrollView)findViewById(R.id.svResult);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAndExit();
				finish();
			}
		});
		middle1 = (TextView) findViewById(R.id.middle1);
		middle2 = (TextView) findViewById(R.id.middle2);
		middle3 = (TextView) findViewById(R.id.middle3);
		middle4 = (TextView) findViewById(R.id.middle4);
		middle5 = (TextView) findViewById(R.id.middle5);
		// Both sounds are loaded before any card can arrive, because cardAndNotice unboxes
		// musicId.get(1) and musicId.get(2).
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		musicId.put(1, soundPool.load(this, R.raw.success, 1));
		musicId.put(2, soundPool.load(this, R.raw.fail, 1));
		
	    tvTitle = (TextView)findViewById(R.id.tvTitle);
	    tvLog   = (TextView)findViewById(R.id.tvLog);
		
		Bundle bunde = this.getIntent().getExtras(); 
		// getExtras() must not be null here, so the launching Intent has to carry NAME and MAC.
		strName  = bunde.getString("NAME");  
		strAddress = bunde.getString("MAC");	
		
		tvTitle.setText("设备名称:" + strName);
		tvLog.append(strName + "......\n" );
		
		// The adapter must exist and be switched on. Otherwise the activity finishes before the
		// receiver is registered or a connection is attempted.
		btAdapt = BluetoothAdapter.getDefaultAdapter();										
		if (btAdapt == null) {																
			tvLog.append("本机无蓝牙，连接失败\n");
			finish();	
			return;
		}
		else if (btAdapt.getState() != BluetoothAdapter.STATE_ON) {							
			tvLog.append("本机蓝牙状态不正常，连接失败\n");													
			finish();
			return;
		}
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		intent.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		registerReceiver(connectDevices, intent);		
		 
		// The connection attempt starts one second later through message 6, so the socket work
		// runs off the UI thread.
		mHandler.sendEmptyMessageDelayed(6, 1000);
	}

	/**
	 * Reads the first four bytes little-endian into a zero-padded 10-digit decimal string. For
	 * example, bytes 01 02 03 04 are reversed to the hex "04030201", which is 67305985, and the
	 * result is "0067305985". The array must hold at least four bytes.
	 */
	public static String bytes2Int(byte[] bytes){
		String result = "";
		String[] sum = new String[4];
		int j = 3;
		for(int i = 0; i < 4;i++){
			int n = bytes[i] & 0xff;
			String hex = Integer.toHexString(n);
			if(hex.length() == 1){
				hex = 0+hex;
			}
			sum[j--] = hex;
		}
		for(int w = 0; w < 4;w++){
			result += sum[w];
		}
		return String.format("%010d", Long.parseLong(result,16));
	}
	@Override
	protected void onDestroy() {	
		try
		{
			unregisterReceiver(connectDevices);
		}
		catch(IllegalArgumentException e)
		{
			// the receiver is not registered when onCreate finished early
		}
		Log.e("BlueToothTool","Free detail");
		if(btAdapt!=null)
		{
			btAdapt.cancelDiscovery();	
		}	
		// Removes a pending message 6, so a screen closed within the first second never opens a
		// socket.
		mHandler.removeCallbacksAndMessages(null);
		bConnect = false;
		// Copies the socket to a local variable first, because the connect or teardown code may
		// set the field to null at any moment.
		BluetoothSocket socket = btSocket;
		if(socket!=null)
		{
			try
			{
				socket.close();
			}
			catch(IOException e)
			{
				Log.e("BlueToothTool","Close Error");
			}
		}
		if(soundPool!=null)
		{
			soundPool.release();
		}
		super.onDestroy();
	}	
	
    class ClickEvent implements OnClickListener 
    {
        public void onClick(View v) 
        {
        }
    }

	/**
	 * The written value is "1" only for a button whose id is 0. A "?" query sends no value and
	 * expects a 17-byte reply, while a set command expects 9 bytes. Nothing is sent unless
	 * connected with an open output stream.
	 */
	public void send(Button btn, String strPio)
	{
		String strValue = "0";
		if(btn.getId() == 0)
		{
			strValue = "1";
		}
		
		if(bConnect && (mmOutStream != null))
		{

			try
			{
				if(strPio.equals("?"))
				{
					nNeed    = 17;
					nRecved  = 0;
					mmOutStream.write(("AT+PIO" + strPio).getBytes());
					addLog("发送AT+PIO" + strPio);
				}
				else
				{
					nNeed    = 9;
					nRecved = 0;
					mmOutStream.write(("AT+PIO" + strPio + strValue).getBytes());
					addLog("发送AT+PIO" + strPio + strValue);
				}
			}
			catch(Exception ex)
			{
				Toast.makeText(this, "发送指令失败!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * Message 5 shows a toast built from the "toast" string in the message data.
	 */
	public final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 5:
				Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),Toast.LENGTH_SHORT).show();
				break;
			
			case 6:
				new Thread(new Runnable() 
				{
					public void run() 
					{
						InputStream  tmpIn = null;
						OutputStream tmpOut = null;
						
						try 
						{
							UUID uuid = UUID.fromString(SPP_UUID);
							BluetoothDevice btDev = btAdapt.getRemoteDevice(strAddress);
							// The socket goes into the field before connect() so that onDestroy
							// can close it while the blocking connect is still waiting.
							btSocket = btDev.createRfcommSocketToServiceRecord(uuid);

							btSocket.connect();
							
							tmpIn = btSocket.getInputStream();
							tmpOut = btSocket.getOutputStream();
						} 
						catch (Exception e)
						{
							Log.d("BlueToothTool", "Error connected to: "+strAddress);
							bConnect          = false;
							mmInStream        = null;
							mmOutStream       = null;
							btSocket          = null;
							e.printStackTrace();
							mHandler.sendEmptyMessage(8);
							return;		
						}
						
						// The streams are published only after a successful connect, and then
						// message 7 marks the link as live on the UI thread.
						mmInStream = tmpIn;
						mmOutStream = tmpOut;
						mHandler.sendEmptyMessage(7);
					}
				}).start();
				break;
				
			case 7:
				addLog("连接成功");
				// The flag is set before the reader thread starts, so the thread's while condition
				// holds on its first check.
				bConnect = true;
				
				new Thread(new Runnable()
				{
					public void run() 
					{				
						byte[] buffertemp = new byte[1024];	
						int nRecv   = 0;
						int nOffset = 0;
						
						try
						{
							while(bConnect)
							{
								Log.e("BlueToothTool","Start Recv"+String.valueOf(mmInStream.available()));
								// The read size shrinks by the bytes already collected, so
								// together they never pass the 1024-byte buffer.
								nRecv = mmInStream.read(buffertemp, 0, buffertemp.length - nOffset);
								
								// A result of zero or -1 waits 100 ms and retries while bConnect
								// is still true.
								if(nRecv < 1)
								{
									Log.e("BlueToothTool","Recving Short");
									Thread.sleep(100); 		
								}
								else
								{
									// Bytes accumulate in the shared bRecv. A card is dispatched
									// once the running offset reaches 4.
									System.arraycopy(buffertemp, 0, bRecv, nOffset, nRecv);
									nOffset  = nOffset + nRecv;
  
									// a complete card number is 4 bytes
									if(nOffset >= 4)
									{
										// The first four bytes go out as message 10, with arg1 12,
										// as a new array. Clearing bRecv and resetting the offset
										// drops any bytes past the fourth from that batch. For
										// example, a single 6-byte read sends bytes 0 to 3 and
										// discards bytes 4 and 5.
										mHandler.obtainMessage(10, 12, -1, Arrays.copyOf(bRecv, 4)).sendToTarget();
										Arrays.fill(bRecv, (byte)0);
										nOffset = 0;
									}
								}
							}
						}
						catch(Exception ex)
						{
							Log.e("BlueToothTool","Recv thread:"+ex.getMessage());	
							// Any read failure, including the socket closing under it, ends the
							// loop and asks the UI thread to tear down through message 11.
							mHandler.sendEmptyMessage(11);
						}
						
						Log.e("BlueToothTool","Exit while"); 		

					}
				}).start();
				break;
				
			case 8:
			// A failed connect (8) and a failed read (11) share one teardown. The finally block
			// clears every field even when a close throws, so later sends and reads see no
			// connection.
			case 11:
				 addLog("连接异常，请退出本界面后重新连接");
				 try
				 {
					 if(mmInStream!=null)
					 {
						 mmInStream.close();
					 }

					 if(mmOutStream!=null)
					 {
						 mmOutStream.close();
					 }

					 if(btSocket!=null)
					 {
						 btSocket.close();
					 }
				 } 
				 catch (IOException e)
				 {
					 Log.e("BlueToothTool","Close Error");
					 e.printStackTrace();
			     }
				 finally
				 {
					 mmInStream   = null;
					 mmOutStream  = null;
					 btSocket     = null;
					 bConnect     = false;
				 }
				break;
				
			case 10:
				Boolean need = false;
				// msg.obj is the 4-byte copy made by the receive thread.
				String uid = bytes2Int((byte[]) msg.obj);
				cardAndNotice(uid);

				break;
				
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver connectDevices =  new BroadcastReceiver()
	{ 
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			//和设备连接或是断开连接的相关信息
			String action = intent.getAction();
			Log.d("BlueToothTool", "Receiver:"+action);

			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
			{
			}
			else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
			{
			}
		}}; 
		
	public void closeAndExit()
	{
		// Clearing bConnect first lets the receive loop exit. The 100 ms pause gives the loop time
		// to see the flag before the streams are closed under it.
		if(bConnect)
		{
			bConnect = false;
			try
			{
				Thread.sleep(100);
				
				if(mmInStream!=null)
				{mmInStream.close();}
				
				if(mmOutStream!=null)
				{mmOutStream.close();}
				
				if(btSocket!=null)
				{btSocket.close();}
			}
			catch(Exception exc)
			{
				Log.e("BlueToothTool","Close error...");
				exc.printStackTrace();
			}
		}
		
		finish();	
	}

	/**
	 * Back goes through closeAndExit so the socket is closed before the activity finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{ 
			closeAndExit();
			
			return true; 
		} 
		else 
		{ 
			return super.onKeyDown(keyCode, event); 
		}
	}
	
	/**
	 * Turns each of the first iLen bytes straight into a char with no charset decoding.
	 */
	public static String bytesToString(byte[] bb, int iLen)
	{
		StringBuffer res = new StringBuffer("");
		
		for( int i = 0; i < iLen; i++ )
		{
			res.append((char)bb[i]);
		}

		return res.toString();
	}

	public void addLog( String strLog )
	{
		// The log is wiped once it reaches 20 lines, which keeps the view short.
		if(tvLog.getLineCount() >= 20)
		{
			tvLog.setText("");
		}

		tvLog.append(strLog+"\n");
		// The scroll is posted so it runs after the appended text has been laid out.
		svResult.post(new Runnable()
		{
            public void run() 
            {
            	svResult.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
	}
	
	public void cardAndNotice(String cardno){
		CardItem item = cardBase.find(cardno);
		// A card that is not in the table, or whose state is 2, only plays the failure sound and
		// writes no record.
		if(item !=null && item.state!=2){
			AttendenceItem attendence = saveToDB(item);
			// Uses the student name when saveToDB found one, and otherwise falls back to the card
			// number.
			addLog((attendence.owner_name != null ? attendence.owner_name : item.card_no)+"刷卡成功");
			soundPool.play((Integer) musicId.get(1), 1, 1, 0, 0, 1);
			showStudentCarding(item,attendence);
		}else{
			soundPool.play((Integer) musicId.get(2), 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * Reverses the byte order of an 8-character hex string and formats it as 10 decimal digits.
	 * For example, "01020304" becomes "04030201", then 67305985, then "0067305985". Input that is
	 * null, empty or not 8 characters long is returned unchanged. Input that is not valid hex
	 * returns "Card No error" and plays the failure sound.
	 */
	private String transfer(String toTransfercardNo) {
		String result = toTransfercardNo;
		if(toTransfercardNo != null && !toTransfercardNo.equals("")){
			char[] transferedArray = new char[8];
			char[] charArry = toTransfercardNo.toCharArray();
			if(charArry.length==8){
				transferedArray[1] = charArry[7];
				transferedArray[0] = charArry[6];
				transferedArray[3] = charArry[5];
				transferedArray[2] = charArry[4];
				transferedArray[5] = charArry[3];
				transferedArray[4] = charArry[2];
				transferedArray[7] = charArry[1];
				transferedArray[6] = charArry[0];
				
				String s = new String(transferedArray, 0, 8);
				try{
					Long parseCardno = Long.parseLong(s, 16);
					result = String.format("%010d", parseCardno);
				}catch(NumberFormatException e){
					result = "Card No error";
					addLog("刷卡异常，请重刷。");
					soundPool.play((Integer) musicId.get(2), 1, 1, 0, 0, 1);
				}
			}
		}
		return result;
	}
	
	private void showStudentCarding(CardItem item,AttendenceItem attendence) {
		// Leaves the detail fields as they were when no student matches the card's owner id.
		StudentItem student = studentBase.find(item.card_ownerid);
		if (student != null) {
			middle1.setText(student.student_name);
			
			// The sex value 0 shows as female and 1 as male; any other value shows as not set.
			if (student.sex == 0) {
				middle2.setText("女");
			} else if (student.sex == 1) {
				middle2.setText("男");
			} else {
				middle2.setText("未设置");
			}
			
			middle3.setText(student.class_name);
			middle4.setText(attendence.attendence_time);
			middle5.setText(item.card_no);
		}
	}

	private AttendenceItem saveToDB(CardItem item) {
		// The timestamp uses the device clock and default locale in the pattern "yyyy-MM-dd
		// HH:mm:ss", the same string shown in middle4.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		String cardtime = dateformat.format(Calendar.getInstance().getTime());
		AttendenceItem attItem = new AttendenceItem();
		attItem.attendence_time = cardtime;
		attItem.card_no = item.card_no;
		attItem.photo_path = "";
		attItem.card_type = item.card_type;
		attItem.ownerid = item.card_ownerid;
		// New rows start with uploaded set to 0.
		attItem.uploaded = 0;
		if(item.card_type==CARD_STUDENT){
			StudentItem student = studentBase.find(item.card_ownerid);
			if(student!=null){
				attItem.owner_name = student.student_name;
			}
		}
		attendenceBase.save(attItem);
		return attItem;
	}
	
	/**
	 * Each attendance item becomes one JSON object in a "records" array, which is posted with the
	 * school_id of the "school" object stored in ShareUtil. The reply is tagged
	 * UPLOAD_LATEST_ATTEND so EventHandler can route it.
	 */
	public void uploadLatestAttendence(List<AttendenceItem> items) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			buildAttdence(items.get(i), jsonArray);
		}
		String records = jsonArray.toString();
		String[] key = { "school_id", "records" };
		School school = (School)ShareUtil.getInstance().getObject("school");
		Object[] value = { school.school_id, records };
		String params = Util
				.buildPostParams(2, key, value);
		new HttpRequest(handler, Macro.uploadLatestAttendence,
				UPLOAD_LATEST_ATTEND).postRequest(params);
	}
	
	private void buildAttdence(AttendenceItem item, JSONArray jsonArray) {
		JSONObject object = new JSONObject();
		try {
			object.put("device_attendenceid", item.id);
			object.put("card_no", item.card_no);
			object.put("card_type", item.card_type);
			object.put("ownerid", item.ownerid);
			object.put("owner_name", item.owner_name);
			object.put("attendance_time", item.attendence_time);
		} catch (JSONException e) {

		}
		jsonArray.put(object);
	}
	
	/**
	 * Holds the activity only weakly, so pending replies do not keep a closed screen in memory.
	 * Replies that arrive after the activity is gone are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<CardBlankDetailActivity> mActivity;
		public EventHandler(CardBlankDetailActivity activity) {
			mActivity = new WeakReference<CardBlankDetailActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CardBlankDetailActivity activity = (CardBlankDetailActivity) mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {
				// Message 272 carries a JSONObject in obj, and arg1 says which request the reply
				// belongs to.
				case 272: {		
					JSONObject root = (JSONObject) msg.obj;
					switch (msg.arg1) {
						case UPLOAD_LATEST_ATTEND: {
							activity.parseUploadResJsonObject(root);
							break;
						}
						default:
							break;
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public void parseUploadResJsonObject(JSONObject json) {
		if (json != null) {
			try {
				// A missing "code" counts as 1, so the success toast appears only for an explicit
				// 0.
				int code = json.optInt("code", 1);
				if (code == 0) {
					Toast.makeText(this,	R.string.submit_carding_success, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

			}
		}
	}
}
