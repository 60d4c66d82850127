package com.almevex.plugin.format;

/**
 * Personクラス
 * 
 */
public class PersonData {
	/**
	 * This value equals NameData.type, so type alone cannot tell the two apart.
	 */
	public static final int type = (1 << 16);	// データの種別
	public String first = "";					// 名
	public String second = "";					// 姓
};
