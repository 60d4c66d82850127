package com.almevex.plugin.format;

/**
 * アドレス
 * 
 */
public class AddressData {
	/** ラベル */
	public String label = "";
	/** アドレス */
	public String address = "";
};
