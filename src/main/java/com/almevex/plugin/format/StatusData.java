/*
 * Holds one state string, empty by default, under type flag 64.
 */
package com.almevex.plugin.format;

/**
 * ステータス
 * 
 */
public class StatusData {
	public static final int type = (1 << 6);
	public String state = "";
};
