package com.galtanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.galtanor.sdk.simplereport.NameValuePair;

/**
 * The rules a schedule task's runs rest on: the next run time of an interval and the combinations of the
 * parameters' candidate values.
 */
public class ScheduleRulesTest {

	/**
	 * Minute precision: every time here is compared to the minute.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private static String next(String firstRunTime, IntervalType type, String now) throws Exception {
		// Null means there is no run after now.
		Date next = new ScheduleInterval(FORMAT.parse(firstRunTime), type)._getNextRunTime(FORMAT.parse(now));
		return next == null ? null : FORMAT.format(next);
	}

	@Test
	public void oneShotRunsOnceAtItsFirstTime() throws Exception {
		assertEquals("2026-03-10 09:00", next("2026-03-10 09:00", IntervalType.ONESHOT, "2026-03-01 12:00"));
		// One minute past its time, a one-shot has no further run.
		assertNull(next("2026-03-10 09:00", IntervalType.ONESHOT, "2026-03-10 09:01"));
	}

	@Test
	public void quarterlyRunsEveryThirdMonthOnItsDay() throws Exception {
		// Day 31 falls to June's 30.
		assertEquals("2026-06-30 09:00", next("2026-03-31 09:00", IntervalType.QUARTERLY, "2026-05-01 10:00"));
		// The day is taken from the first run, not from the clamped one, so December gets its 31st
		// again.
		assertEquals("2026-12-31 09:00", next("2026-03-31 09:00", IntervalType.QUARTERLY, "2026-10-05 10:00"));
		assertEquals("2026-08-31 09:00", next("2026-05-31 09:00", IntervalType.QUARTERLY, "2026-06-01 10:00"));
		// Aug 15 and Nov 15 are past on Nov 20, so the next run crosses into the next year.
		assertEquals("2027-02-15 09:00", next("2026-05-15 09:00", IntervalType.QUARTERLY, "2026-11-20 10:00"));
	}

	@Test
	public void yearlyRunsOnFebruary28thWithoutALeapDay() throws Exception {
		// A first run on Feb 29 runs on Feb 28 in other years and is back on Feb 29 in 2028.
		assertEquals("2026-02-28 09:00", next("2024-02-29 09:00", IntervalType.YEARLY, "2026-01-10 10:00"));
		assertEquals("2028-02-29 09:00", next("2024-02-29 09:00", IntervalType.YEARLY, "2027-03-01 10:00"));
		// At 10:00 on Feb 28 the 09:00 run is past, so the next one is a year on.
		assertEquals("2027-02-28 09:00", next("2024-02-29 09:00", IntervalType.YEARLY, "2026-02-28 10:00"));
	}

	@Test
	public void everyCombinationOfTheCandidateValuesInOrder() {
		List<List<NameValuePair>> params = new ArrayList<List<NameValuePair>>();
		params.add(Arrays.asList(new NameValuePair("East", "E"), new NameValuePair("West", "W")));
		params.add(Arrays.asList(new NameValuePair("2025", "25"), new NameValuePair("2026", "26"), new NameValuePair("2027", "27")));
		List<List<NameValuePair>> combinations = new ArrayList<List<NameValuePair>>();
		// Starting at parameter 0 with an empty prefix appends every combination; the first
		// parameter varies slowest, so 2 × 3 gives 6 in this order.
		new ScheduleTaskThread(null, null, null).doCombination(params, 0, new ArrayList<NameValuePair>(), combinations);
		List<String> found = new ArrayList<String>();
		for (List<NameValuePair> combination : combinations) {
			found.add(combination.get(0).getValue() + combination.get(1).getValue());
		}
		assertEquals(Arrays.asList("E25", "E26", "E27", "W25", "W26", "W27"), found);

		combinations.clear();
		// A single parameter gives one combination per value, in list order.
		new ScheduleTaskThread(null, null, null).doCombination(params.subList(0, 1), 0, new ArrayList<NameValuePair>(), combinations);
		assertEquals(2, combinations.size());
		assertEquals("West", combinations.get(1).get(0).getName());
	}
}
