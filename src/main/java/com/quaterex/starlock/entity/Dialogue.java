/*
 * Holds one custom dialogue: its id, text, weekday string and time-slot string, all set once in
 * the constructor and read only through getters.
 */
package com.quaterex.starlock.entity;

/**
 * 一条自定义对话：内容，星期("1@3@5")和时段("1@2@24")
 */
public class Dialogue {
	private int id;
	private String content;
	private String week;
	private String time;

	public Dialogue(int id, String content, String week, String time) {
		this.id = id;
		this.content = content;
		this.week = week;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getWeek() {
		return week;
	}

	public String getTime() {
		return time;
	}
}
