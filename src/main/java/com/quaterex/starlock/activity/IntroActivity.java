/*
 * Hosts the guide page: it sets activity_intro and places one IntrFragment, built with 0, into
 * intro_fl. All the guide's content and its next step live in that fragment, which reads the
 * static data field.
 */
package com.quaterex.starlock.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quaterex.starlock.R;
import com.quaterex.starlock.user.fragment.IntrFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户引导页，内容在IntrFragment中
 */
public class IntroActivity extends FragmentActivity {

	/**
	 * Read by IntrFragment's button: not empty goes to ChooseIdolActivity, empty goes to the lock
	 * screen.
	 */
	public static String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		// This runs on every onCreate, including after the activity is recreated; replace swaps
		// out any fragment already in intro_fl instead of stacking a second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.intro_fl, new IntrFragment(0)).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
