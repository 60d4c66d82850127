package com.almevex.plugin;

/**
 * Receives the input a user picked in an input picker. Each picker calls one form of onPipe, so a
 * plugin overrides only the one its picker calls:
 * BloccoManager (4 arguments), BloccoSpinner (5 arguments), BloccoProcessManager (6 arguments).
 */
public interface BloccoServiceListener {
	/**
	 * BloccoManagerで入力が選択された場合に呼び出される
	 * @param pid プラグインID
	 * @param processId プロセスID
	 * @param invokeType 起動タイプ
	 * @param pkgname パッケージ名
	 */
	public default void onPipe(String pid, String processId, String invokeType, String pkgname) {
	}

	/**
	 * BloccoSpinnerで入力が選択された場合に呼び出される
	 * @param pid プラグインID
	 * @param processId プロセスID
	 * @param formatType フォーマットタイプ
	 * @param invokeType 起動タイプ
	 * @param value 任意入力の値
	 */
	public default void onPipe(String pid, String processId, String formatType, String invokeType, String value) {
	}

	/**
	 * BloccoProcessManagerで入力が選択された場合に呼び出される
	 * @param name 名前
	 * @param pid プラグインID
	 * @param processId プロセスID
	 * @param formatType フォーマットタイプ
	 * @param pluginType 1:テキスト 2:インプット 3:プロセス
	 * @param value ユーザインプットの値
	 */
	public default void onPipe(String name, String pid, String processId, String formatType, String pluginType, String value) {
	}
}
