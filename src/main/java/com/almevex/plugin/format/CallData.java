package com.almevex.plugin.format;

/**
 * コール
 * 
 */
public class CallData {
	/**
	 * Equals 1 << 9 = 512. All fields are strings, so numbers and dates arrive as text.
	 */
	public static final int type = 512;	// データタイプ
	public String id = "";				// ID
	public String name = "";			// ユーザーの名前
	public String number = "";			// 電話番号
	public String calltype = "";		// コールのタイプ 0x01：着信 0x02：発信 0x04：不在
	public String duration = "";		// 通話時間
	public String date = "";			// ユーリックタイム フォーマット： YYYY/MM/DD hh:mm:ss
	public String isCalling = "";		// 通話有無
};
