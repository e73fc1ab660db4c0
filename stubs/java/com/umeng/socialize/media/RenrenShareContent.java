/*
 * Stand-in for the umeng social share SDK's Renren share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class RenrenShareContent extends ShareContent {
}
