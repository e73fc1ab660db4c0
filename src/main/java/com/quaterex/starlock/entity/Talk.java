/*
 * Holds one message-board post or reply as values fixed at construction. Only zan can change
 * afterwards.
 */
package com.quaterex.starlock.entity;

/**
 * 留言板的一条留言或回复
 */
public class Talk {
	private int id;
	private String username;
	private int sex;
	private int count;
	private String content;
	private int zan;
	private String date;

	public Talk(int id, String username, int sex, int count, String content,
			int zan, String date) {
		this.id = id;
		this.username = username;
		this.sex = sex;
		this.count = count;
		this.content = content;
		this.zan = zan;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public int getSex() {
		return sex;
	}

	public String getContent() {
		return content;
	}

	public int getZan() {
		return zan;
	}

	/**
	 * The only setter here, so a row can show a changed zan count without building a new Talk.
	 */
	public void setZan(int zan) {
		this.zan = zan;
	}

	public String getDate() {
		return date;
	}
}
