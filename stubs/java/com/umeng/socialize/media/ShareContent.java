/*
 * Stand-in for the umeng social share SDK: the fields every platform's share content has (the
 * target URL is taken and not kept: nothing opens it). Each platform class below only names the
 * platform; nothing is sent anywhere.
 */
package com.umeng.socialize.media;

public abstract class ShareContent {

	private String shareContent;
	private String title;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTitle() {
		return title;
	}

	public UMImage getShareImage() {
		return shareImage;
	}
}
