package com.almevex.plugin.format;

/**
 * アカウント
 * 
 */
public class AccountData {
	/** アカウントID */
	public String id = "";
	/** セレクト */
	public String selected = "";
	/** ユーザネーム */
	public String username = "";
};
