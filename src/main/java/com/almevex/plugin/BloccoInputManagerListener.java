package com.almevex.plugin;

/**
 * 
 * BloccoInputManagerから通知を受けるためのリスナーインターフェース
 *
 */
public interface BloccoInputManagerListener {
	/**
	 * IGが保存された場合に呼び出される
	 */
	public void onSave();
	/**
	 * IGが保存されずにキャンセルされた場合に呼び出される
	 */
	public void onCancel();
}
