package com.almevex.plugin.format;

/**
 * URL
 * 
 */
public class UrlData {
	/**
	 * 1 << 14 = 16384. url and name are both plain strings.
	 */
	public static final int type = (1 << 14);	// データの種別
	public String url = "";						// URLアドレス
	public String name = "";					// タイトル名
};
