package com.almevex.plugin;

/**
 * Receives Blocco's calls on a process plugin's service (BloccoProcessManager.serviceInput).
 */
public interface BloccoProcessServiceListener {
	/**
	 * Bloccoからプロセスの処理を要求された場合に呼び出される
	 * @param processCommand プロセスのコマンド(<process>...</process>)
	 */
	public void onCall(String processCommand);
}
