/*
 * Lets the user enter a nickname and pick a sex, saves both to UILApplication.cfg, and posts them
 * with UILApplication.uuid in a background task. The stored intro value, read once in onCreate,
 * decides the mode. "3" means the first-run setup step: it swaps in a setup background and, after
 * the post, reloads the backgrounds, advances intro to "4", starts the lock service and opens
 * HomeActivity. Any other value means an edit that simply closes the screen afterwards. The chosen
 * sex lives in the static SEX field, shared by the button handlers and the task.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameActivity extends Activity implements View.OnClickListener {

	private EditText nickNameEt;
	private ImageButton nickNameManIb, nickNameWomenIb;
	/**
	 * Static, so the last choice outlives the screen; initCtn sets it again from the stored "sex"
	 * value each time the screen opens.
	 */
	private static int SEX = 1; // 1为男生，0为女生，默认为男生
	private String intro;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		mContext = getApplicationContext();
		// Read only once; the mode stays the same while this screen is open, even after
		// onPostExecute stores "4".
		intro = UILApplication.cfg.getStringShareData("intro");
		initCtn();
	}

	private void initCtn() {
		nickNameEt = (EditText) findViewById(R.id.nickname_et);
		ImageButton nickNameBtn = (ImageButton) findViewById(R.id.nickname_btn);
		nickNameManIb = (ImageButton) findViewById(R.id.nickname_man_ib);
		nickNameWomenIb = (ImageButton) findViewById(R.id.nickname_women_ib);

		nickNameBtn.setOnClickListener(this);
		nickNameManIb.setOnClickListener(this);
		nickNameWomenIb.setOnClickListener(this);

		String nickname = UILApplication.cfg.getStringShareData("nickname");
		if (!TextUtils.isEmpty(nickname)) {
			nickNameEt.setText(nickname);
		}
		
		String sex = UILApplication.cfg.getStringShareData("sex");
		// Any stored value other than empty or "1" shows female as selected; a missing value or
		// "1" defaults to male.
		if(!TextUtils.isEmpty(sex) && !sex.equals("1")){
			nickNameManIb.setBackgroundResource(R.drawable.man_n);
			nickNameWomenIb.setBackgroundResource(R.drawable.women_p);
			SEX = 0;
		}else{
			nickNameManIb.setBackgroundResource(R.drawable.man_p);
			nickNameWomenIb.setBackgroundResource(R.drawable.women_n);
			SEX = 1;
		}

		// 首次设置昵称时切换背景
		if (intro.equals("3")) {
			((RelativeLayout) findViewById(R.id.nickname_id_rl)).setBackgroundResource(R.drawable.init_bgbg);
		}
	}

	private void setNickName(String nickCtn) {
		// The nickname is stored locally before the upload, so it persists even if the request
		// fails; an empty trimmed string is saved and sent as it is.
		UILApplication.cfg.storeShareDataWithCommit("nickname", nickCtn);
		UILApplication.cfg.commit();
		new MyAsyncTask().execute(nickCtn);
	}

	@Override
	public void onBackPressed() {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both branches only finish the screen; leaving during setup keeps intro at "3", so
			// LoginActivity routes back here on the next launch.
			if (intro.equals("3")) {
				finish();
			} else {
				getFinish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_man_ib:
			nickNameManIb.setBackgroundResource(R.drawable.man_p);
			nickNameWomenIb.setBackgroundResource(R.drawable.women_n);
			SEX = 1;
			UILApplication.cfg.storeShareDataWithCommit("sex", "1");
			UILApplication.cfg.commit();
			break;
		case R.id.nickname_women_ib:
			nickNameManIb.setBackgroundResource(R.drawable.man_n);
			nickNameWomenIb.setBackgroundResource(R.drawable.women_p);
			SEX = 0;
			UILApplication.cfg.storeShareDataWithCommit("sex", "0");
			UILApplication.cfg.commit();
			break;
		case R.id.nickname_btn:
			// Trimmed so that surrounding spaces are neither stored nor sent.
			setNickName(nickNameEt.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private class MyAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(NickNameActivity.this);
			progress.setTitle("请稍后……");
			progress.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String success = null;
			JSONObject jso = null;
			try {
				jso = new JSONObject();
				jso.put("uuid", UILApplication.uuid);
				jso.put("name", arg0[0]);
				// Sent as the string "1" or "0".
				jso.put("sex", SEX + "");
				success = MobInfoManagement.submitJSONData(jso, "http://api.lockapp.example/hkp/userinfo.jsp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progress != null && progress.isShowing()) {
				progress.cancel();
				progress = null;
			}
			// Uses the intro value read in onCreate, so only the first-run pass advances the
			// stored step.
			if (intro.equals("3")) {
				// 加载背景
				LoadBackground.start(mContext);
				// 加载背景图片
				LoadPicture.start(mContext);
				// With "4" stored, LoginActivity goes straight to the lock service and
				// HomeActivity on later launches.
				UILApplication.cfg.storeShareDataWithCommit("intro", "4");
				UILApplication.cfg.commit();

				//启动锁屏服务
				startService(new Intent("com.quaterex.starlock.service.LockScreenService"));

                Intent intent = new Intent(mContext, HomeActivity.class);
                startActivity(intent);
				finish();
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			} else {
				getFinish();
			}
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
}
