package com.almevex.plugin.format;

/**
 * コンタクト
 * 
 */
public class ContactData {
	/**
	 * Equals 1 << 10 = 1024, one bit above CallData's 512.
	 */
	public static final int type = 1024;	// データタイプ
	public String name = "";				// 氏名（姓名）
	public String nickname = "";			// ニックネーム
	public String email = "";				// Eメールアドレス
	public String address = "";				// 住所
	public String telno = "";				// 電話番号
};
