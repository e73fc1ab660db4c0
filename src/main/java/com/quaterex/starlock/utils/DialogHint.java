/*
 * Supplies the hint text (a Txt) shown to the user, plus a one-shot location lookup through an
 * instance. start clears the cached txt and, when the device is online and no load is running,
 * refills it on a background thread. The text comes from the local dialogue table when the toggle
 * is set; otherwise it is fetched from the server along with location and xid. getTxtCtn returns
 * the cached txt, or picks and caches a random default from resources. getLocation stores the
 * first location fix in UILApplication.loc, which later server requests send.
 */
package com.quaterex.starlock.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.db.DialogueDao;
import com.quaterex.starlock.entity.Dialogue;
import com.quaterex.starlock.entity.Txt;
import com.quaterex.starlock.networks.MobInfoManagement;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class DialogHint {
	/**
	 * Shared cache written by both the worker thread and getTxtCtn; null means no hint has been
	 * loaded yet.
	 */
	private static Txt txt;
	private static DialogueDao dao;
	private static final int LOCATE_RESULT = 0x5432;
	/**
	 * Blocks overlapping loads; the worker resets it after the try block, so it is cleared even
	 * when loading throws.
	 */
	private static boolean mIniting = false;
	private static String [] hintItems = null;
	/**
	 * If called while start's worker is still running, the default cached here can later be
	 * replaced by the worker's result.
	 */
	public static Txt getTxtCtn(Context mContext){
		if (txt != null){
			return txt;
		}else{
			if (hintItems == null) {
            	hintItems = mContext.getResources().getStringArray(R.array.default_hint_texts);
            }
            int i = new Random().nextInt(hintItems.length);
            String hintCtn = hintItems[i];
            // Type "0", empty url and id, and qipao -1 mark a locally made hint, the same values
            // getAddessTxt uses.
            txt = new Txt("0", "", getHandleCtn(hintCtn), "", -1);
            return txt;
		}
	}
	public static void start(final Context mContext){
		if(MobInfoManagement.IsHaveInternet(mContext)){
			if (!mIniting){
				// Clearing first means getTxtCtn serves a default until the worker finishes.
				txt = null;
				mIniting = true;
				new Thread(new Runnable() {
					public void run() {
						try {
							String mToggle = UILApplication.cfg.getStringShareData("dialogtoggl");
							// A set, non-"0" toggle uses the local dialogue table; otherwise the text is fetched from the server
							if(!TextUtils.isEmpty(mToggle) && !mToggle.equals("0")){
								getAddessTxt(mContext);
							}else{
								if(UILApplication.loc!=null){
									// These keys are written into the shared request object, so
									// they stay in it for later requests that reuse
									// UILApplication.json.
									UILApplication.json.put("latitude", UILApplication.loc[0]);
									UILApplication.json.put("longitude", UILApplication.loc[1]);
								}else{
									UILApplication.json.put("latitude", "");
									UILApplication.json.put("longitude", "");
								}
								UILApplication.json.put("mxid", UILApplication.cfg.getStringShareData("xid"));
								String result = MobInfoManagement.submitJSONData(UILApplication.json,"http://www.starlock.example/hkp/json/mxtxt.json");
								// A null result or a missing key throws here and is swallowed,
								// which leaves txt null so getTxtCtn falls back to a default.
								JSONObject jso = new JSONObject(result);
								JSONObject jso2 = new JSONObject(jso.getString("txtjson"));
								txt = new Txt(jso2.getString("type"), jso2.getString("url"),
										getHandleCtn(jso2.getString("txt")), 
										jso2.getString("id"), jso2.getInt("qipao"));
							}
						} catch (Exception e) {
						}
						mIniting = false;
					}
				}).start();
			}
		}else{
			// When offline, the next getTxtCtn call always produces a default hint.
			txt = null;
		}
	}
	// Replaces the ":@" placeholder with the user's nickname
	private static String getHandleCtn(String result){
		String nickname = UILApplication.cfg.getStringShareData("nickname");
		// An empty nickname is replaced by a fixed default name before substitution.
		if(TextUtils.isEmpty(nickname))nickname = "豆豆";
		if(result.contains(":@")){
			result = result.replace(":@",nickname);
		}
		return result;
	}
	/**
	 * Leaves txt untouched (null after start) when no row matches the current weekday and hour.
	 */
	private static void getAddessTxt(Context mContext){
		if(dao==null)dao = new DialogueDao(mContext);
		Date date = new Date();
		String week = DateUtils.getWeek(date)+"";
		String hour = DateUtils.getHour(date)+"";
		ArrayList<Dialogue> mList = dao.query();
		if(mList!=null){
			ArrayList<String> txtList = new ArrayList<String>();
			for(int i=0;i<mList.size();i++){
				// The weekday is matched as a substring, and the hour is wrapped in @ so only
				// whole entries match, e.g. time "8@9@10" becomes "@8@9@10@", which contains "@9@"
				// but not "@1@".
				if(mList.get(i).getWeek().contains(week)&&("@"+mList.get(i).getTime()+"@").contains("@"+hour+"@")){
					txtList.add(mList.get(i).getContent());
				}
			}
			if(txtList.size()!=0){
				Random random1 = new Random();
				txt = new Txt("0", "", txtList.get(random1.nextInt(txtList.size())), "", -1);
			}
		}
	}
	/**
	 * An instance field, so getLocation and the listener work only on a DialogHint object, unlike
	 * the static hint methods.
	 */
	private LocationClient mLocClient;
	public void getLocation(Context context){
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListenerImpl(handler));
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, but the listener stops the client after the first fix.
		option.setScanSpan(5000);
		option.disableCache(false);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCATE_RESULT:
				String loc = null;
				if (msg.obj != null) {
					loc = (String) msg.obj;
				}
				// Splits "lat@@lng" back into two strings; start sends index 0 as latitude and
				// index 1 as longitude.
				UILApplication.loc = loc.split("@@");
				break;
			}
		}

	};
	/**
	 * Ensures only the first non-null fix is reported; later callbacks on this instance are
	 * ignored.
	 */
	private boolean isFirstLoc = true;

	private class BDLocationListenerImpl implements BDLocationListener {
		private Handler handler;

		public BDLocationListenerImpl(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (isFirstLoc) {
					Message msg = new Message();
					msg.what = LOCATE_RESULT;
					msg.obj = location.getLatitude() + "@@"
							+ location.getLongitude();
					this.handler.sendMessage(msg);
					// Stops updates once the single needed fix has been sent.
					mLocClient.stop();
				}
				isFirstLoc = false;
			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
