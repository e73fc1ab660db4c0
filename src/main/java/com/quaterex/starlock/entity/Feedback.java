/*
 * Pairs one user question with its reply for a feedback entry; DA and WEN name the JSON keys these
 * two values come from.
 */
package com.quaterex.starlock.entity;

/**
 * 一条反馈：da 是客服的答复，wen 是用户的提问
 */
public class Feedback {
	/** JSON keys of one entry in {"fankui":[...]} */
	public static final String DA = "da";
	public static final String WEN = "wen";

	private String da;
	private String wen;

	public Feedback(String da, String wen) {
		this.da = da;
		this.wen = wen;
	}

	public String getDa() {
		return da;
	}

	public String getWen() {
		return wen;
	}
}
