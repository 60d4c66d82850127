/*
 * Holds one schedule entry as strings, each empty by default, under type flag 1 << 7.
 */
package com.almevex.plugin.format;

/**
 * スケジュール
 * 
 */
public class ScheduleData {
	public static final int type = (1 << 7);
	public String id = "";
	public String title = "";
	public String intro = "";
	public String year = "";
	public String mon = "";
	public String day = "";
	public String hour = "";
	public String min = "";
	public String address = "";
};
