/*
 * Base binder stub for calls from the host: getResult() forwards to the static
 * BloccoEventManager.listener, and callback registration uses the same static list that
 * BloccoEventManager.result() notifies, so callbacks registered here are notified just like those
 * registered through serviceEvent() binders.
 */
package com.almevex.plugin;

import android.os.RemoteException;
import android.util.Log;

/**
 * TPONサービスから呼ばれるイベントスタブ。
 * 呼び出しは{@link BloccoEventManager}のリスナーへ渡され、
 * コールバックの登録は{@link BloccoEventManager#mCallbacks}で管理されます。
 */
abstract class TponEventStub extends IBloccoEvent.Stub {

	private final static String TAG = "BLOCCO_EVENT_MANAGER";
	private final static String CLASS = "BloccoEventManager";

	public void getResult(String uid, String command, boolean myself) throws RemoteException {
		// These logs are written every time, unlike the manager's DEBUG-gated logs.
		Log.i( TAG , "***********************************" );
		Log.i( TAG , CLASS+"#getResult(String command): call from TPONService" );
		Log.i( TAG , "-----------------------------------" );
		Log.i( TAG, "command:" + command );
		Log.i( TAG , " ");
		Log.i( TAG , "-----------------------------------" );
		Log.i( TAG , " ");
		Log.i( TAG , " ");
		
		// Uses the static BloccoEventManager.listener. That field must be assigned before the host
		// calls in.
		BloccoEventManager.listener.onCall(uid, command, myself);
	}
	
    @Override
	public void registerCallback(IBloccoEventCallback cb) throws RemoteException
    {
    	Log.i( TAG , CLASS + "#registerCallback(IBloccoEventCallback cb)" );
        // Null callbacks are ignored, as in the binders returned by serviceEvent().
        if(cb != null) BloccoEventManager.mCallbacks.register(cb);
    }

	@Override
    public void unregisterCallback(IBloccoEventCallback cb) throws RemoteException
    {
    	Log.i( TAG , CLASS + "#unregisterCallback(IBloccoEventCallback cb)" );
        if(cb != null) BloccoEventManager.mCallbacks.unregister(cb);
    }
}
