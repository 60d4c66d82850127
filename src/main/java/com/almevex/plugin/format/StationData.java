/*
 * Holds one station name string, empty by default, under type 8.
 */
package com.almevex.plugin.format;

/**
 * ステーション
 * 
 */
public class StationData {
	public static final int type = (1 << 3);	// データの種別
	public String name = "";					// 名前
};
