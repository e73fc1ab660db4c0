/*
 * Stand-in for the umeng social share SDK's QZone share content: holds what is set, sends nothing.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}
