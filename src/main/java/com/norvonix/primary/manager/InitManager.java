/*
 * Gathers the app's start-up and environment helpers behind one lazily created instance, mostly
 * working through the application context in BbcApplication.context. initClient runs the start-up
 * sequence: it opens the database and queries three tables, prepares FileMgr paths, then loads the
 * saved push message type into Macro.msgType, which saveMessageType later writes back under the
 * same "message" key. The other public methods answer separate questions on demand: whether a
 * usable network exists, whether the mobile APN names a proxy, what the Wi-Fi SSID is, and what
 * sits in the app's private files directory, where assets are copied and colon-separated property
 * files are read.
 */
package com.norvonix.primary.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.file.FileMgr;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.database.DataBaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class InitManager {

	private static InitManager instance = null;

	private InitManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static InitManager getInstance() {
		if (instance == null) {
			instance = new InitManager();
		}
		return instance;
	}

	/**
	 * Guards resumeSoRuntime: once true, later calls to it return without starting another thread.
	 */
	public boolean isInit = false;

	/**
	 * Client 加载及初始化
	 */
	public void initClient() {
		// initDBHelper catches only SQLiteDiskIOException, so any other exception from it
		// propagates and skips the path and message-type steps.
		initDBHelper();
		initSystemProperties();
		FileMgr.initPath();
		initMessageType();
	}

	/**
	 * 接收推送消息类型
	 */
	private void initMessageType() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(BbcApplication.context);
		// Falls back to 0 when nothing was saved yet, for example on first launch before
		// saveMessageType has ever run.
		Macro.msgType = settings.getInt("message", 0);
	}

	/**
	 * 记住用户选择的推送消息type
	 */
	public void saveMessageType() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BbcApplication.context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("message", Macro.msgType);
		// commit() writes synchronously and blocks the caller until the value is stored, unlike
		// apply().
		editor.commit();
	}

	/**
	 * 是否有网络连接
	 */
	public boolean isNetWorkEnable() {

		ConnectivityManager connectivity = (ConnectivityManager) BbcApplication.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which leaves result false.
		NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
		boolean result = false;
		if (mNetworkInfo != null) {
			// Only Wi-Fi and mobile types are checked further; any other type, such as Ethernet,
			// yields false.
			switch (mNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_MOBILE: {
				// A connected network type alone is not enough: an interface must also hold a
				// non-loopback address that getLocalIpAddress accepts.
				result = getLocalIpAddress() != null;
				break;
			}
			}
		}
		return result;
	}

	/**
	 * Walks every network interface in enumeration order and returns the first non-loopback
	 * address whose text has no "::", or null when none qualifies.
	 */
	private String getLocalIpAddress() {
		try {
			String ipaddress = "";
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				if (nif == null) {
					continue;
				}
				String name = nif.getName();
				if (name == null) {
					continue;
				}
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (ip.isLoopbackAddress() == false) {
						ipaddress = ip.getHostAddress();
						if (ipaddress.contains("::")) {
							continue;
						}
						LogTrace.trace("ip=" + ipaddress, 1);
						return ipaddress;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a null interface enumeration, ends the search and the method
			// returns null.
			LogTrace.trace("getLocalIpAddress exception" + e.toString());
		}
		return null;
	}

	/**
	 * synchronized so two concurrent callers cannot both see isInit false and both start a thread.
	 */
	public synchronized void resumeSoRuntime() {
		if (isInit == false) {
			Thread initThread = new Thread() {
				@Override
				public void run() {

				}
			};
			initThread.start();
			isInit = true;
		}
	}

	private void initSystemProperties() {
	}

	public void initTelRuntime() {
		try {
			boolean hit = false;
			TelephonyManager manager = (TelephonyManager) BbcApplication.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			if (imsi != null && imsi.length() > 0) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					hit = true;
				} else if (imsi.startsWith("46001")) {
					hit = true;
				} else if (imsi.startsWith("46003")) {
					hit = true;
				}
			}
			if (!hit) {
				Resources res = BbcApplication.context.getResources();
				if (res != null) {
					Configuration config = res.getConfiguration();
					if (config != null) {
						Locale locale = config.locale;
						if (locale != null) {
							String country = locale.getCountry();
							if (country != null) {
								country = country.toLowerCase(Locale
										.getDefault());
								if ("cn".equals(country)) {
									hit = true;
								}
							}
						}
					}
				}
			}

		} catch (Exception err) {
		}
	}

	/**
	 * Reads the file from the files directory byte by byte, splitting lines on '\n'; blank lines,
	 * lines starting with "#" and lines without a colon are skipped. An IOException, including a
	 * missing file, ends reading and returns what was collected so far, possibly an empty map.
	 */
	public HashMap<String, String> loadProperties(String fileName) {
		InputStream is = null;
		FileInputStream fsi = null;
		HashMap<String, String> propertyList = new HashMap<String, String>();
		StringBuffer tempStr = new StringBuffer();
		int ch = 0;
		try {
			File file = new File(getFilesPath() + File.separator + fileName);
			fsi = new FileInputStream(file);
			is = new BufferedInputStream(fsi);

			// ch becomes -1 only when the inner loop reaches end of file, so a last line without a
			// trailing newline is still parsed before the outer loop stops.
			while (ch != -1) {
				// The same buffer is reused for every line, so it is emptied first.
				tempStr.delete(0, tempStr.length());
				while ((ch = is.read()) != -1) {
					if (ch == '\n') {
						break;
					}
					tempStr.append((char) ch);
				}
				// trim also drops a trailing '\r', so CRLF files parse the same as LF files.
				String strLine = tempStr.toString().trim();
				if (strLine.length() == 0 || strLine.startsWith("#")) {
					continue;
				}
				int index = strLine.indexOf(":");
				if (index == -1) {
					continue;
				}
				propertyList.put(strLine.substring(0, index),
						strLine.substring(index + 1));
			}
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fsi != null) {
					fsi.close();
				}
			} catch (IOException e) {
			}
		}
		return propertyList;
	}

	/**
	 * 将assets目录中的资源复制到data/file目录下
	 */
	public void copyResource(String name, boolean delExist) {
		// With delExist the existing copy is removed first, so the existence check below fails and
		// the asset is copied fresh; otherwise an existing file is kept untouched.
		if (delExist) {
			delExistResource(name);
		}
		if (isResourceExist(name)) {
			return;
		}
		try {
			// A missing asset throws here before any file is created, and the error is only
			// logged.
			InputStream is = BbcApplication.context.getAssets().open(name);
			File file = new File(getFilesPath() + File.separator + name);
			file.createNewFile();
			byte[] buffer = new byte[256];
			int count = 0;
			FileOutputStream fos = new FileOutputStream(file);
			try {
				while (-1 != (count = is.read(buffer))) {
					fos.write(buffer, 0, count);
				}
			} catch (IOException e) {
				// A read or write failure deletes the partial file, so a later isResourceExist
				// call does not report it as present.
				file.delete();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					LogTrace.trace("copyServerIcon exception.");
				}
			}
		} catch (IOException e) {
			LogTrace.trace("copyServerIcon exception.");
		}
	}

	/**
	 * Returns null while the application context is unset; callers concatenate the result, so the
	 * path then starts with the text "null".
	 */
	private String getFilesPath() {
		String path = null;
		if (BbcApplication.context != null) {
			path = BbcApplication.context.getFilesDir().getAbsolutePath();
		}
		return path;
	}

	/**
	 * Unpacks the magic.zip asset into the files directory; the presence of magic.mgc there is
	 * taken to mean extraction already happened, so the method returns at once.
	 */
	private void extractZipfile() {
		if (this.isResourceExist("magic.mgc")) {
			return;
		}
		ZipInputStream zipInputStream = null;

		FileOutputStream entryFileOutput = null;
		int count = 0;
		byte[] buffer = new byte[256];
		String autoZipFile = "magic.zip";
		String desFilePath = getFilesPath();
		try {
			zipInputStream = new ZipInputStream(BbcApplication.context
					.getAssets().open(autoZipFile));
			ZipEntry zipEntryIn = null;
			while ((zipEntryIn = zipInputStream.getNextEntry()) != null) {
				File fileOutputFile = new File(desFilePath + File.separator
						+ zipEntryIn.getName());
				// Directory entries become folders; file entries first get their parent folders
				// created, since entries may list a file before its folder.
				if (zipEntryIn.isDirectory()) {
					if (!fileOutputFile.exists()) {
						if (!fileOutputFile.mkdirs()) {
							LogTrace.trace("extractZipfile error.");
						}
					}
				} else {
					File fileOutputFileDir = new File(
							fileOutputFile.getParent());
					if (!fileOutputFileDir.exists()) {
						if (!fileOutputFileDir.mkdirs()) {
							LogTrace.trace("extractZipfile error.");
						}
					}
					entryFileOutput = new FileOutputStream(fileOutputFile);
					try {
						while (-1 != (count = zipInputStream.read(buffer))) {
							entryFileOutput.write(buffer, 0, count);
						}
					} catch (IOException e) {

					} finally {
						// Each entry's stream is closed and nulled right after writing, so the
						// outer finally only closes one that an exception left open.
						if (entryFileOutput != null) {
							entryFileOutput.close();
							entryFileOutput = null;
						}
					}
				}
				zipInputStream.closeEntry();
			}
		} catch (Exception e) {
			LogTrace.trace(e.getMessage());
		} finally {
			try {
				if (zipInputStream != null) {
					zipInputStream.close();
				}
				if (entryFileOutput != null) {
					entryFileOutput.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Checks only that the path exists under the files directory, not its size or content.
	 */
	public boolean isResourceExist(String name) {
		boolean result = false;
		String files = getFilesPath();
		File file = new File(files + File.separator + name);
		result = file.exists();
		return result;
	}

	public void delExistResource(String name) {
		String files = getFilesPath();
		File file = new File(files + File.separator + name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns "" when the context is missing; otherwise the SSID as WifiInfo reports it, which
	 * Android usually wraps in double quotes.
	 */
	public String getWifiInfo() {
		String wifiSSID = "";
		if (BbcApplication.context != null) {
			WifiManager wifiManager = (WifiManager) BbcApplication.context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiSSID = wifiInfo.getSSID();
		}
		return wifiSSID;
	}

	/**
	 * Opens the database through DataBaseHelper, queries three tables and closes each cursor, then
	 * closes the database; a disk I/O error returns early and skips closeDatabase.
	 */
	private void initDBHelper() {
		DataBaseHelper helper = new DataBaseHelper(BbcApplication.context);
		try {
			Cursor cursor = helper.query("table_notice", null,
					null, null, null);
			cursor.close();
			cursor = helper.query("table_cook_course", null, null,
					null, null);
			cursor.close();
			cursor = helper.query("table_albumn", null, null,
					null, null);
			cursor.close();
			helper.closeDatabase();
		} catch (SQLiteDiskIOException ex) {
			return;
		}
	}

	/**
	 * Without an activity the size falls back to 800x1280 and Macro.density is left as it was;
	 * with one, the default display's pixel size and density are copied.
	 */
	public void initSysParams(Activity activity) {
		if (activity == null) { // 使用default值
			Macro.width = 800;
			Macro.height = 1280;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Macro.width = dm.widthPixels;
			Macro.height = dm.heightPixels;
			Macro.density = dm.density;
		}
	}
	
	/**
	 * Wi-Fi and any type other than mobile give false; on mobile the preferred APN row is read,
	 * and true is returned only when its host is non-empty and its port text parses as an integer,
	 * for example "8080".
	 */
	public boolean isNeedProxy() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) BbcApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
	    if (activeNetInfo != null) {
	      final String strType = activeNetInfo.getTypeName();
	      if (strType.equalsIgnoreCase(("WIFI"))) {
	        result = false;
	      }
	      else if (strType.equalsIgnoreCase(("MOBILE"))) {
	        String strProxyIP = null;  // 代理IP
	        String strProxyPort = null;  // 代理端口
	        Cursor c = BbcApplication.context.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
	        if (c != null) {
	          if (c.moveToFirst()) {
	            strProxyIP = c.getString(9);
	            strProxyPort = c.getString(10);
	          }
	          c.close();
	          // An empty host or port means the APN has no proxy set.
	          if ("".equals(strProxyIP) || "".equals(strProxyPort)) {
	            result = false;
	          }
	          else {
	            String hostUrl = strProxyIP;
	            LogTrace.trace("hostUrl = " + hostUrl);
	            try {
	              // Only whether parsing succeeds matters: a null port, when the cursor had no
	              // row, or non-numeric text throws and yields false; the parsed value is just
	              // logged.
	              int hostPort = Integer.parseInt(strProxyPort);
	              LogTrace.trace("hostPort = " + hostPort);
	              result = true;
	            }
	            catch (Exception e2) {
	            	result = false;
	            }
	          }
	        }
	        else {
	        	result = false;
	        }
	      }
	    }
	    else {
	      LogTrace.trace("activeNetInfo is not available.");
	      result = false;
	    }
	    return result;
	}
}
