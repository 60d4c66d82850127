package com.almevex.plugin.process;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

/**
 * プロセスに処理を渡すクラス
 * 
 * プロセスにデータを渡すためのクラス
 * プロセスサービスの呼び出し
 * コールバック時のサービス停止
 */
public class BloccoProcessServiceManager {
    // ログ用タグ
    private static final String TAG = "BLOCCO_PROCESS_SERVICE_MANAGER";
    // ログ用クラス名
    private static final String CLASS = "BloccoProcessServiceManager";
    // デバッグ処理
    private static final boolean DEBUG = false;

    /**
     * プロセスサービスの呼び出しと引数のセット
     */
    public void getService() {
        sIntent = new Intent("jp.tpon.INPUTCAST");
        // setClassName makes the intent explicit, so the package and class pick the service, not
        // the action string.
        sIntent.setClassName(mPkgName, mProcessService); // 呼び出し先クラスを設定
        sIntent.putExtra("EVENT_RESULT", mResult);
        // The service is started as well as bound, so it keeps running after unbind until
        // stopService is called in the callback.
        mContext.startService(sIntent);
        // bindServiceを呼ぶことによってonServiceConnected()が呼ばれる
        mContext.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);

    }

    /** プロセスサービス呼び出しによるリスナ */
    private BloccoProcessServiceManagerListener listener;

    Intent sIntent;

	/**
	 * プロセス引数を指定して初期化する
	 * @param context コンテキスト
	 * @param pkgName パッケージ
	 * @param processService プロセス名
	 * @param param 引数のデータ
	 */
    public BloccoProcessServiceManager(final Context context, final String pkgName, final String processService, final String param) {
        // Each manager keeps its own context, package, command and service.
        mContext = context;
        mPkgName = pkgName;
        mCommand = param;
        mProcessService = processService;
    }

	/**
	 * 結果インターフェースリスナの設定
	 * @param listener BloccoProcessServiceManagerListener
	 */
    public void setProcessServiceManagerListener(final BloccoProcessServiceManagerListener listener) {
        this.listener = listener;
    }

     // サービスと接続
    private IBloccoProcessServiceManager mService = null;
    /**
     * The connection and callback are held in fields so that unbind and unregister can pass the
     * same objects that were registered.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        // 起動に成功した場合に呼び出される
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            mService = IBloccoProcessServiceManager.Stub.asInterface(service);

            // コールバックの登録
            try {
                // The callback is registered before getResult so the reply has a receiver. On
                // failure the service is stopped and the listener hears "<false></false>".
                mService.registerCallback(mCallback); // コールバックを登録
                mService.getResult(mCommand);
            } catch (Exception e) {
                e.printStackTrace();
                mContext.stopService(sIntent);
                mContext.unbindService(mConnection);
                if (listener != null) listener.onResult("<false></false>");
            }

        }

        @Override
        // サービスとの接続が失われたときに呼び出される
        public void onServiceDisconnected(final ComponentName className) {
            // mService stays null until the system reconnects the binding.
            mService = null;
        }
    };

    // Eventサービスから呼び出されるコールバック
    private IBloccoProcessServiceManagerCallback mCallback = new IBloccoProcessServiceManagerCallback.Stub() {
        @Override
        public void getResultCallback(final String result) throws RemoteException {
            try {
                // Unregister happens first, while mService is still bound; after unbind the remote
                // binder may already be gone.
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // サービス停止
            mContext.stopService(sIntent);
            mContext.unbindService(mConnection);

            // The listener runs last, after the service is stopped, on the main thread (across
            // processes this callback arrives on a binder thread).
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        }
    };

    private Context mContext = null;
    private String mPkgName = ""; // 呼び出し先パッケージ
    private String mCommand = ""; // サービスに渡すコマンド
    private String mResult = "";	// 結果
    private String mProcessService = ""; // 呼び出し先サービス
}
