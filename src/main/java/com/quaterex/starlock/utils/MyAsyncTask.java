/*
 * Requests one page in the background by writing the page number and size into the shared
 * UILApplication.json object and submitting it to the given URL. The response then goes to the
 * handler on the UI thread. The message what is TALK for page 1 and TALKPG for any other page, so
 * the receiver can tell a first load from a later page.
 */
package com.quaterex.starlock.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;

import org.json.JSONException;

public class MyAsyncTask extends AsyncTask<Void, Void, String> {
	
	public static final int TALK = 1057;

	public static final int TALKPG = 296;

	private Handler handler;

	private String url;

	private int currentPage;

	private int pagesize;

	public MyAsyncTask(Handler handler, String url, int currentPage, int pagesize) {
		this.handler = handler;
		this.currentPage = currentPage;
		this.pagesize = pagesize;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		String str = null;

		try {
			UILApplication.json.put("currentPage", currentPage);
			UILApplication.json.put("pagesize", pagesize);
			str = MobInfoManagement.submitJSONData(UILApplication.json, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = new Message();
		if (currentPage == 1) {
			msg.what = TALK;
		} else {
			msg.what = TALKPG;
		}
		// A JSONException leaves result null, and null is sent as an empty string, so the receiver
		// never gets a null obj.
		if (result == null) {
			msg.obj = "";
		} else {
			msg.obj = result;
		}
		handler.sendMessage(msg);
	}
}
