/*
 * Shows a feedback form and a skip button, and both paths end in getSkp. Sending runs MyTask,
 * which posts the text with the device uuid; only a non-null server answer leads on to getSkp.
 * getSkp updates preferences through UILApplication.cfg, starts background and picture loading,
 * and finishes ChooseIdolActivity through its static instance. It then starts the lock-screen
 * service, opens HomeActivity and finishes this screen. The "intro" preference read in onCreate
 * chooses the background.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.quaterex.starlock.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ElseActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	private EditText feedbackEt, phoneEt;
	private String intro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_else);
		mContext = getApplicationContext();
		intro = UILApplication.cfg.getStringShareData("intro");
		initView();
	}

	private void initView() {
		feedbackEt = (EditText) findViewById(R.id.else_feedback_et_oux);
		phoneEt = (EditText) findViewById(R.id.else_feedback_et_phone);
		ImageButton feedbackIb = (ImageButton) findViewById(R.id.else_feedback_ib);
		feedbackIb.setOnClickListener(this);
		Button skpBtn = (Button) findViewById(R.id.else_feedback_skp);
		skpBtn.setOnClickListener(this);
		// Only an intro value of "2" swaps the root background; any other value keeps the layout's
		// own background.
		if (intro.equals("2")) {
			((RelativeLayout)findViewById(R.id.else_id_rl)).setBackgroundResource(R.drawable.init_bgbg);
		}
	}
	

	@Override
	public void onBackPressed() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.else_feedback_ib:
			String content = feedbackEt.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.getToast(mContext, "请输入您喜欢的偶像~");
			} else {
				// The phone field may be empty; for example, "abc" with no phone sends "abc@".
				new MyTask().execute(content+"@"+phoneEt.getText().toString().trim());
			}
			break;
			
		case R.id.else_feedback_skp:
			getSkp();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getSkp() {
		// "skp" is written only when it is still empty, so later calls leave an existing value
		// unchanged.
		String skp = UILApplication.cfg.getStringShareData("skp");
		if (TextUtils.isEmpty(skp)) {
			UILApplication.cfg.storeShareDataWithCommit("skp", "mmm");
			UILApplication.cfg.commit();
		}
		LoadBackground.start(mContext);
		LoadPicture.start(mContext);
		// The static reference is cleared after finishing, so a second getSkp call skips it.
		if (ChooseIdolActivity.instance != null) {
			ChooseIdolActivity.instance.finish();
			ChooseIdolActivity.instance = null;
		}
		// "intro" is set to "4" on every call, whatever its earlier value.
		UILApplication.cfg.storeShareDataWithCommit("intro", "4");
		UILApplication.cfg.commit();
		// The service is started by an implicit intent whose action string names
		// LockScreenService.
		startService(new Intent("com.quaterex.starlock.service.LockScreenService"));
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
		// This screen finishes after HomeActivity is started, so back from home does not return
		// here.
		finish();
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}
	
	/**
	 * Sends the text with the device uuid. No answer from the server (network or HTTP error, or a
	 * JSONException) is shown as a failure and keeps this screen, where the user may send again or
	 * skip.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is built in onPreExecute with the activity as its context, because a dialog
		 * needs a window rather than the application context.
		 */
		private ProgressDialog pb;
		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new JSONObject();
			try {
				json.put("uuid", UILApplication.uuid);
				json.put("context", params[0]);
				return MobInfoManagement.submitJSONData(json, "http://www.lockapp.example:8088/yhfk_log.jsp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before either outcome is shown.
			if(pb != null && pb.isShowing()) {
				pb.cancel();
				pb = null;
			}
			if (result == null) {
				ToastUtils.getToast(mContext, "提交失败，请检查网络后重试~");
				return;
			}
			// The thank-you and the move to the home screen follow the server's answer.
			ToastUtils.getToast(mContext, "谢谢您的反馈~");
			getSkp();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = new ProgressDialog(ElseActivity.this);
			pb.setTitle("请稍候……");
			pb.show();
		}
		
	}

}
