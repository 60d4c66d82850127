package com.almevex.plugin.format;

/**
 * データ型のユーティリティクラス
 * 
 */
public class FormatUtils {
	// デバッグ処理
	public static final boolean DEBUG = false;
};
