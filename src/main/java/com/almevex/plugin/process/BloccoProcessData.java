package com.almevex.plugin.process;

/**
 * プロセスに入るデータ
 * 
 * プロセスサービスにデータを渡す際のクラス
 * name : 入力データ名
 * activityName : 呼び出し先のアクティビティ名
 * packageName : パッケージ名
 * introText : 渡すインテントテキスト
 * outputFormatType : 出力フォーマット
 * pid : プロセスID
 * type : プロセスの種別
 * serviceName : サービス名
 */
public class BloccoProcessData {
	/** 入力データ名 */
	public String name;
	/** 呼び出し先のアクティビティ名 */
	public String activityName;
	/** パッケージ名 */
	public String packageName;
	/** 渡すインテントテキスト */
	public String introText;
	/** 出力フォーマット */
	public int outputFormatType;
	/** プロセスID */
	public int pid;
	/** プロセスの種別 */
	public int type;
	/** サービス名 */
	public String serviceName;
}
