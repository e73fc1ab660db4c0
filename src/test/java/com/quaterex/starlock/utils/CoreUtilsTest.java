package com.quaterex.starlock.utils;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

	@Test
	public void configGivesEmptyTextForAKeyNeverStored() {
		ConfigUtil cfg = ConfigUtil.ins(RuntimeEnvironment.getApplication());
		assertEquals("", cfg.getStringShareData("intro"));
		cfg.storeShareDataWithCommit("intro", "4");
		assertEquals("4", ConfigUtil.ins(RuntimeEnvironment.getApplication())
				.getStringShareData("intro"));
	}

	/** DialogHint matches these numbers against DialogueAddActivity's week1..7 and time1..24. */
	@Test
	public void weekAndHourAreNumberedAsTheDialogueForm() {
		// 2026-12-14 is a Monday, 2026-12-20 a Sunday.
		assertEquals(1, DateUtils.getWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 14, 0, 5).getTime()));
		assertEquals(7, DateUtils.getWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 20, 23, 59).getTime()));
		assertEquals("星期日", DateUtils.getChangeWeekFormat(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime()));
		assertEquals(1, DateUtils.getHour(new GregorianCalendar(2026, Calendar.DECEMBER, 14, 0, 5).getTime()));
		assertEquals(24, DateUtils.getHour(new GregorianCalendar(2026, Calendar.DECEMBER, 14, 23, 59).getTime()));
		assertEquals("01:05", DateUtils.getPart(65000));
	}
}
