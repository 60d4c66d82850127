package com.almevex.plugin.format;

/**
 * 日付
 * 
 */
public class DateData {
	/**
	 * 1 << 19 = 524288. Fields default to empty strings rather than null.
	 */
	public static final int type = (1 << 19);	// データの種別
	public String year = "";					// 年
	public String mon = "";						// 月
	public String day = "";						// 日
};
