package com.almevex.plugin;

/**
 * Receives Blocco's calls on an input plugin's service (BloccoInputManager.serviceInput).
 */
public interface BloccoInputListener {
	/**
	 * Bloccoから入力値を問い合わせられた場合に呼び出される
	 * @param processId プロセスID
	 * @param command 保存した入力のコマンド
	 * @param eventResult イベントの結果（0lt0/0gt0でエスケープ）
	 */
	public void onCall(String processId, String command, String eventResult);
}
