/*
 * Shows a static screen whose only control is a back button, and counts the page in Umeng
 * statistics through the onResume and onPause pair. Subclasses change only the layout by
 * overriding getLayoutId, while the back button, the back key and the exit animation all end in
 * getFinish.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quaterex.starlock.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们. The app's other plain screens (InfoActivity, LauncherActivity, BubbleStyleActivity,
 * XiaoguoActivity) extend it with their own layout, each holding the back button aboutus_back.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	/**
	 * onCreate calls this before it looks up aboutus_back, so every layout returned here must
	 * contain that id, or the click listener is set on null.
	 */
	protected int getLayoutId() {
		return R.layout.activity_aboutus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		ImageButton back = (ImageButton) findViewById(R.id.aboutus_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_back:
			getFinish();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty so back is handled only in onKeyDown, which finishes once.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getFinish();
		}
		// Passing the key on to super reaches the empty onBackPressed, so the screen is finished
		// only by the call above.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * overridePendingTransition is called right after finish so that the activity_open2 and
	 * activity_close2 pair replaces the default exit animation.
	 */
	private void getFinish() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng needs every onResume matched by the onPause below to measure time on the page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
