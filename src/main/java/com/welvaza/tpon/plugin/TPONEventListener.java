package com.welvaza.tpon.plugin;

/**
 * イベントプラグイン問い合わせのリスナ
 * 
 */
public interface TPONEventListener {
	/**
	 * 結果
	 * @param check イベントの成否
	 * @param result 結果XML
	 */
	public void onResult(boolean check, String result);
}
