package com.welvaza.tpon.plugin;

/**
 * Eventプラグインのデータ
 */
public class TPONEventData {
    /** プラグインID */
    public int pid;
    /** アプリケーション名 */
    public String name;
    /** パッケージ名 */
    public String packageName;
    /** アクティビティ名 */
    public String activityName;
    /** サービス名 */
    public String serviceName;
    /** イントロ */
    public String introText;
    /** マーケットURL */
    public String url;
    /** フォーマットタイプ */
    public int formatType;
    /** アプリタイプ 1:外部 2:内蔵 */
    public int appType;
}
