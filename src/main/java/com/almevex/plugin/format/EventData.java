package com.almevex.plugin.format;

/**
 * イベント
 * 
 */
public class EventData {
	public String title = "";		// タイトル
	public String main = "";		// 本文
	/**
	 * begin and end are text in YYYY/MM/DD hh:mm:ss form, not numeric times.
	 */
	public String begin = "";		// ユーリックタイム フォーマット： YYYY/MM/DD hh:mm:ss
	public String end = "";			// ユーリックタイム フォーマット： YYYY/MM/DD hh:mm:ss
	public String location = "";	// 場所
};
