package com.almevex.plugin.format;

/**
 * 日時
 * 
 */
public class DatetimeData {
	/**
	 * 1 << 20 = 1048576, one bit above DateData's type.
	 */
	public static final int type = (1 << 20);	// データの種別
	public String year = "";					// 年
	public String mon = "";						// 月
	public String day = "";						// 日
	public String hour = "";					// 時
	public String min =  "";					// 分
	public String sec = "";						// 秒
};
