/*
 * Turns a stored millisecond timestamp into a label relative to the current time. Both getTime and
 * getDetailTime format the message instant and the current instant with the same string-resource
 * pattern, slice year, month, day, hour and minute out of fixed character positions, then compare
 * those calendar fields. The current time is JCoreInterface.getReportTime() multiplied by 1000.
 * getTime returns a short label: the time of day, 昨天, 前天, a weekday name, or month-day.
 * getDetailTime returns the same labels with the hour and minute appended. The static format
 * helper does the formatting for both.
 */
package com.km.nationalcard.utils;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

import com.km.nationalcard.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class TimeFormat {
	/**
	 * Holds the context that supplies the format pattern and weekday names. mTimeStamp is the
	 * instant to describe, in epoch milliseconds as java.sql.Date expects.
	 */
	private Context mContext;
	private long mTimeStamp;
	
	public TimeFormat(Context context, long timestamp) {
		mContext = context;
		mTimeStamp = timestamp;
	}
	
	/**
	 * 相对当前时间的简短时间描述（时分、昨天、前天、星期或日期）
	 * @return
	 */
	public String getTime() {
		java.sql.Date date = new java.sql.Date(mTimeStamp);
		// The code assumes the resource pattern puts the year at characters 0-3, month at 5-6, day
		// at 8-9, hour at 11-12 and minute at 14-15, as "yyyy-MM-dd HH:mm" does; any other layout
		// breaks the substrings below. Month and day become ints, which drops leading zeros, while
		// hour and minute stay zero-padded text.
		String time = format(date, mContext.getString(R.string.jmui_time_format_accuracy));
		String messageYear = time.substring(0, 4);
		int messageMonth = Integer.parseInt(time.substring(5, 7));
		int messageDay = Integer.parseInt(time.substring(8, 10));
		String messageTime = time.substring(11, 13);
		String messageMinute = time.substring(14, 16);
		// getReportTime is multiplied by the long 1000L to match the millisecond timestamp. Both
		// instants are formatted in the default time zone, so they are compared as local calendar
		// days.
		long curTimeStamp = JCoreInterface.getReportTime() * 1000L;
		time = format(new Date(curTimeStamp), mContext.getString(R.string.jmui_time_format_accuracy));
		String curYear = time.substring(0, 4);
		int curMonth = Integer.parseInt(time.substring(5, 7));
		int curDay = Integer.parseInt(time.substring(8, 10));
		String curTime = time.substring(11, 13);
		String curMinute = time.substring(14, 16);
		String timeStr = "";
		
		long gap = curTimeStamp - mTimeStamp;
		long day = gap / (24 * 60 * 60 * 1000);
		long hour = gap / (60 * 60 * 1000);
		long minute = gap / (60 * 1000);
		long second = gap / 1000;
		// A different calendar year shows year-month-day, with month and day unpadded.
		if (!messageYear.equals(curYear)) {	//不是同一年
			timeStr = messageYear + "-" + messageMonth + "-" + messageDay;
			return timeStr;
		} else {	//同一年
			if (messageMonth == curMonth) {	//同一月
				// Within the same month: the same day shows HH:mm such as "09:05", one day back is
				// 昨天, two days back is 前天, three to seven days back is a weekday name, and
				// anything else, including a day later than today, shows month-day.
				if (messageDay == curDay) {	//同一天
					timeStr = messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curDay - messageDay == 1) {	//昨天
					timeStr = "昨天";
					return timeStr;
				} else if (curDay - messageDay == 2){
					timeStr = "前天";
					return timeStr;
				} else if (curDay - messageDay > 2 && curDay - messageDay < 8) {
					// java.sql.Date inherits getDay from java.util.Date, which numbers the days 0
					// for Sunday through 6 for Saturday, so the final else covers Sunday.
					int weekDay = date.getDay();
					if (weekDay == 1) {
						timeStr = mContext.getString(R.string.jmui_monday);
					}  else if (weekDay == 2) {
						timeStr = mContext.getString(R.string.jmui_tuesday);
					} else if (weekDay == 3) {
						timeStr = mContext.getString(R.string.jmui_wednesday);
					} else if (weekDay == 4) {
						timeStr = mContext.getString(R.string.jmui_thursday);
					} else if (weekDay == 5) {
						timeStr = mContext.getString(R.string.jmui_friday);
					}  else if (weekDay == 6) {
						timeStr = mContext.getString(R.string.jmui_saturday);
					} else {
						timeStr = mContext.getString(R.string.jmui_sunday);
					}
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay;
					return timeStr;
				}
			} else if (messageMonth == 1 || messageMonth == 3 || messageMonth == 5 ||
				messageMonth == 7 || messageMonth == 8 || messageMonth == 10 || messageMonth == 12) {
				// Crossing into the next month counts only for the first two days. A message on
				// the 30th seen on the 1st is 前天, the 31st seen on the 1st is 昨天, and the 31st
				// seen on the 2nd is 前天; every other case shows month-day.
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 30) {
					timeStr = "前天";
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 31) {
					timeStr = "昨天";
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 2 && messageDay == 31) {
					timeStr = "前天";
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay;
					return timeStr;
				}
			} else if (messageMonth == 2) {	//2月
				// February has 29 days in a leap year and 28 otherwise; its last two days count as
				// the end of the month.
				int year = Integer.parseInt(messageYear);
				// A year divisible by 100 but not by 400 gets 28. With febLast 29, a message on
				// February 28 seen on March 1 is 前天.
				int febLast = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == febLast - 1 || 
					curMonth - messageMonth == 1 && curDay == 2 && messageDay == febLast) {
					timeStr = "前天";
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == febLast){
					timeStr = "昨天";
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay;
					return timeStr;
				}
			} else if (messageMonth == 4 || messageMonth == 6 || messageMonth == 9 
				|| messageMonth == 11) {
				// For 30-day months, the 29th seen on the 1st and the 30th seen on the 2nd are 前天,
				// and the 30th seen on the 1st is 昨天.
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 29) {
					timeStr = "前天";
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 30) {
					timeStr = "昨天";
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 2 && messageDay == 30) {
					timeStr = "前天";
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay;
					return timeStr;
				}
			} 
		}
		// Reached only if the parsed month falls outside 1-12, since every month from 1 to 12 has
		// a branch above.
		return "";
	}
	
	/**
	 * 相对当前时间的详细时间描述，附带时分
	 * @return
	 */
	public String getDetailTime() {
		// Uses the same parsing and branching as getTime, but every label also carries the
		// message's zero-padded HH:mm, and another year shows the full year-month-day plus the
		// time.
		java.sql.Date date = new java.sql.Date(mTimeStamp);
		String time = format(date, mContext.getString(R.string.jmui_time_format_accuracy));
		String messageYear = time.substring(0, 4);
		int messageMonth = Integer.parseInt(time.substring(5, 7));
		int messageDay = Integer.parseInt(time.substring(8, 10));
		String messageTime = time.substring(11, 13);
		String messageMinute = time.substring(14, 16);
		long curTimeStamp = JCoreInterface.getReportTime() * 1000L;
		time = format(new Date(curTimeStamp), mContext.getString(R.string.jmui_time_format_accuracy));
		String curYear = time.substring(0, 4);
		int curMonth = Integer.parseInt(time.substring(5, 7));
		int curDay = Integer.parseInt(time.substring(8, 10));
		String curTime = time.substring(11, 13);
		String curMinute = time.substring(14, 16);
		String timeStr = "";
		
		long gap = curTimeStamp - mTimeStamp;
		long day = gap / (24 * 60 * 60 * 1000);
		long hour = gap / (60 * 60 * 1000);
		long minute = gap / (60 * 1000);
		long second = gap / 1000;
		if (!messageYear.equals(curYear)) {	//不是同一年
			timeStr = messageYear + "-" + messageMonth + "-" + messageDay + 
				" " + messageTime + ":" + messageMinute;
			return timeStr;
		} else {	//同一年
			if (messageMonth == curMonth) {	//同一月
				if (messageDay == curDay) {	//同一天
					timeStr = messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curDay - messageDay == 1) {	//昨天
					timeStr = "昨天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curDay - messageDay == 2){
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curDay - messageDay > 2 && curDay - messageDay < 8) {
					// The weekday resource string is followed by a space and the time, e.g.
					// Monday's string plus " 09:05".
					int weekDay = date.getDay();
					if (weekDay == 1) {
						timeStr = mContext.getString(R.string.jmui_monday)
							+ " " + messageTime + ":" + messageMinute;
					}  else if (weekDay == 2) {
						timeStr = mContext.getString(R.string.jmui_tuesday)
							+ " " + messageTime + ":" + messageMinute;
					} else if (weekDay == 3) {
						timeStr = mContext.getString(R.string.jmui_wednesday)
							+ " " + messageTime + ":" + messageMinute;
					} else if (weekDay == 4) {
						timeStr = mContext.getString(R.string.jmui_thursday)
							+ " " + messageTime + ":" + messageMinute;
					} else if (weekDay == 5) {
						timeStr = mContext.getString(R.string.jmui_friday)
							+ " " + messageTime + ":" + messageMinute;
					}  else if (weekDay == 6) {
						timeStr = mContext.getString(R.string.jmui_saturday)
							+ " " + messageTime + ":" + messageMinute;
					} else {
						timeStr = mContext.getString(R.string.jmui_sunday)
							+ " " + messageTime + ":" + messageMinute;
					}
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay + " " + messageTime + ":" + messageMinute;
					return timeStr;
				}
			} else if (messageMonth == 1 || messageMonth == 3 || messageMonth == 5 ||
				messageMonth == 7 || messageMonth == 8 || messageMonth == 10 || messageMonth == 12) {
				// Applies the same month-end rules as getTime, with the time appended to 前天 or 昨天.
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 30) {
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 31) {
					timeStr = "昨天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 2 && messageDay == 31) {
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay + " " + messageTime + ":" + messageMinute;
					return timeStr;
				}
			} else if (messageMonth == 2) {	//2月
				int year = Integer.parseInt(messageYear);
				// Uses the same leap-year rule as getTime to find February's last day.
				int febLast = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == febLast - 1 || 
					curMonth - messageMonth == 1 && curDay == 2 && messageDay == febLast) {
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == febLast){
					timeStr = "昨天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay + " " + messageTime + ":" + messageMinute;
					return timeStr;
				}
			} else if (messageMonth == 4 || messageMonth == 6 || messageMonth == 9 
				|| messageMonth == 11) {
				if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 29) {
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 1 && messageDay == 30) {
					timeStr = "昨天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else if (curMonth - messageMonth == 1 && curDay == 2 && messageDay == 30) {
					timeStr = "前天 " + messageTime + ":" + messageMinute;
					return timeStr;
				} else {
					timeStr = messageMonth + "-" + messageDay + " " + messageTime + ":" + messageMinute;
					return timeStr;
				}
			} 
		}
		// Reached only when the parsed month is outside 1-12.
		return "";
	}
	
	public static String format(Date date, String pattern) {
		// A new SimpleDateFormat is built on each call with the default locale and time zone, so
		// no formatter instance is shared across calls or threads.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
}
