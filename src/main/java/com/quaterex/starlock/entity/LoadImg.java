/*
 * Describes one downloadable wallpaper: an id, a thumbnail address, a full-size address and a
 * downloaded flag. Only the flag can change after construction.
 */
package com.quaterex.starlock.entity;

import java.io.Serializable;

/**
 * 可下载的一张壁纸：l_img 是缩略图地址，h_img 是大图地址。
 * Serializable, because the list is passed to DownWallpaperService in an Intent.
 */
public class LoadImg implements Serializable {
	/**
	 * Fixed so that an object written into an Intent is read back as the same class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String l_img;
	private String h_img;
	private boolean down;

	public LoadImg(String id, String l_img, String h_img, boolean down) {
		this.id = id;
		this.l_img = l_img;
		this.h_img = h_img;
		this.down = down;
	}

	public String getId() {
		return id;
	}

	public String getL_img() {
		return l_img;
	}

	public String getH_img() {
		return h_img;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}
}
