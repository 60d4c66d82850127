package com.almevex.plugin.format;

/**
 * 名前
 * 
 */
public class NameData {
	/**
	 * 1 << 16 = 65536, the same value that PersonData.type uses.
	 */
	public static final int type = (1 << 16);	// データの種別
	public String first = "";					// 名前（名）
	public String second = "";					// 名前（姓）
};
