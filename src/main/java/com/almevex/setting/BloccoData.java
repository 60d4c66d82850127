package com.almevex.setting;

/**
 * 設定データ
 */
public class BloccoData {
    /** ログ送信 1:送信する 0:送信しない */
    public int log = 0;
}
