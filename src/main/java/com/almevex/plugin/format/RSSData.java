package com.almevex.plugin.format;

/**
 * RSS
 * 
 */
public class RSSData {
	public static final int type = (1 << 0);	// データの種別
	public String title = "";					// タイトル
	public String link = "";					// リンク
	/**
	 * pubDate is milliseconds as text, unlike the formatted date strings in MailData.
	 */
	public String pubDate = "";					// ユーリックタイム （ミリ秒）	
	public String description = "";				// 説明	
};
