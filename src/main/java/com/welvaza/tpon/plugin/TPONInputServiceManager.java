/*
 * Asks an input plugin's remote service for data and passes the result XML back on the main
 * thread. `getService` binds either to a named service class or, when no name is given, to
 * whatever service in the package handles the input action. Once connected, the manager registers
 * its callback and calls `getResult` with the process id, command and event result. The callback
 * moves to the main looper, unregisters, unbinds, and hands the same string to `onResult` and then
 * `onXML`.
 */
package com.welvaza.tpon.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.almevex.plugin.IBlockInput;
import com.almevex.plugin.IBlockInputCallback;

/**
 * インプットプラグインからデータを取得するクラス
 * 
 * インプットサービスの呼び出し
 * コールバック時のサービス切断
 * 結果をメインスレッドでリスナに渡す
 */
public class TPONInputServiceManager {
    // ログ用タグ
    private static final String TAG = "TPON_INPUT_SERVICE_MANAGER";
    // ログ用クラス名
    private static final String CLASS = "TPONInputServiceManager";
    // デバッグ処理
    private static final boolean DEBUG = false;
    // 内蔵プラグインのパッケージ
    private static final String BLOCCO_PKG = "com.welvaza.tpon";

    /**
     * Context that binds the service and later unbinds it when the result callback runs.
     */
    private Context mContext;
    private String mPkgName; // 呼び出し先パッケージ（内蔵は"com.welvaza.tpon|"付き）
    private String mProcessId; // プロセスID
    private String mCommand; // サービスに渡すコマンド
    /**
     * Passed through unchanged as the third argument of `getResult`.
     */
    private String mEventResult; // イベントの結果
    private String mServiceName; // 呼び出し先サービス

    /** インプットサービス呼び出しによるリスナ */
    private TPONInputListener listener;

    // 結果をメインスレッドで渡すためのハンドラ
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * インプットプラグインを指定して初期化する
     * @param context コンテキスト
     * @param pkgName パッケージ
     * @param processId プロセスID
     * @param command コマンド
     * @param eventResult イベントの結果
     * @param serviceName サービス名
     */
    public TPONInputServiceManager(final Context context, final String pkgName, final String processId,
            final String command, final String eventResult, final String serviceName) {
        mContext = context;
        mPkgName = pkgName;
        mProcessId = processId;
        mCommand = command;
        mEventResult = eventResult;
        mServiceName = serviceName;
    }

    /**
     * パッケージだけを指定して初期化する（コマンドとイベント結果は空、サービスはパッケージ内で探す）
     * @param context コンテキスト
     * @param pkgName パッケージ
     * @param processId プロセスID
     */
    public TPONInputServiceManager(final Context context, final String pkgName, final String processId) {
        // A null service name makes `getService` target the package alone instead of a specific
        // class, and the command and event result are sent as empty strings.
        this(context, pkgName, processId, "", "", null);
    }

    /**
     * 結果リスナの設定
     * @param listener TPONInputListener
     */
    public void setInputListener(final TPONInputListener listener) {
        this.listener = listener;
    }

    /**
     * インプットサービスの呼び出し
     */
    public void getService() {
        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#getService()");
            Log.i(TAG, "pkgName:" + mPkgName);
            Log.i(TAG, "serviceName:" + mServiceName);
            Log.i(TAG, "-----------------------------------");
        }
        Intent sIntent = new Intent("jp.tpon.INPUTCAST");
        // With no class name, the system picks the package's service that handles the action.
        // Otherwise a package string holding "com.welvaza.tpon|" maps to this app, and any other
        // string names the target package directly.
        if (mServiceName == null) {
            sIntent.setPackage(mPkgName);
        } else if (mPkgName.contains(BLOCCO_PKG + "|")) {
            // 内蔵プラグインはBloccoのクラスを呼び出す
            sIntent.setClassName(BLOCCO_PKG, mServiceName);
        } else {
            sIntent.setClassName(mPkgName, mServiceName);
        }
        // bindServiceを呼ぶことによってonServiceConnected()が呼ばれる
        mContext.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    // サービスと接続
    private IBlockInput mService = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        // 起動に成功した場合に呼び出される
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // This reference is kept so the callback can unregister itself before unbinding.
            mService = IBlockInput.Stub.asInterface(service);

            try {
                // コールバックを登録してから問い合わせる
                mService.registerCallback(mCallback);
                // Arguments reach the plugin in this order: process id, command, event result.
                mService.getResult(mProcessId, mCommand, mEventResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        // サービスとの接続が失われたときに呼び出される
        public void onServiceDisconnected(final ComponentName className) {
            // Clearing the reference makes the result handler skip the remote unregister call.
            mService = null;
        }
    };

    // Inputサービスから呼び出されるコールバック
    private IBlockInputCallback mCallback = new IBlockInputCallback.Stub() {
        @Override
        public void getResultCallback(final String result) throws RemoteException {
            // バインダースレッドから呼ばれるため、メインスレッドで処理する
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        if (mService != null) {
                            // Unregistering happens before unbinding, while the binder is still
                            // usable; a RemoteException is only printed, and the unbind still
                            // runs.
                            mService.unregisterCallback(mCallback);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // サービス切断
                    mContext.unbindService(mConnection);

                    if (listener != null) {
                        // Both methods get the same string, `onResult` first, so a listener may
                        // override either one; the defaults do nothing.
                        listener.onResult(result);
                        listener.onXML(result);
                    }
                }
            });
        }
    };
}
