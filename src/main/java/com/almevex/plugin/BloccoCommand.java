/*
 * Carries an input plugin command as a public key-to-value map.
 */
package com.almevex.plugin;

import java.util.HashMap;

/**
 * 入力プラグインのコマンド（キーと値）
 */
public class BloccoCommand {
	public HashMap<String, String> command = new HashMap<String, String>();
}
