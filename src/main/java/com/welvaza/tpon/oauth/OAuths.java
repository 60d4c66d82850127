/*
 * Gives the authority and content URI that the provider maps to its oauth table.
 */
package com.welvaza.tpon.oauth;

import android.net.Uri;

/**
 * OAuthのコンテンツプロバイダ定義
 */
public class OAuths {

    /** OAuthのAUTHORITY */
    public static final String AUTHORITY = "com.welvaza.tpon.oauth";

    /** OAuth */
    public static final class OAuth {
        /**
         * Provider resolves this path to the table named oauth.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/oauth");
    }
}
