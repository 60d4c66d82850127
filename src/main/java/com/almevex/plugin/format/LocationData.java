package com.almevex.plugin.format;

/**
 * ロケーション
 * 
 */
public class LocationData {
	/**
	 * 1 << 1 = 2. This adds an address to the lat and lon that GeoData holds.
	 */
	public static final int type = (1 << 1);	// データの種別
	public String address = "";					// 住所
	public String lat = "";						// 緯度
	public String lon = "";						// 経度	
};
