package com.almevex.plugin.format;

/**
 * E-Mailアドレス
 * 
 */
public class EMailAddressData {
	/**
	 * These fields are package-private, so only code in com.almevex.plugin.format can read them.
	 */
	String email = "";	// メールアドレス
	String label = "";	// 名前
};
