/*
 * Stand-in for the umeng social share SDK's Sina Weibo share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends ShareContent {
}
