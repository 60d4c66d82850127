package com.welvaza.tpon.plugin;

/**
 * Outputプラグインのデータ
 */
public class TPONOutputData {
    /** プラグインID */
    public int pid;
    /** アプリケーション名 */
    public String name;
    /** パッケージ名 */
    public String packageName;
    /** アクティビティ名 */
    public String activityName;
    /** レシーバ名 */
    public String receiverName;
    /** イントロ */
    public String introText;
    /** マーケットURL */
    public String url;
    /** アプリタイプ 1:外部 2:内蔵 */
    public int appType;
}
