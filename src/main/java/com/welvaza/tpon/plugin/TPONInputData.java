package com.welvaza.tpon.plugin;

/**
 * Inputプラグインのデータ
 */
public class TPONInputData {
    /** プラグインID */
    public int pid;
    /** 名前 */
    public String name;
    /** パッケージ名 */
    public String pkgname;
    /** プロセス名 */
    public String pname;
    /** プロセスID */
    public String process;
    /** アクティビティ名 */
    public String activity;
    /** サービス名 */
    public String service;
    /** コマンド */
    public String command;
    /** InputFormat */
    public int informat;
    /** OutputFormat */
    public int outformat;
    /** 呼び出しタイプ */
    public int invoke;
}
