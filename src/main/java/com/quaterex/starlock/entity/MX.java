/*
 * Holds four strings about one star for the downloaded-wallpaper lists, all fixed at construction
 * and read through getters.
 */
package com.quaterex.starlock.entity;

/**
 * 已下载壁纸的一个明星：名字，id，新浪名和头像图片名
 */
public class MX {
	private String mxName;
	private String mxId;
	private String mxSinaname;
	private String pImgName;

	public MX(String mxName, String mxId, String mxSinaname, String pImgName) {
		this.mxName = mxName;
		this.mxId = mxId;
		this.mxSinaname = mxSinaname;
		this.pImgName = pImgName;
	}

	public String getMxName() {
		return mxName;
	}

	public String getMxId() {
		return mxId;
	}

	public String getMxSinaname() {
		return mxSinaname;
	}

	public String getpImgName() {
		return pImgName;
	}
}
