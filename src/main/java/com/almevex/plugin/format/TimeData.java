package com.almevex.plugin.format;

/**
 * 時間
 * 
 */
public class TimeData {
	/**
	 * 1 << 15 = 32768. These are clock-time fields, as strings.
	 */
	public static final int type = (1 << 15);	// データの種別
	public String hour = "";					// 時
	public String min = "";						// 分
	public String sec = "";						// 秒
};
