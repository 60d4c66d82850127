package com.welvaza.tpon;

/**
 * プラン一覧のON/OFF切替リスナ
 * 
 */
public interface TPONPipelistAdapterListener {
	/**
	 * ON/OFFが切り替えられた
	 * @param uid プランID
	 * @param status 切替後の状態 1:ON 0:OFF
	 */
	public void onClickOnOff(String uid, int status);
}
