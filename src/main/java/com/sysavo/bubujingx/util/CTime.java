/*
 * Static time helpers that build strings by fixed character positions only, with no parsing or
 * validation.
 */
package com.sysavo.bubujingx.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class CTime {
	
	/**
	 * 当前时间yyyyMMddHHmmss的前len位, 如getTime(14)为"20261212053000"
	 */
	public static String getTime(int len) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).substring(0, len);
	}
	
	/**
	 * 将yyyyMMddHHmm...格式化为"yyyy-MM-dd HH:mm"
	 */
	public static String formattime3(String time) {
		// Slices by fixed index, so the input needs at least 12 characters; a shorter one throws
		// StringIndexOutOfBoundsException.
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8)
				+ " " + time.substring(8, 10) + ":" + time.substring(10, 12);
	}
}
