/*
 * Stand-in for the umeng social share SDK's Tencent Weibo share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class TencentWbShareContent extends ShareContent {
}
