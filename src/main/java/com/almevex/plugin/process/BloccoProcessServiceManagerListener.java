package com.almevex.plugin.process;

/**
 * プロセスサービスマネージャリスナ
 * 
 */
public interface BloccoProcessServiceManagerListener {
	/**
	 * 結果
	 * @param result 結果XML
	 */
	public void onResult(final String result);
}
