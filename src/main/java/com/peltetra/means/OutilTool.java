/*
 * Static helpers for an Android client. addCommonInfo collects device and app fields into a map
 * and passes it to mapToJson, which escapes string values before serializing. The MD5 helpers back
 * getSignMd5Str, which hashes the first signing certificate. The other methods stand alone: asset
 * properties, character search, orientation, connectivity, app label and memory. The only shared
 * state is the static screen field, which stays empty until addCommonInfo first runs.
 */
package com.peltetra.means;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldano.common.FileUtils;
import com.soldano.common.GameInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class OutilTool {
	public static String screen = "";

	/**
	 * Builds the shared request fields as a JSON string through mapToJson, so string values get #,
	 * ? and & escaped. The "ip" key carries the ip argument as given. Also refreshes the
	 * static screen field as a side effect.
	 */
	public static String addCommonInfo(Context context,String ip,String clientver) {
		OutilInfo  outilInfo = new OutilInfo();
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("ip", ip);
		obj.put("sdkver", clientver);
		obj.put("did", outilInfo.getZsandroidid(context));
		obj.put("appver",outilInfo.getZsgameversion(context));
		// osid goes in as the integer 1, so mapToJson writes it as a number and skips the
		// escaping.
		obj.put("osid", 1);
		obj.put("os", outilInfo.getZssystemtype());
		obj.put("osver", outilInfo.getZssystemversion());
		obj.put("dev", outilInfo.getZsdev());
		obj.put("devtype", outilInfo.getZsdevtype());
		obj.put("screen", outilInfo.getZsscreen(context));
		obj.put("mno", outilInfo.getZsmno(context));
		obj.put("nm", outilInfo.getNm(context));
		obj.put("idfa", GameInfo.getInstance().getIdfa());
		screen = outilInfo.getZsscreen(context);
		return mapToJson(obj);
	}

	/**
	 * 返回第一个运行进程的dalvik私有内存（KB）
	 *
	 * @param context
	 * @return
	 */
	public static int getMemory(Context context) {
		// 获取ActivityManager对象
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// 获得当前运行的进程
		List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager
				.getRunningAppProcesses();
		// Only a null list gives 0; otherwise the first entry alone is measured.
		if (mRunningProcess != null) {
			// 获取进程id
			int pid = mRunningProcess.get(0).pid;
			// 获取uid
			int uid = mRunningProcess.get(0).uid;
			// 获取进程名
			String processName = mRunningProcess.get(0).processName;
			// 获取进程占用的内存 返回单位 （KB）
			android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager
					.getProcessMemoryInfo(new int[] { pid }); // 通过调用ActivityManager的getProcessMemoryInfo(int[]
																// pids)获取并返回内存信息pids数据，这里因为只有一个所以写死为第一个数据。
			return memoryInfo[0].dalvikPrivateDirty; // 当前正在使用的内存信息 返回单位（KB）
		}

		return 0;
	}

	public static String mapToJson(HashMap<String,Object> map){
		// Null and empty maps both give "", not "{}".
		if (map == null || map.isEmpty()){
			return "";
		}else {
			Iterator it =  map.keySet().iterator();
			JSONObject json = new JSONObject();
			while (it.hasNext()){
				// The try wraps each key, so a JSONException prints a trace and drops only that
				// key while the loop continues.
				try{
					String key = (String) it.next();
					Object obj = map.get(key);
					// Example: "a#b&c" becomes "a%23b%26c". The replacements add only '%', digits
					// and letters, so their order does not change the result. Non-String values
					// pass through unchanged.
					if (obj instanceof String){
						obj = ((String)obj).replace("#","%23");
						obj = ((String)obj).replace("?","%3F");
						obj = ((String)obj).replace("&","%26");
					}
					json.put(key,obj);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			return json.toString();
		}
	}

	public static Properties readProperties (Context context,String path) {
		InputStream in = null;
		Properties properties = null;
		try {
			in = context.getResources().getAssets().open(path);
			properties = new Properties();
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable asset yields null, so callers must check before use.
			properties = null;
		} finally {
			FileUtils.close(in);
		}
		return properties;
	}

	public static int lastIndexOf(String source, char ch, int nthLastOccurrence) {
		char[] c = source.toCharArray();
		// Each match decrements the count, and the index where it reaches zero is returned.
		// Example: "a/b/c", '/', 2: index 3 drops it to 1 and index 1 drops it to 0, so 1 is
		// returned. A count of 0 or less never reaches zero, so the result is -1, the same as when
		// there are too few matches.
		for (int index = c.length - 1; index > -1; index--) {
			if (c[index] == ch) {
				if(--nthLastOccurrence == 0)
					return index;
			}
		}
		return -1;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static String encryptionMD5(byte[] source) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(source);
			byte[] byteArray = md.digest();
			for (byte b : byteArray) {
				// Masking stops sign extension: byte -1 gives "ff", not "ffffffff". Single digits
				// get a leading "0" (0x0a gives "0a"), so the digest is always 32 lowercase
				// characters.
				int unsignedByte = b & 0xFF;
				if (Integer.toHexString(unsignedByte).length() == 1) {
					sb.append("0").append(Integer.toHexString(unsignedByte));
				} else {
					sb.append(Integer.toHexString(unsignedByte));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// If MD5 is unavailable the builder stays empty and "" is returned.
		return sb.toString();
	}

	public static String encryptionMD5(String source) {
		// getBytes() uses the platform default charset, so non-ASCII text can hash differently
		// under different charsets.
		return encryptionMD5(source.getBytes());
	}

	public static String getAppName(Context context) {
		int labelRes = context.getApplicationInfo().labelRes;
		String name;
		if (labelRes == 0) {
			// With no label resource the plain label is used; String.valueOf turns a null one into
			// the text "null".
			name = String.valueOf(context.getApplicationInfo().nonLocalizedLabel);
		} else {
			name = context.getString(labelRes);
		}
		return name;
	}
	
	    public static boolean isNetworkAvailable(Context context) {
	         ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	         if (mConnectivityManager == null) { 
	        	 return false;  
	         }    
	         NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
	         if (mNetworkInfo != null) {            
	        	 // Both the connected flag and the CONNECTED state are required.
	        	 return mNetworkInfo.isConnected() && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;      
	        	 } 
	         return false; 
	      }

	public static String getSignMd5Str(Context context){
	  	try{
	  		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	  		byte[] cert = packageInfo.signatures[0].toByteArray();
	  		return encryptionMD5(cert);
		}catch (PackageManager.NameNotFoundException e){
	  		e.printStackTrace();
		}

		// A failed package lookup falls through the catch to this empty result.
		return  "";
	}

}
