/*
 * Holds one lock-screen hint: its type, link, text, id and tianqi, all fixed at construction and
 * read through getters.
 */
package com.quaterex.starlock.entity;

/**
 * 锁屏气泡的提示。tianqi 为 -1 时是普通提示（用户选的气泡样式），其他值选天气气泡背景
 */
public class Txt {
	private String type;
	private String url;
	private String txt;
	private String id;
	/**
	 * Only -1 has a meaning inside this class; any other number is passed on unchanged to pick the
	 * background.
	 */
	private int tianqi;

	public Txt(String type, String url, String txt, String id, int tianqi) {
		this.type = type;
		this.url = url;
		this.txt = txt;
		this.id = id;
		this.tianqi = tianqi;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getTxt() {
		return txt;
	}

	public String getId() {
		return id;
	}

	public int getTianqi() {
		return tianqi;
	}
}
