/*
 * Sends one question to an event plugin's remote service and passes its answer back on the main
 * thread. `getService` binds to the plugin. Once connected, the manager registers its callback and
 * then calls `getResult` with the plan uid, the command, and whether the plugin is the package
 * that fired. When the callback arrives, the work moves to the main looper, `delService`
 * unregisters and unbinds, and then the listener gets the success flag and result. Because
 * `delService` clears `mConnection`, each instance serves a single query.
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

import com.almevex.plugin.IBloccoEvent;
import com.almevex.plugin.IBloccoEventCallback;

/**
 * イベントプラグインに問い合わせるクラス
 * 
 * イベントプラグインのサービスの呼び出し
 * コールバック結果をメインスレッドでリスナに渡す
 * サービスの切断
 */
public class TPONEventServiceManager {
    // ログ用タグ
    private static final String TAG = "TPON_EVENT_SERVICE_MANAGER";
    // ログ用クラス名
    private static final String CLASS = "TPONEventServiceManager";
    // デバッグ処理
    private static final boolean DEBUG = false;
    // 内蔵プラグインのパッケージ
    private static final String BLOCCO_PKG = "com.welvaza.tpon";

    /**
     * Context that binds and unbinds the service; it must stay valid until the result arrives.
     */
    private Context mContext;
    private String mFirePkg; // 発火したパッケージ
    private String mEventPkg; // 呼び出し先パッケージ
    private String mCommand; // サービスに渡すコマンド
    private String mUid; // プランID
    private String mServiceName; // 呼び出し先サービス

    /** イベントサービス呼び出しによるリスナ */
    private TPONEventListener listener;

    // 結果をメインスレッドで渡すためのハンドラ
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * イベントプラグインを指定して初期化する
     * @param context コンテキスト
     * @param firePkg 発火したパッケージ
     * @param eventPkg イベントのパッケージ（内蔵は"com.welvaza.tpon|"付き）
     * @param command イベントのコマンド
     * @param uid プランID
     * @param serviceName イベントのサービス名
     */
    public TPONEventServiceManager(final Context context, final String firePkg, final String eventPkg,
            final String command, final String uid, final String serviceName) {
        mContext = context;
        mFirePkg = firePkg;
        mEventPkg = eventPkg;
        mCommand = command;
        mUid = uid;
        mServiceName = serviceName;
    }

    /**
     * 結果リスナの設定
     * @param listener TPONEventListener
     */
    public void setTponEventListener(final TPONEventListener listener) {
        this.listener = listener;
    }

    /**
     * イベントサービスの呼び出し
     */
    public void getService() {
        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#getService()");
            Log.i(TAG, "eventPkg:" + mEventPkg);
            Log.i(TAG, "serviceName:" + mServiceName);
            Log.i(TAG, "-----------------------------------");
        }
        Intent sIntent = new Intent("com.almevex.event.SERVICE_CHECK");
        // A package string holding the marker "com.welvaza.tpon|" marks a built-in plugin, so the
        // component is taken from this app. For example, "com.welvaza.tpon|x" resolves to this
        // app's package and mServiceName, while any other string is used as the target package
        // itself.
        if (mEventPkg.contains(BLOCCO_PKG + "|")) {
            // 内蔵プラグインはBloccoのクラスを呼び出す
            sIntent.setClassName(BLOCCO_PKG, mServiceName);
        } else {
            sIntent.setClassName(mEventPkg, mServiceName);
        }
        // bindServiceを呼ぶことによってonServiceConnected()が呼ばれる
        mContext.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * コールバックの解除とサービスの切断（切断済みなら何もしない）
     */
    public void delService() {
        // A null connection marks this manager as already unbound, so a second call returns early
        // instead of unbinding twice; unbinding a connection that is no longer bound throws
        // IllegalArgumentException.
        if (mConnection == null) {
            return;
        }
        try {
            if (mService != null) {
                // Skipped when the service has already disconnected; a RemoteException is only
                // printed, so the unbind below still happens.
                mService.unregisterCallback(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContext.unbindService(mConnection);
        // Clearing it makes every later call to `delService` a no-op.
        mConnection = null;
    }

    // サービスと接続
    private IBloccoEvent mService = null;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        // 起動に成功した場合に呼び出される
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // Wraps the binder in the event interface, and this reference is what `delService`
            // uses to unregister.
            mService = IBloccoEvent.Stub.asInterface(service);

            try {
                // コールバックを登録してから問い合わせる
                mService.registerCallback(mCallback);
                // The third argument is true only when the event package string equals the firing
                // package exactly, including any "|" suffix.
                mService.getResult(mUid, mCommand, mEventPkg.equals(mFirePkg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        // サービスとの接続が失われたときに呼び出される
        public void onServiceDisconnected(final ComponentName className) {
            // Clearing the reference makes `delService` skip the remote unregister call.
            mService = null;
        }
    };

    // Eventサービスから呼び出されるコールバック
    private IBloccoEventCallback mCallback = new IBloccoEventCallback.Stub() {
        @Override
        public void getResultCallback(final boolean success, final String result) throws RemoteException {
            // バインダースレッドから呼ばれるため、メインスレッドで処理する
            mHandler.post(new Runnable() {
                public void run() {
                    // Unbinding before notifying releases the service even if the listener throws.
                    delService();
                    if (listener != null) {
                        listener.onResult(success, result);
                    }
                }
            });
        }
    };
}
