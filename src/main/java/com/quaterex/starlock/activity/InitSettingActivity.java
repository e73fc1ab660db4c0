/*
 * Setup screen whose buttons each open a system settings page or another screen of this app. Four
 * of them, 1, 5, 6 and 7, also start XuanFuDialogActivity right after, passing an XF extra from 1
 * to 4. onCreate picks between two button groups by reading a system property through the getprop
 * command. If the property has a value, buttons 5 to 7 are shown and 1 to 4 hidden; otherwise the
 * layout's own visibility stays. The back key, the back button and showPre all close the screen
 * with the same reverse transition.
 */
package com.quaterex.starlock.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.quaterex.starlock.R;
import com.quaterex.starlock.app.UILApplication;
import com.quaterex.starlock.utils.LoadBackground;
import com.quaterex.starlock.utils.LoadPicture;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class InitSettingActivity extends GestureActivity implements View.OnClickListener {
	/**
	 * Static handle to the live screen. Each onCreate reassigns it and nothing here clears it, so
	 * it can still point at a finished activity.
	 */
	public static InitSettingActivity instance = null;
	private Context mCtx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initset);
		this.mCtx = getApplicationContext();
		// Each new instance replaces the last, so the field holds the screen shown now.
		instance = this;
		init();
	}

	private void init() {
		ImageButton back = (ImageButton) findViewById(R.id.initset_back);
		Button btn1 = (Button) findViewById(R.id.initset_btn1);
		Button btn2 = (Button) findViewById(R.id.initset_btn2);
		Button btn3 = (Button) findViewById(R.id.initset_btn3);
		Button btn4 = (Button) findViewById(R.id.initset_btn4);
		back.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		Button btn5 = (Button) findViewById(R.id.initset_btn5);
		Button btn6 = (Button) findViewById(R.id.initset_btn6);
		Button btn7 = (Button) findViewById(R.id.initset_btn7);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);

		// getSystemProperty returns null when getprop fails or prints nothing. TextUtils.isEmpty
		// treats null and "" alike, so those cases keep the default buttons.
		if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
			btn5.setVisibility(View.VISIBLE);
			btn6.setVisibility(View.VISIBLE);
			btn7.setVisibility(View.VISIBLE);
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			btn4.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getfinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getfinish() {
		finish();
		// This must follow finish() so the given pair replaces the default closing animation.
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	/**
	 * Required by GestureActivity. It is left empty, so a call to it does nothing on this screen.
	 */
	@Override
	public void showNext() {

	}

	@Override
	public void showPre() {
		finish();
		overridePendingTransition(R.anim.activity_open2, R.anim.activity_close2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.initset_back:
			getfinish();
			break;
		case R.id.initset_btn1:
			try {
				// The action string plays no part in resolving the intent; the explicit component
				// alone picks the settings activity. If starting it throws, the catch also skips
				// the dialog, and nothing happens.
				Intent intent = new Intent("/");
				ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
				intent.setComponent(cm);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				Intent dialogIntent4 = new Intent(mCtx, XuanFuDialogActivity.class);
				dialogIntent4.putExtra("XF", "4");
				startActivity(dialogIntent4);
			} catch (Exception e) {

			}
			break;
		case R.id.initset_btn2:
			startActivity(new Intent(mCtx, CourseWVActivity.class));
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.initset_btn3:
			startActivity(new Intent(mCtx, LauncherActivity.class));
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.initset_btn4:
			// Starts LoadBackground and LoadPicture with the app context, then clears the mb
			// preference and commits it before the lock screen opens. CLEAR_TOP removes any
			// screens above an existing LockScreenActivity in its task.
			LoadBackground.start(mCtx);
			LoadPicture.start(mCtx);
			UILApplication.cfg.storeShareDataWithCommit("mb", "");
			UILApplication.cfg.commit();
			Intent intent = new Intent(mCtx, LockScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		case R.id.initset_btn5:
			// Opens this package's app-details page through the explicit settings component.
			// Buttons 5 and 6 open the same page and differ only in the XF extra, 1 versus 2.
			Intent intent5 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			String pkg = "com.android.settings";
			String cls = "com.android.settings.applications.InstalledAppDetails";
			intent5.setComponent(new ComponentName(pkg, cls));
			intent5.setData(Uri.parse("package:" + this.getPackageName()));
			startActivity(intent5);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			Intent dialogIntent = new Intent(mCtx, XuanFuDialogActivity.class);
			dialogIntent.putExtra("XF", "1");
			startActivity(dialogIntent);
			break;
		case R.id.initset_btn6:
			Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			String pkg2 = "com.android.settings";
			String cls2 = "com.android.settings.applications.InstalledAppDetails";
			intent2.setComponent(new ComponentName(pkg2, cls2));
			intent2.setData(Uri.parse("package:" + this.getPackageName()));
			startActivity(intent2);
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			Intent dialogIntent2 = new Intent(mCtx, XuanFuDialogActivity.class);
			dialogIntent2.putExtra("XF", "2");
			startActivity(dialogIntent2);
			break;
		case R.id.initset_btn7:
			try {
				Intent intent3 = new Intent();
				// If starting the development settings page throws, the catch swallows it and also
				// skips the dialog.
				intent3.setAction("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
				startActivity(intent3);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				Intent dialogIntent3 = new Intent(mCtx, XuanFuDialogActivity.class);
				dialogIntent3.putExtra("XF", "3");
				startActivity(dialogIntent3);
			} catch (Exception e) {

			}

			break;

		default:
			break;
		}

	}

	/**
	 * Runs the getprop shell command for one property and returns its first output line. It
	 * returns null on an IOException, and also when the command prints no line at all.
	 */
	private String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page to the Umeng analytics library. This call must stay paired with the
		// onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
