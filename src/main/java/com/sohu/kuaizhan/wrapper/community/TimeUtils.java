/*
 * Formats a length in seconds as m:ss, or h:mm:ss once it reaches an hour.
 */
package com.sohu.kuaizhan.wrapper.community;

/**
 * 功能：工具类
 */

public class TimeUtils {
	/**
	 * Works by repeated division: 5 gives "0:05", 125 gives 2 min 5 s, so "2:05", and 3725 gives
	 * 62 min, which is 1 h 2 min 5 s, so "1:02:05".
	 */
	public static String getTime(int timeLength) {
		// 如果时间长度小于60秒
		if (timeLength < 60) {
			return "0" + handleSmallTime(timeLength);
		} else {
			int min = (timeLength / 60);
			timeLength = timeLength - 60 * min;
			// 如果时间长度小于一个小时
			if (min < 60) {
				return min + handleSmallTime(timeLength);
			} else {
				int hour = min / 60;
				min = min - hour * 60;
				return hour + (handleSmallTime(min)) + handleSmallTime(timeLength);
			}
		}
	}

	/**
	 * Returns a colon plus a two-digit value, for example 7 gives ":07" and 42 gives ":42".
	 */
	private static String handleSmallTime(int timeLength) {
		// 如果为0秒
		if (timeLength == 0) {
			return ":00";
		} else if (timeLength < 1) {
			return ":01";
		} else if (timeLength < 10) {
			return ":0" + timeLength;
		} else {
			return ":" + timeLength;
		}

	}

}
