/*
 * Shows the activity_launcher layout with the back behavior inherited from AboutUsActivity.
 */
package com.quaterex.starlock.activity;

import com.quaterex.starlock.R;

/**
 * 设置默认桌面的说明（初始设置的第三步）
 */
public class LauncherActivity extends AboutUsActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_launcher;
	}
}
