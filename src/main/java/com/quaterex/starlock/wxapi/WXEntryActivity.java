/*
 * Empty subclass whose behaviour comes entirely from the social library's WXCallbackActivity.
 */
package com.quaterex.starlock.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
