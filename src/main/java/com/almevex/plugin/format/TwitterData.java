package com.almevex.plugin.format;

/**
 * Twitter
 * 
 */
public class TwitterData {
	/**
	 * 1 << 8 = 256. The ids are strings, so large values keep every digit.
	 */
	public static final int type = (1 << 8);	// データの種別
	public String id = "";						// id
	public String text = "";					// テキスト
	public String userid = "";					// ユーザID
	public String name = "";					// 名前
	public String screen_name = "";				// スクリーンネーム
};
