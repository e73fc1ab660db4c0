/*
 * Stand-in for the umeng social share SDK's Douban share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class DoubanShareContent extends ShareContent {
}
