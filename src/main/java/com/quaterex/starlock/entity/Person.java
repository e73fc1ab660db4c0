/*
 * Holds one entry from the star JSON, which is either a group or a star. AllFragment uses id to
 * identify groups, up to link a star to the group with that id, and sinaname with a fallback to
 * name. All fields are fixed at construction.
 */
package com.quaterex.starlock.entity;

/**
 * 可选的明星
 */
public class Person {
	private String id;
	private String name;
	private String ismore;
	private String up;
	private String szm;
	private String sinaname;
	private String icon;
	private String jianjie;

	public Person(String id, String name, String ismore, String up, String szm,
			String sinaname, String icon, String jianjie) {
		this.id = id;
		this.name = name;
		this.ismore = ismore;
		this.up = up;
		this.szm = szm;
		this.sinaname = sinaname;
		this.icon = icon;
		this.jianjie = jianjie;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsmore() {
		return ismore;
	}

	public String getUp() {
		return up;
	}

	public String getSinaname() {
		return sinaname;
	}

	public String getIcon() {
		return icon;
	}

	public String getJianjie() {
		return jianjie;
	}
}
