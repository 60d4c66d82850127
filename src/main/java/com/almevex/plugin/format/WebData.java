/*
 * Wraps one HTML text string, empty by default, under type flag 2048.
 */
package com.almevex.plugin.format;

/**
 * ウェブ
 * 
 */
public class WebData {
	public static final int type = (1 << 11);	// データの種別
	public String html = "";					// HTMLテキスト
};
