/*
 * Stand-in for the umeng social share SDK's WeChat callback activity. WeChat never calls back
 * here, so it is a plain Activity.
 */
package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
