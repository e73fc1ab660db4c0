/*
 * Asks the server for the latest version code and reports the outcome to the caller's handler. It
 * sends MESSAGE_UPGRADE with the apkurl as obj when the installed version is older, and otherwise
 * sends MESSAGE_NEW.
 */
package com.quaterex.starlock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;

import org.json.JSONObject;

public class CheckVersion {
	
	public static final int MESSAGE_UPGRADE = 0x123;
	public static final int MESSAGE_NEW = 0x224;
	
	/**
	 * Makes a blocking network call, so callers must run it off the UI thread; a null response or
	 * any network or parse exception sends no message at all.
	 */
	public static void getCheckVersion(Context mContext,Handler handler){
	    try {
	    	String res = MobInfoManagement.submitJSONData(UILApplication.json, "http://www.starlock.example/hkp/json/starupdate.json");
	    	if(res != null){
	    		JSONObject jsonObject = new JSONObject(res);
	            int versioncode = jsonObject.getInt("versioncode");
		        // E.g. installed 5 and server 6 sends MESSAGE_UPGRADE; installed 6 and server 6
		        // sends MESSAGE_NEW.
		        if (MobInfoManagement.getVersionCode(mContext) < versioncode){
		        	String url = jsonObject.getString("apkurl");
		        	Message msg = new Message();
		        	msg.what = MESSAGE_UPGRADE;
		        	msg.obj = url;
					handler.sendMessage(msg);	        	
		        }else{
		        	Message msg = new Message();
		        	msg.what = MESSAGE_NEW;
		        	handler.sendMessage(msg);
		        }
	    	}
	    } catch (final Exception e) {
	    }
	}
}
