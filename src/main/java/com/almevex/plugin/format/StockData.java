package com.almevex.plugin.format;

/**
 * 株価
 * 
 */
public class StockData {
	/**
	 * 1 << 2 = 4. price, change and ratio are strings, not numbers.
	 */
	public static final int type = (1 << 2);	// データの種別
	public String id = "";						// ID
	public String price = "";					// 価格
	public String change = "";					// 価格変動幅
	public String ratio = "";					// 価格変動率
};
