package com.almevex.plugin.format;

/**
 * テレフォン
 * 
 */
public class TelephoneData {
	/**
	 * 1 << 17 = 131072. label is the name that goes with number.
	 */
	public static final int type = (1 << 17);	// データの種別
	public String number = "";					// 番号
	public String label = "";					// 名前
};
