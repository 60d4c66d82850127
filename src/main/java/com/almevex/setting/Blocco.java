/*
 * Names the settings content provider and the URI of its setting row.
 */
package com.almevex.setting;

import android.net.Uri;

/**
 * 設定のコンテンツプロバイダ定義
 */
public class Blocco {

    /** 設定のAUTHORITY */
    public static final String AUTHORITY = "com.almevex.setting";

    /**
     * 設定 (1行のみ。列logが先頭)
     */
    public static final class Setting {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/setting");
    }
}
