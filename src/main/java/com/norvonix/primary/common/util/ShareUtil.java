/*
 * Lazily creates one process-wide instance that reads and writes values in a private
 * SharedPreferences file named "systemconfig", using BbcApplication.context. Every save gets a new
 * editor and commits before returning. Every getter returns a fixed default for a missing key: an
 * empty string, 0 or false. Objects are stored as Java-serialized bytes, turned into a string by
 * the package's Base64 helper. getObject reverses those steps and returns null when decoding or
 * deserialization fails with an IOException or ClassNotFoundException.
 */
package com.norvonix.primary.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norvonix.primary.BbcApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 存储Preference 工具类
 * */
public class ShareUtil {

	private static ShareUtil sSingleton = null;
	private Context context=null;
	
	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 * BbcApplication.context must already be set on the first call, because the instance keeps
	 * that context for the life of the process.
	 */
	public static synchronized ShareUtil getInstance() {
		if (ShareUtil.sSingleton == null) {
			ShareUtil.sSingleton = new ShareUtil(BbcApplication.context);
		}
		return ShareUtil.sSingleton;
	}
	
	private ShareUtil(Context context) {
		this.context = context;
	}
		
	public void saveInt(String key,Integer value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor =  preference.edit();
		// The boxed Integer is unboxed here, so a null value throws NullPointerException and
		// nothing is written.
		editor.putInt(key, value);
		// commit writes to disk synchronously on the calling thread and returns only after the
		// write, so a later getter sees the value.
		editor.commit();		
	}
	
	
	public void saveLong(String key,Long value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor =  preference.edit();
		// As with saveInt, a null Long throws NullPointerException when it is unboxed.
		editor.putLong(key, value);
		editor.commit();		
	}
	
	public void saveString(String name,String valeu){
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor =  preference.edit();
		editor.putString(name, valeu);
		editor.commit();
	}
	public void saveBoolean(String key,Boolean value) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor =  preference.edit();
		// A null Boolean likewise throws NullPointerException when it is unboxed.
		editor.putBoolean(key, value);
		editor.commit();		
	}
	
	/**
	 * 保存自定义对象
	 * 前提：自定义类实现了Serializable接口。
	 * */
	public void saveObject(String key,Object value)throws IOException {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos= new ObjectOutputStream(baos);
		// The value and every object it references must be Serializable. Otherwise writeObject
		// throws an IOException to the caller and the preference is left unchanged.
		oos.writeObject(value);
		
		String productBase64 = new String(Base64.encode(baos.toByteArray()));
		Editor editor =  preference.edit();
		editor.putString(key, productBase64);
		editor.commit();
	}
	
	public Object getObject(String key)
	{
		Object obj = null;
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		String productBase64 = preference.getString(key, "");
		try {
			// The catch below covers only ClassNotFoundException and IOException. A missing key
			// reaches this point as an empty string.
			byte[] base64 = Base64.decode(productBase64);
			ByteArrayInputStream bais= new ByteArrayInputStream(base64);
			ObjectInputStream bis= new ObjectInputStream(bais);
			obj = bis.readObject();
		} catch (ClassNotFoundException | IOException e) {
			obj = null;
		}
		return obj;
	}
	
	
	
	public String getString(String key)
	{
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
				
		String value = preference.getString(key, "");
		return value;
	}
	
	public int getInt(String key)
	{
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		// A missing key gives 0, so callers cannot tell an absent key from a stored 0. getLong and
		// getBoolean have the same limit with 0 and false.
		int value = preference.getInt(key, 0);
		return value;
	}
	
	public Long getLong(String key)
	{
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Long value = preference.getLong(key, 0);
		return value;
	}
	
	public boolean getBoolean(String key)
	{
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		boolean value = preference.getBoolean(key, false);
		return value;
	}
	
	public void deleteConfig(String key) {
		SharedPreferences preference = context.getSharedPreferences("systemconfig", Context.MODE_PRIVATE);
		Editor editor =  preference.edit();
		editor.remove(key);
		// The key is removed and the removal is committed synchronously. Removing a key that does
		// not exist is harmless.
		editor.commit();
	}
}
