/*
 * Static helpers for an Android client. They check whether the device is online and over which
 * link, send a JSON form post or a GET over Apache HttpClient, build a device profile, and query
 * package and task information. getMobInfo fills the shared static mBuffer with device fields and
 * then calls getUUID, which hashes that buffer, so getUUID only reflects a device after getMobInfo
 * has run. The network helpers open a new client per call and shut it down in finally. They return
 * null instead of throwing on any failure or non-200 status.
 */
package com.quaterex.starlock.networks;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quaterex.starlock.utils.MD5Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MobInfoManagement {

	/**
	 * Holds brand, model, imei, imsi and android id joined in that order, rebuilt by each
	 * getMobInfo call; getUUID throws a NullPointerException if it runs before any getMobInfo call
	 * has set it.
	 */
	private static StringBuffer mBuffer = null;

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean IsHaveInternet(final Context context) {
		// True only when an active network exists and also reports itself available.
		boolean ret = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isAvailable())
			ret = false;
		else {
			ret = true;
		}

		return ret;
	}

	/**
	 * 检测连接的是wifi还是数据流量。
	 * 
	 * @param context
	 * @return 0--无网络 1--wifi 连接 2--数据流量连接
	 */
	public static int hasNetWay(final Context context) {
		int result = 0;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// Wi-Fi is looked up apart from the active network: once some network is active, the
		// result is 1 if the Wi-Fi network is connected and 2 for any other active link.
		NetworkInfo wifiWorkinfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (workinfo == null || !workinfo.isAvailable()) {
			result = 0;
		} else {
			if (wifiWorkinfo != null && wifiWorkinfo.isConnected()) {
				result = 1;
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * 解析获取数据
	 * 
	 * @param jobj
	 *            传递的json数据
	 * @return String 返回服务器返回的json数据或者null
	 */
	public static String submitJSONData(JSONObject jobj,String URL) {
		String result = null;
		HttpPost httpost = null;
		DefaultHttpClient client = new DefaultHttpClient();
		httpost = new HttpPost(URL);
		try {
			// Only the connect timeout is set, to 10 seconds; no read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);				
			// A null jobj sends a POST with no body; otherwise the JSON text goes as one
			// url-encoded form field named json, encoded in UTF-8.
			if (jobj != null) {
				List<NameValuePair> paramValue = new ArrayList<NameValuePair>();
				NameValuePair json = new BasicNameValuePair("json",
						jobj.toString());
				paramValue.add(json);
				HttpEntity j = new UrlEncodedFormEntity(paramValue, HTTP.UTF_8);
				httpost.setEntity(j);
			}

			HttpResponse response = client.execute(httpost);
			int retCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves result null, the same as a thrown exception, so
			// callers cannot tell an HTTP error from a network failure.
			if (retCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released whether the request succeeded,
			// failed or threw; the client is never reused.
			client.getConnectionManager().shutdown();
		}

		return result;
	}
	
	/**
	 * 解析获取数据（get)
	 * 
	 * @param url
	 *            请求地址
	 * @return String 返回服务器返回的json数据或者null
	 */
	public static String get(String url) {
		// Same contract as submitJSONData: the body decoded as UTF-8 on status 200, otherwise
		// null, including on protocol or I/O errors.
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			HttpResponse response = client.execute(httpGet);
			int retCode = response.getStatusLine().getStatusCode();
			if (retCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public static JSONObject getMobInfo(final TelephonyManager tm,
			final Context context, String channelid, String setKey) {
		// The buffer is replaced on every call so the uuid never includes values from an earlier
		// call.
		if (mBuffer != null) {
			mBuffer = null;
		}
		mBuffer = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			String brand = android.os.Build.BRAND;// 品牌
			// Each identifier that is null or empty falls back to "", so its key is always present
			// in the JSON and the buffer order stays fixed.
			if (TextUtils.isEmpty(brand))
				brand = "";
			json.put("brand", brand);
			mBuffer.append(brand);

			String model = android.os.Build.MODEL;// 型号
			if (TextUtils.isEmpty(model))
				model = "";
			json.put("model", model);
			mBuffer.append(model);

			String tmDevice = tm.getDeviceId();// imei
			if (TextUtils.isEmpty(tmDevice))
				tmDevice = "";
			json.put("imei", tmDevice);
			mBuffer.append(tmDevice);

			String tmSerial = tm.getSubscriberId();// imsi
			if (TextUtils.isEmpty(tmSerial))
				tmSerial = "";
			json.put("imsi", tmSerial);
			mBuffer.append(tmSerial);

			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);// android id
			if (TextUtils.isEmpty(androidId))
				androidId = "";
			json.put("androidid", androidId);
			mBuffer.append(androidId);

			// Must follow the five appends above, since the uuid is the digest of exactly those
			// fields plus a fixed suffix.
			String deviceUuid = getUUID();// uuid
			json.put("uuid", deviceUuid);

			json.put("versioncode", getVersionCode(context));

			String mac = getMac(context);
			// getMac may return null; like the other identifiers, it is turned into "".
			if (TextUtils.isEmpty(mac))
				mac = "";
			json.put("mac", mac);
			// channelid is put as given; org.json drops the key when the value is null.
			json.put("channelid", channelid);

			int systemVer = 0;
			try {
				systemVer = android.os.Build.VERSION.SDK_INT;
			} catch (Exception e) {
			}

			json.put("systemversion", systemVer);

			DisplayMetrics displaysMetrics = new DisplayMetrics();
			displaysMetrics = context.getResources().getDisplayMetrics();
			json.put("displaymetrics", new StringBuilder().append(
					displaysMetrics.widthPixels).append("*").append(
					displaysMetrics.heightPixels).toString());
			
			// The key is the digest of uuid, imei and setKey joined in that order; with an empty
			// imei it is just uuid followed by setKey.
			String key = MD5Util.enlode(new StringBuilder().append(deviceUuid).append(tmDevice).append(setKey).toString());
			json.put("key", key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Keeps no state of its own, so repeated calls return the same value until getMobInfo rebuilds
	 * mBuffer.
	 */
	public static String getUUID() {
		return MD5Util.enlode(new StringBuilder().append(
				mBuffer.toString()).append("HLBCHKP").toString());
	}

	/** 获取应用版本号 */
	public static int getVersionCode(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/** 获取应用版本名称 */
	public static String getVersionName(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi;
		// "1.0.0" is returned only when the lookup throws; a package with no versionName gives
		// null.
		String versionName = "1.0.0";
		try {
			pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/** 获取无线网MAC地址 */
	public static String getMac(Context ctx) {
		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		return info.getMacAddress();
	}

	/** 获取包名 */
	public static String getApkName(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		// Parses the archive at apkPath without installing it; returns null when the file cannot
		// be read as a package.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return info.applicationInfo.packageName;
		}
		return null;
	}

	/** 判断应用是否安装 */
	public static boolean isInstallApp(List<PackageInfo> mInstallPackageList,
			String packageName) {
		boolean flag = false;
		// Scans the whole list without stopping at a match; true if any entry's packageName equals
		// packageName, and false for a null packageName.
		for (int j = 0; j < mInstallPackageList.size(); j++) {
			PackageInfo packageInfo = mInstallPackageList.get(j);
			if (packageInfo.packageName.equals(packageName)) {
				flag = true;
			}
		}
		return flag;
	}

	/** 判断App是否运行在前台 */
	public static boolean isRunningForeground(Context context, String packageName) {
		boolean flag = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and its top activity's package is compared; this assumes
		// the list returned is not empty.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(packageName)) {
			flag = true;
		}
		return flag;
	}

	/** 获取新集合 */
	public static String getAllApp(List<PackageInfo> mInstallPackageList) {
		// Builds a list of quoted names, for example packages a and b give 'a','b', once the
		// trailing comma is cut below.
		String all_app = "";
		for (int j = 0; j < mInstallPackageList.size(); j++) {
			PackageInfo packageInfo = mInstallPackageList.get(j);	
			all_app = all_app + "'" + packageInfo.packageName + "',";
		}
		all_app = all_app.substring(0, all_app.length() - 1);
		return all_app;
	}

}
