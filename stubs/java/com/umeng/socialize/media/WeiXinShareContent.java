/*
 * Stand-in for the umeng social share SDK's WeChat friends share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class WeiXinShareContent extends ShareContent {
}
