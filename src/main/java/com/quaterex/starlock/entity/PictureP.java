/*
 * Carries one unlock picture for a list: its file name, a selected flag kept as a string, a name
 * and a check flag. There is no constructor, so any field not set stays null, and chck stays
 * false.
 */
package com.quaterex.starlock.entity;

/**
 * 一张解锁图片：pPath 是 Constant.PICTUREPATH 下的文件名，sSele 为 "1" 表示选中，
 * chck 只在删除模式中使用
 */
public class PictureP {
	private String pPath;
	private String sSele;
	private String name;
	private boolean chck;

	public String getpPath() {
		return pPath;
	}

	public void setpPath(String pPath) {
		this.pPath = pPath;
	}

	public String getsSele() {
		return sSele;
	}

	public void setsSele(String sSele) {
		this.sSele = sSele;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChck() {
		return chck;
	}

	public void setChck(boolean chck) {
		this.chck = chck;
	}
}
