package com.welvaza.tpon.plugin;

/**
 * インプットプラグイン呼び出しのリスナ
 * 
 * 呼び出し側は必要なメソッドだけを実装する
 */
public abstract class TPONInputListener {
	/**
	 * 結果
	 * @param resultXml 結果XML
	 */
	public void onResult(String resultXml) {
	}

	/**
	 * 結果（onResultと同じXML）
	 * @param value 結果XML
	 */
	public void onXML(String value) {
	}
}
