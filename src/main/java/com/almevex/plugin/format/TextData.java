/*
 * Carries one text value, empty by default, under type flag 8192.
 */
package com.almevex.plugin.format;

/**
 * テキスト
 * 
 */
public class TextData {
	public static final int type = (1 << 13);	// データの種別
	public String data = "";					// 入力値
};
