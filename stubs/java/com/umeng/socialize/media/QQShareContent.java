/*
 * Stand-in for the umeng social share SDK's QQ share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class QQShareContent extends ShareContent {
}
