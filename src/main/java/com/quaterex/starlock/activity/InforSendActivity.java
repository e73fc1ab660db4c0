/*
 * Screen where the user types a message and sends it. On send, the text is checked, the keyboard
 * is hidden, the bottom input bar gives way to a frame animation, and the text is posted as JSON
 * on a background thread. A second background thread times the exit: it asks the main-thread
 * handler to play the animation set after 400 ms and to close the screen about 2 s later. The post
 * and the exit are not linked, so the screen closes whatever the network result.
 */
package com.quaterex.starlock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.networks.MobInfoManagement;
import com.quaterex.starlock.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InforSendActivity extends Activity implements View.OnClickListener {
	/**
	 * Built in onCreate from R.anim.setanim with a 2000 ms duration, and played on iv when the
	 * handler gets message 0.
	 */
	private AnimationSet set;
	private AnimationDrawable anim;
	private ImageView iv;
	private Context mContext;
	private LinearLayout lockBottomView;
	private EditText edittext;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inforsend);
		mContext = getApplicationContext();

		iv = (ImageView) findViewById(R.id.amin_iv);
		// The cast needs iv's background in the layout to be an animation-list drawable, which is
		// started only when a message is sent.
		anim = (AnimationDrawable) iv.getBackground();

		ImageButton btn = (ImageButton) findViewById(R.id.bottom_send);
		edittext = (EditText) findViewById(R.id.edittext);
		btn.setOnClickListener(this);
		lockBottomView = (LinearLayout) findViewById(R.id.lock_bottom_view_bg);

		Button inforClose = (Button) findViewById(R.id.inforsend_close);
		inforClose.setOnClickListener(this);

		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.setanim);
		set = new AnimationSet(true);
		set.addAnimation(mAnimation);
		set.setDuration(2000);// 设置动画时间

		TextView toname = (TextView) findViewById(R.id.toname);
		TextView fromname = (TextView) findViewById(R.id.fromname);

		toname.setText("TO: " + UILApplication.cfg.getStringShareData("xname"));
		fromname.setText("FROM: " + UILApplication.cfg.getStringShareData("nickname"));
	}

	// 关闭键盘
	private void getCloseKeyboard(EditText etContent) {
		if (etContent != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen here, on key down, so back still works even though
		// onBackPressed is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inforsend_close:
			getCloseKeyboard(edittext);
			finish();
			break;
		case R.id.bottom_send:
			// The text is trimmed, so input of only spaces counts as empty and is rejected with a
			// toast before the network check runs.
			String content = edittext.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.getToast(mContext, "对您的偶像没有想说的么？");
				return;
			}
			if (!MobInfoManagement.IsHaveInternet(mContext)) {
				ToastUtils.getToast(mContext, "网络错误~请您先检查网络后重试");
				return;
			}
			// From here the send can't be undone, because the input bar is hidden and the timer
			// thread started below always finishes the screen.
			getCloseKeyboard(edittext);
			lockBottomView.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			anim.start();
			getCommitTalk(content);
			getAnim();
			break;

		}
	}

	private void getAnim() {
		// The sleeps run off the main thread so the UI keeps drawing. An interrupted sleep is only
		// logged, and its message is then sent at once. Timeline: message 0 at about 400 ms,
		// message 1 at about 2400 ms, which matches the set's 2000 ms duration.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}

		}).start();
	}

	private void getCommitTalk(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("uuid", UILApplication.uuid);
					json.put("mxid", UILApplication.cfg.getStringShareData("xid"));
					// The text is URI-encoded before it goes into the JSON, so the server gets
					// percent-escaped characters. A JSONException is only logged, and nothing is
					// sent.
					json.put("context", Uri.encode(content));
					json.put("fid", 0);
					MobInfoManagement.submitJSONData(json, "http://www.lockapp-server.example/hkp/pinglun.jsp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so its messages
	 * run there and may touch the views. Message 0 starts the animation set, and message 1 clears
	 * it, hides iv and finishes the screen.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				iv.startAnimation(set);
			}
			if (msg.what == 1) {
				iv.setAnimation(null);
				iv.setVisibility(View.GONE);
				finish();
			}

		}

	};

}
