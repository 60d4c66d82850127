package com.almevex.plugin;

/**
 * Receives Blocco's calls on an event plugin's service (BloccoEventManager.serviceEvent).
 */
public interface BloccoEventListener {
	/**
	 * Bloccoからイベント結果を問い合わせられた場合に呼び出される
	 * @param uid プランのUID
	 * @param command 保存したイベントのコマンド
	 * @param myself 発火したプラグイン自身への問い合わせの場合true
	 */
	public void onCall(String uid, String command, boolean myself);
}
