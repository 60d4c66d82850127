/*
 * Keeps plugin, plan, setting and OAuth data in one SQLite database and serves it as a content
 * provider. A URI is matched against exact paths under four authorities, and the match code 0 to 6
 * indexes `TABLES` to pick the table name. Query, insert, update and delete then pass their
 * arguments straight to `SQLiteDatabase`. The helper creates the schema, and the single setting
 * row, the first time a database is requested.
 */
package com.welvaza.tpon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.almevex.setting.Blocco;
import com.welvaza.tpon.oauth.OAuths;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONPlugins;

/**
 * プラグイン・プラン・設定・OAuthのコンテンツプロバイダ.
 * URIのパス名がそのままテーブル名になる. 空のselectionは全行を対象とする.
 */
public class TPONProvider extends ContentProvider {

    /**
     * While true, every query writes its URI and selection to the debug log.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "TPON_PROVIDER";

    private static final String DATABASE_NAME = "tpon.db";
    /**
     * `SQLiteOpenHelper` runs `onCreate` only when the database file does not exist yet, so schema
     * edits there reach only new databases while this version stays 1.
     */
    private static final int DATABASE_VERSION = 1;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The position of each name must equal its match code below; for example, the pipe URI matches
     * 4, and `TABLES[4]` is "pipe".
     */
    private static final String[] TABLES = { "event", "output", "input", "process", "pipe", "setting", "oauth" };

    static {
        sUriMatcher.addURI(TPONPlugins.AUTHORITY, "event", 0);
        sUriMatcher.addURI(TPONPlugins.AUTHORITY, "output", 1);
        sUriMatcher.addURI(TPONPlugins.AUTHORITY, "input", 2);
        sUriMatcher.addURI(TPONPlugins.AUTHORITY, "process", 3);
        sUriMatcher.addURI(TPONPipes.AUTHORITY, "pipe", 4);
        sUriMatcher.addURI(Blocco.AUTHORITY, "setting", 5);
        sUriMatcher.addURI(OAuths.AUTHORITY, "oauth", 6);
    }

    private DatabaseHelper mHelper;

    /**
     * テーブル作成. idの列(pid, aid)は1から振られる(0は空のスロット).
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE event (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT,"
                    + " activity TEXT, service TEXT, intro TEXT, url TEXT, format_type INTEGER, appType INTEGER)");
            db.execSQL("CREATE TABLE output (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT,"
                    + " activity TEXT, receiver TEXT, intro TEXT, url TEXT, appType INTEGER)");
            db.execSQL("CREATE TABLE input (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pkgname TEXT,"
                    + " pname TEXT, process TEXT, activity TEXT, service TEXT, command TEXT,"
                    + " informat INTEGER, outformat INTEGER, invoke INTEGER)");
            db.execSQL("CREATE TABLE process (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, package TEXT,"
                    + " activity TEXT, service TEXT, intro TEXT, outputFormat INTEGER, type INTEGER)");
            String pipe = "CREATE TABLE pipe (pid INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, title TEXT";
            // Each pass adds four columns: on i=1 these are event1, event1_pkg, event1_cmd and
            // event1_type. Five passes give 20 columns, and with pid, uid, title and the four
            // output and result columns the table has 27, one per field of `TPONPipeData`.
            for (int i = 1; i <= 5; i++) {
                pipe += ", event" + i + " INTEGER, event" + i + "_pkg TEXT, event" + i + "_cmd TEXT, event" + i + "_type INTEGER";
            }
            pipe += ", output INTEGER, output_pkg TEXT, output_cmd TEXT, event_result INTEGER)";
            db.execSQL(pipe);
            // 設定は1行のみ. 更新と読み込みしかされないので最初に作っておく
            db.execSQL("CREATE TABLE setting (log INTEGER)");
            db.execSQL("INSERT INTO setting (log) VALUES (0)");
            db.execSQL("CREATE TABLE oauth (aid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pin TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; that waits until the first
        // `getReadableDatabase` or `getWritableDatabase` call.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        mHelper.close();
    }

    /**
     * Only the exact registered paths match, so a URI with an extra segment, such as one with an
     * id appended, gets `NO_MATCH` (-1) and causes IllegalArgumentException here.
     */
    private String getTable(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (DEBUG) {
            Log.d(TAG, "query:" + uri + " where:" + selection);
        }
        // Group-by and having are always null; projection, selection, arguments and sort order go
        // to SQLite unchanged.
        return mHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned id is the new rowid, so rowid 7 gives the table URI ending in /7; SQLite's
        // insert returns -1 on failure, and that -1 is appended just the same.
        long id = mHelper.getWritableDatabase().insert(getTable(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
