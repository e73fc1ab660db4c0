/*
 * Carries one ranking entry as plain strings. id, icon, name, level and the constructor order are
 * fixed. ding, cai, dateding and datecai have setters, so a shown entry can be updated in place
 * without building a new object.
 */
package com.quaterex.starlock.entity;

/**
 * 排行榜上的一个明星
 */
public class HotList {
	/**
	 * Like every field here this is a String, so any arithmetic on it needs parsing by the caller.
	 */
	private String ding;
	private String id;
	private String icon;
	private String level;
	private String datecai;
	private String name;
	private String dateding;
	private String cai;

	public HotList(String ding, String id, String icon, String level,
			String datecai, String name, String dateding, String cai) {
		this.ding = ding;
		this.id = id;
		this.icon = icon;
		this.level = level;
		this.datecai = datecai;
		this.name = name;
		this.dateding = dateding;
		this.cai = cai;
	}

	public String getDing() {
		return ding;
	}

	public void setDing(String ding) {
		this.ding = ding;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getDatecai() {
		return datecai;
	}

	public void setDatecai(String datecai) {
		this.datecai = datecai;
	}

	public String getName() {
		return name;
	}

	public String getDateding() {
		return dateding;
	}

	public void setDateding(String dateding) {
		this.dateding = dateding;
	}

	public String getCai() {
		return cai;
	}

	public void setCai(String cai) {
		this.cai = cai;
	}
}
