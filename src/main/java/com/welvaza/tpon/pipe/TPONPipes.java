/*
 * Gives the authority and content URI that the provider maps to its pipe table.
 */
package com.welvaza.tpon.pipe;

import android.net.Uri;

/**
 * プランのコンテンツプロバイダ定義
 */
public class TPONPipes {

    /** プランのAUTHORITY */
    public static final String AUTHORITY = "com.welvaza.tpon.pipe";

    /** プラン */
    public static final class TPONPipe {
        /**
         * Provider resolves this path to the table named pipe.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pipe");
    }
}
