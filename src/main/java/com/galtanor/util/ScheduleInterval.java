/*
 * Computes when a scheduled job next runs from its first run time and its repeat interval. The
 * constructor splits the first run into local calendar fields once. _getNextRunTime puts the
 * current date at that time of day, moves it to the matching weekday, day or month, and steps
 * forward if the result has already passed.
 */
package com.galtanor.util;

import java.util.Calendar;
import java.util.Date;

public class ScheduleInterval {

	private final Date firstRunTime;
	private final IntervalType intervalType;
	private final int month;
	private final int dayOfMonth;
	private final int dayOfWeek;
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private final int msecond;
	
	
	public ScheduleInterval(Date firstRunTime, IntervalType intervalType) {
		
		this.firstRunTime = firstRunTime;
		this.intervalType = intervalType;
		
		Calendar calFirstRun = Calendar.getInstance();
		calFirstRun.setTime(firstRunTime);
		
		month = calFirstRun.get(Calendar.MONTH);
		dayOfMonth = calFirstRun.get(Calendar.DAY_OF_MONTH);
		dayOfWeek = calFirstRun.get(Calendar.DAY_OF_WEEK);
		hourOfDay = calFirstRun.get(Calendar.HOUR_OF_DAY);
		minute = calFirstRun.get(Calendar.MINUTE);
		second = calFirstRun.get(Calendar.SECOND);
		msecond = calFirstRun.get(Calendar.MILLISECOND);
	}

	public Date getNextRunTime() {
		return _getNextRunTime(new Date());
	}

	/**
	 * 计算相对于 currentTime 的下一次执行时间；未知的间隔类型返回 null。
	 */
	Date _getNextRunTime(Date currentTime) {
		// 如果还没到第一次执行时间，返回第一次执行时间即可
		if (firstRunTime.after(currentTime))
			return firstRunTime;		

		Calendar nextRunTime = Calendar.getInstance();
		nextRunTime.setTime(currentTime);
		
		nextRunTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		nextRunTime.set(Calendar.MINUTE, minute);
		nextRunTime.set(Calendar.SECOND, second);
		nextRunTime.set(Calendar.MILLISECOND, msecond);
		
		if (IntervalType.DAILY == intervalType) {
			
			// If the computed time equals now, it is returned as is; only a time strictly in the
			// past moves to tomorrow.
			if (nextRunTime.getTime().before(currentTime)) {
				nextRunTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			
		} else if (IntervalType.WEEKLY == intervalType) {
			
			// For example, with a first run on a Monday and today a Wednesday, the date goes back
			// to this week's Monday, which has passed, so one week is added.
			nextRunTime.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			
			if (nextRunTime.getTime().before(currentTime)) {
				nextRunTime.add(Calendar.WEEK_OF_MONTH, 1);
			}
			
		} else if (IntervalType.MONTHLY == intervalType) {
			setDayOfMonth(nextRunTime);
			
			// The month is re-clamped because the next month may be shorter.
			if (nextRunTime.getTime().before(currentTime)) {
				nextRunTime.add(Calendar.MONTH, 1);
				setDayOfMonth(nextRunTime);
			}
		} else if (IntervalType.QUARTERLY == intervalType) {

			// The day is set to 1 first, so changing the month cannot roll over, as the 31st would
			// when moved into February.
			nextRunTime.set(Calendar.DAY_OF_MONTH, 1);
			// This takes the same month position within the first quarter. For example, a first
			// run in May (4) gives February (1), and the loop then steps by three months, to May,
			// August or November, until the time is no longer past.
			nextRunTime.set(Calendar.MONTH, month % 3);
			setDayOfMonth(nextRunTime);

			while (nextRunTime.getTime().before(currentTime)) {
				nextRunTime.add(Calendar.MONTH, 3);
				setDayOfMonth(nextRunTime);
			}
		} else if (IntervalType.YEARLY == intervalType) {

			nextRunTime.set(Calendar.DAY_OF_MONTH, 1);
			nextRunTime.set(Calendar.MONTH, month);
			setDayOfMonth(nextRunTime);
			
			if (nextRunTime.getTime().before(currentTime)) {
				// A first run on 29 February is clamped to 28 February in other years.
				nextRunTime.add(Calendar.YEAR, 1);
				setDayOfMonth(nextRunTime);
			}
		} else {
			// A null or unknown interval type ends here.
			return null;
		}

		if ((IntervalType.MONTHLY == intervalType || 
				IntervalType.QUARTERLY == intervalType || 
				IntervalType.YEARLY == intervalType) ) {
			
			// When the first run's day did not fit the month, the result stays on that month's
			// last day.
			if (nextRunTime.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
				//setDayOfMonth实际上并没有设置成功, 调整单位是一天一天的
				while (nextRunTime.get(Calendar.DAY_OF_MONTH) != nextRunTime.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					nextRunTime.add(Calendar.DAY_OF_MONTH, -1);
				}
			}
		}
		
		return nextRunTime.getTime();
	}

	/**
	 * 设为首次执行的那一天；本月没有这一天（如 31 日）时设为本月最后一天。
	 */
	private void setDayOfMonth(Calendar cal) {
		// For example, a first run on the 30th gives 28 or 29 February.
		cal.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}
}
