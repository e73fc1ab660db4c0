/*
 * Reuses AboutUsActivity's back handling and exit animation over the activity_info layout.
 */
package com.quaterex.starlock.activity;

import com.quaterex.starlock.R;

/**
 * 团队信息
 */
public class InfoActivity extends AboutUsActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_info;
	}
}
