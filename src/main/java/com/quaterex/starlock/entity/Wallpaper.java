/*
 * Describes one downloaded wallpaper for a list: its file name, a selected flag kept as a string,
 * adid, and the star's name, id and sinaname. It is built empty and filled through setters, so any
 * field left unset is null.
 */
package com.quaterex.starlock.entity;

/**
 * 一张已下载的壁纸：imgname 是 Constant.WALLPAPERPATH 下的文件名，checked 为 "1" 表示选中，
 * chck 只在删除模式中使用
 */
public class Wallpaper {
	private String imgname;
	private String checked;
	private String adid;
	private String mxname;
	private String mxid;
	private String mxsinaname;
	/**
	 * Temporary list state for delete mode, kept apart from the stored checked flag.
	 */
	private boolean chck;

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getMxname() {
		return mxname;
	}

	public void setMxname(String mxname) {
		this.mxname = mxname;
	}

	public String getMxid() {
		return mxid;
	}

	public void setMxid(String mxid) {
		this.mxid = mxid;
	}

	public String getMxsinaname() {
		return mxsinaname;
	}

	public void setMxsinaname(String mxsinaname) {
		this.mxsinaname = mxsinaname;
	}

	public boolean isChck() {
		return chck;
	}

	public void setChck(boolean chck) {
		this.chck = chck;
	}
}
