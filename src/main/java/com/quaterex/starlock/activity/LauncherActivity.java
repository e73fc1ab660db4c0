package com.quaterex.starlock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.quaterex.starlock.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置默认桌面的说明（初始设置的第三步）
 */
public class LauncherActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		ImageButton back = (ImageButton) findViewById(R.id.launcher_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.launcher_back:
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
		return super.onKeyDown(keyCode, event);
	}

	private void getFinish() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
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
