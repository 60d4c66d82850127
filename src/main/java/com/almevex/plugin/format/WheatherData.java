package com.almevex.plugin.format;

/**
 * 天気
 * 
 */
public class WheatherData {
	/**
	 * 1 << 4 = 16, shared with WeatherData. This class has no temperatureDate field.
	 */
	public static final int type = (1 << 4);	// データの種別	
	public String wheathervalue = "";			// 天気情報!
	public String temperatureHigh = "";			// 最高気温
	public String temperatureLow = "";			// 最低気温
};
