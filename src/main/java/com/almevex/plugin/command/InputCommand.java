package com.almevex.plugin.command;

/**
 * InputCommandから直接門合わせを受け取るクラス
 *
 * 起動パラメータ：
 * ・processID:日付ソート後のインデックス番号
 * ・command  :処理コマンド
 * ・invokeType:起動型
 * ・name     :データ名
 * ・pkgname  :パッケージ名
 * ・formatType:型
 */
public class InputCommand {
	/** 日付ソート後のインデックス番号 */
	public String processId;
	/** 処理コマンド */
	public String command;
	/** 起動型 */
	public String invokeType;
	/** データ名 */
	public String name;
	/** パッケージ名 */
	public String pkgname;
	/** フォーマットタイプ　*/
	public String formatType;
};
