/*
 * Holds four weather strings, each empty by default, under type 16, the same flag WheatherData
 * uses.
 */
package com.almevex.plugin.format;

public class WeatherData {
	public static final int type = (1 << 4); // データの種別
	public String wheathervalue = ""; // 現在気温
	public String temperatureHigh = ""; // 最高気温
	public String temperatureLow = ""; // 最低気温
	public String temperatureDate = ""; // 時間
};
