/*
 * Defines the content URIs for the four plugin kinds (event, output, input and process). Each
 * nested class holds one URI, built from the shared authority and a fixed path segment.
 */
package com.welvaza.tpon.plugin;

import android.net.Uri;

/**
 * プラグイン(Event, Output, Input, Process)のコンテンツプロバイダ定義
 */
public class TPONPlugins {

    /** プラグインのAUTHORITY */
    public static final String AUTHORITY = "com.welvaza.tpon.plugin";

    /** Eventプラグイン */
    public static final class TPONEvent {
        /**
         * All four URIs share AUTHORITY, so one provider serves every kind and tells them apart
         * only by the last path segment.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/event");
    }

    /** Outputプラグイン */
    public static final class TPONOutput {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/output");
    }

    /** Inputプラグイン */
    public static final class TPONInput {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/input");
    }

    /** Processプラグイン */
    public static final class TPONProcess {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/process");
    }
}
