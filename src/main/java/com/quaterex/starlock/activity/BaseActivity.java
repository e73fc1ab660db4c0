/*
 * Gives each sharing screen its own ShareController, created together with the activity and used
 * directly by its subclasses.
 */
package com.quaterex.starlock.activity;

import android.app.Activity;

import com.umeng.socialize.ShareController;

/**
 * Base of the screens that share (LockScreenActivity, HotListActivity, InAppWebViewActivity):
 * they fill mController with the share contents and open the share panel with it.
 */
public class BaseActivity extends Activity {

	protected ShareController mController = new ShareController();

}
