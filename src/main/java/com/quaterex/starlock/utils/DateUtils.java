/*
 * Formats dates for the lock screen and turns a date into the weekday and hour numbers that custom
 * dialogues are stored with. A new SimpleDateFormat is made on each call, so no formatter is
 * shared between calls.
 */
package com.quaterex.starlock.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 锁屏的时间、日期、星期文字，以及自定义对话用的星期和时段编号
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	private static final String[] WEEKS = { "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六", "星期日" };

	/** 时间，如 "08:05" */
	public static String getChangeTimeFormat(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/** 日期，如 "03月08日" */
	public static String getChangeDateFormat(Date date) {
		return new SimpleDateFormat("MM月dd日").format(date);
	}

	/** 星期，如 "星期一" */
	public static String getChangeWeekFormat(Date date) {
		// Index is the weekday number minus 1, so Monday picks WEEKS[0] and Sunday WEEKS[6].
		return WEEKS[getWeek(date) - 1];
	}

	/**
	 * 星期编号，与 DialogueAddActivity 的 week1..week7 相同：星期一为 1 … 星期日为 7
	 */
	public static int getWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 through Saturday as 7; Monday's 2 becomes 1, Saturday's 7
		// becomes 6, and Sunday's 1 becomes 7.
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/**
	 * 时段编号，与 DialogueAddActivity 的 time1..time24 相同：0:00-0:59 为 1 … 23:00-23:59 为 24
	 * （上午是 1-12，下午是 13-24）
	 */
	public static int getHour(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// HOUR_OF_DAY runs 0 to 23, so 14:30 gives 15.
		return calendar.get(Calendar.HOUR_OF_DAY) + 1;
	}

	/** 把毫秒数写成 "分:秒"，如 9000 为 "00:09" */
	public static String getPart(long millis) {
		long seconds = millis / 1000;
		// Minutes are not capped at 59: 3723000 ms is 3723 seconds, which gives "62:03".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
