package com.almevex.plugin.format;

/**
 * GEO
 * 
 */
public class GeoData {
	/**
	 * 1 << 18 = 262144. lat and lon are kept as strings.
	 */
	public static final int type = (1 << 18);	// データの種別
	public String lat = "";						// 緯度
	public String lon = "";						// 経度
};
