package com.almevex.plugin.format;

/**
 * メール
 * 
 */
public class MailData {
	/**
	 * 1 << 5 = 32. date uses YYYY/MM/DD hh:mm:ss text.
	 */
	public static final int type = (1 << 5);	// データの種別
	public String date = "";					// ユーリックタイム フォーマット： YYYY/MM/DD hh:mm:ss
	public String id = "";						// ID
	public String main = "";					// 本文
	public String title = "";					// タイトル
};
