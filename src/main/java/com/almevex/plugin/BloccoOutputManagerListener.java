/*
 * Callback interface reporting that an IG was saved or cancelled.
 */
package com.almevex.plugin;

public interface BloccoOutputManagerListener {
	/**
	 * IGが保存された場合に呼び出される
	 */
	public void onSave();
	/**
	 * IGが保存されずにキャンセルされた場合に呼び出される
	 */
	public void onCancel();
}
