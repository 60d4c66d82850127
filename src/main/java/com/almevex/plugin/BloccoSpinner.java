/*
 * Fills an Android Spinner with input sources fetched from a bound TPON service, and forwards the
 * user's choice to a BloccoServiceListener. getInput binds the service. Once connected,
 * mConnection registers mCallback and asks for inputs of the requested type. getInputCallback
 * copies the returned parallel lists, detaches from the service and posts setSpinner to the main
 * thread. setSpinner puts a free-input entry first, then one "name>method" entry per source;
 * picking an entry either opens a text dialog or reports the source's ids, sometimes also opening
 * its settings screen. The selection fields and all source lists except mFormatType are static, so
 * every instance shares them.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvaza.tpon.ITPONService;
import com.welvaza.tpon.ITPONServiceCallback;

import java.util.ArrayList;
import java.util.List;

public final class BloccoSpinner {
	
	private Activity mActivity;
	private Context mContext;
	
    /** Debug */
    private static final boolean DEBUG = true;
    
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; getInputCallback uses
     * it to unregister mCallback.
     */
    private 	ITPONService	mService = null;

    private static Spinner inputSpinner;
    /**
     * Selection state written by the spinner listener and read by the dialog's OK handler; it
     * stays "" until the first selection.
     */
    private static String pid = "";
    private static String processId = "";
    private static String invokeType = "";
    private static String pkgname = "";
    
    
    /**
     * Each input type is a distinct bit, so several can be ORed into one value, for example RSS |
     * MAIL gives 0x21; getInput passes the value to the service unchanged.
     */
    public static final int INPUT_TYPE_RSS 		=0x01;
    public static final int INPUT_TYPE_LOCATION	=0x02;
    public static final int INPUT_TYPE_STOCK 	=0x04;
    public static final int INPUT_TYPE_STATION 	=0x08;
    public static final int INPUT_TYPE_WHEATHER =0x10;
    public static final int INPUT_TYPE_MAIL		=0x20;
    public static final int INPUT_TYPE_STATUS 	=0x40;
    public static final int INPUT_TYPE_TWITTER 	=0x80;
    
 // BLOCCO invokeType flag
    public static final int INVOKE_TYPE_BYMYSELF 		 	=0x00;
	/**
	 * The listener compares invokeType as a string: "1" reports the source at once, and "2"
	 * reports it and then opens the plugin's settings screen. The free-input entry stores
	 * String.valueOf(INVOKE_TYPE_BYMYSELF), which is "0".
	 */
	public static final int INVOKE_TYPE_PLUGIN 		 		=0x01;
	public static final int INVOKE_TYPE_PLUGIN_SETTING 		=0x02;

    
    private static final String TAG = "BLOCCO_OUTPUT_MANAGER";
    
    /**
     * Holds the requested type bits from getInput until onServiceConnected sends them to the
     * service.
     */
    private int		mType;
       
    /**
     * Parallel lists filled by getInputCallback, where index i of each list describes the same
     * source. Spinner position i+1 maps to index i because position 0 is the free-input entry.
     */
    private static List<String> mPid;
    private static List<String> mProcessId;
    private static List<String> mName;
    private static List<String> mMethod;
    private static List<String> mInvoke;
    private static List<String> mSetting;
    private List<String> mFormatType;
    private static ArrayAdapter<String> adapter;
    /**
     * Serves as the view id looked up in setSpinner, the id passed to registerCallback and
     * getInput, and the request code for the settings activity.
     */
    private int mSpinnerId;
    private String mValue;
    
    /**
     * Must be set through setServiceListener before the user picks an entry, since the dialog and
     * the spinner listener both call it without a null check.
     */
    private BloccoServiceListener serviceListener;

    
    private static final String CLASS = "BloccoOutputManager";

    /**
     * The Activity is used for binding, finding the view, building the dialog and starting the
     * settings screen; the Context only builds the adapter.
     */
    public  BloccoSpinner(Activity activity ,Context context){
    	  mActivity = activity;
    	  mContext = context;
    }
    
    
    /**
     * input
     * @param spinnerId
     * @param type
     */
    public void getInput(int spinnerId, int type)
    {
    	Log.i(TAG,"***********************************");
    	Log.i(TAG,"BloccoManager#getPipe()");
    	Log.i(TAG,"-----------------------------------");
        // Stored before binding because the connection callback reads it later, when it makes the
        // request.
        mType = type;
        
        // 定数
        String serviceName = "com.welvaza.tpon" + ".TPONService";
        
        // サービスに接続
        Intent sIntent = new Intent("jp.tpon.PIPE");
        // Splits off the class's package, so "com.welvaza.tpon.TPONService" gives "com.welvaza.tpon"
        // and the intent names that service explicitly.
        int idx = serviceName.lastIndexOf('.');
        String pkg = serviceName.substring(0, idx);
        sIntent.setClassName(pkg, serviceName);
        
        // サービス接続
        mActivity.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
       
        mSpinnerId = spinnerId;
   
    }
    
	/**
	 * "-1" marks a title as unset, and showDialogBox and setSpinner then fall back to their
	 * built-in texts.
	 */
	public static String dTitle="-1";
	public static String sTitle="-1";
	
	/**
	 * t1 titles the free-input dialog and t2 labels the first spinner entry. t2 must be set before
	 * setSpinner runs to take effect, and both are static, so they apply to every instance.
	 */
	public void setMyselfTitle(String t1,String t2)
	{
		dTitle = t1;
		sTitle = t2;
	}
	
    protected void	showDialogBox()
    {    
    
    	AlertDialog.Builder dialog;
    	dialog = new AlertDialog.Builder(mActivity);
    
		// ダイアログのタイトル
    	if(!dTitle.equals("-1"))
    	{
			dialog.setTitle( dTitle );    		
    	}
    	else
    	{
    		dialog.setTitle("任意の値を入力してください。");
    	}
		// ダイアログに入れるViewを作成。Viewをそのまま利用可
			
		final EditText editInput;
		editInput = new EditText(mActivity);
			
		dialog.setView(editInput);
		// 「OK」ボタンの設定
		dialog.setPositiveButton( "確認", new DialogInterface.OnClickListener()
		{
			// クリックしたときに呼ばれるメソッド
			@Override
			public void onClick( DialogInterface dialog, int which)
			{    			
				// The text is read only when the button is pressed. pid and processId were already
				// set to "-1" by the listener before the dialog opened, and formatType "0" is sent
				// for free input.
				mValue = editInput.getText().toString();
			   	String formatType = "0";
			   	serviceListener.onPipe(pid,processId,formatType,invokeType, mValue);  		
			}
		});
			
		// ダイアログ表示
		dialog.show();
    	
    }
    /**
     * Serviceに接続
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service)
        {        	
        	Log.i(TAG,"***********************************");
        	Log.i(TAG,"BloccoOutputManager#mConnection#onServiceConnected");
        	Log.i(TAG,"-----------------------------------");
            mService = ITPONService.Stub.asInterface(service);
            // The callback is registered before getInput is requested, so mCallback is in place
            // when the service answers.
            try
            {       
                // コールバック登録
                mService.registerCallback(mCallback, mSpinnerId);
                // パイプ取得 (pluginType 3: process plugins are left out of this input list)
                mService.getInput(mType, BloccoBaseManager.PLUGIN_TYPE_PROCESS, mSpinnerId);
               
            }
            catch (Exception e)
            {
            	// A failure while registering or requesting is only logged, and in that case the
            	// spinner is never filled.
            	Log.i(TAG,"Error1"+e);
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            
            mService = null;
        }
    };
    
    /**
     *  getPicpeInputの情報を返すこと
     */
    private ITPONServiceCallback mCallback = new ITPONServiceCallback.Stub()
    {
        @Override
        public  void getInputCallback(List<String> appType, List<String> pid, List<String> name, 
        		List<String> formatType,List<String> method, List<String> processId, 
        		List<String> invoke, List<String> setting,List<String> activity)
        		throws RemoteException
        {
        	Log.i(TAG,"***********************************");
        	Log.i(TAG,"BloccoManager#mCallback#getInputCallback");
        	Log.i(TAG,"-----------------------------------");
        	
        	// データを保存
        	mPid = new ArrayList<String>();
        	// The lists are recreated on each callback, so results from an earlier request are
        	// replaced rather than merged.
        	mProcessId = new ArrayList<String>();
        	mName = new ArrayList<String>();
        	mMethod = new ArrayList<String>();
        	mInvoke = new ArrayList<String>();
        	mSetting = new ArrayList<String>();
        	mFormatType = new ArrayList<String>();

        	Log.i(TAG," ");
        	Log.i(TAG,"pid.size():"+pid.size());  
        	Log.i(TAG,"name.size():"+name.size());  
        	Log.i(TAG,"method.size():"+method.size());  
        	Log.i(TAG,"processId.size():"+processId.size());  
        	Log.i(TAG,"setting.size():"+setting.size());  
        	Log.i(TAG,"formatType.size():"+formatType.size());  
        	Log.i(TAG,"invoke.size():"+invoke.size());  
        	Log.i(TAG," ");
        	
        	// The loop is bounded by pid.size(), and each other list is read at the same index, so
        	// each list must be at least as long as pid or get throws IndexOutOfBoundsException.
        	// appType and activity are not stored.
        	for(int i=0;i<pid.size();i++){
        		Log.i(TAG," ");
        		Log.i(TAG,"i="+i);
               	Log.i(TAG,"pid="+ pid.get(i));
               	Log.i(TAG,"name="+ name.get(i));
               	Log.i(TAG,"method="+ method.get(i));  
               	Log.i(TAG,"processId="+ processId.get(i));  
               	Log.i(TAG,"setting="+ setting.get(i));  
               	Log.i(TAG,"formatType="+ formatType.get(i));  
               	Log.i(TAG,"invoke="+ invoke.get(i));  
        		Log.i(TAG," ");
            	
                mPid.add(i, pid.get(i));
                mProcessId.add(i, processId.get(i));
                mName.add(i, name.get(i));
                mMethod.add(i, method.get(i));
                mInvoke.add(i, invoke.get(i));
                mSetting.add(i, setting.get(i));
                mFormatType.add(i, formatType.get(i));
            }
            
            // Unregistering and unbinding after the single reply means each getInput call gets one
            // answer and then releases the service.
            try
            {
                // コールバック解除
                mService.unregisterCallback(mCallback);
            }
            catch (Exception e)
            {
            	Log.i(TAG,"Error2"+e);
            }
            mActivity.unbindService(mConnection);
            
            // Spinner設定 (on the main thread; across processes this callback arrives on a binder thread)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    setSpinner();
                }
            });

        }
    };
    
    
    public void setSpinner(){
    	
    	Log.i(TAG,"***********************************");
    	Log.i(TAG,"BloccoManager#setSpinner");
    	Log.i(TAG,"-----------------------------------");
    	
    	Log.i(TAG,"mName.size():"+mName.size());
    	
        // The spinner must exist in mActivity's current layout under mSpinnerId.
        inputSpinner = (Spinner)mActivity.findViewById(mSpinnerId);
              
        // A fresh adapter is built on every call, so entries from an earlier call do not remain.
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if(!sTitle.equals("-1"))
		{
			adapter.add(sTitle);
		}
		else
		{
			adapter.add("任意入力");
		}
        
        // Each source is shown as name, ">", method; for example name "N" with method "M" appears
        // as "N>M" at position 1 when it is the first source.
        for(int i=0;i<mName.size();i++){
        	Log.i(TAG,"mName.get("+i+"):"+mName.get(i));
        	Log.i(TAG,"mMethod.get("+i+"):"+mMethod.get(i));
            adapter.add(mName.get(i)+">"+mMethod.get(i));
        	Log.i(TAG," ");
        	Log.i(TAG," ");
        }
        inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG,"***********************************");
            	Log.i(TAG,"BloccoManager#setSpinner#onItemSelected");
            	Log.i(TAG,"-----------------------------------");
            	
            	// The first entry is free input, so there is no list index to read. The ids become
            	// "-1", and the value is supplied later by the dialog.
            	if(position==0)
            	{
            		// 任意の値入力の場合
            		pid = "-1";
            		processId = "-1";
            		invokeType = String.valueOf(INVOKE_TYPE_BYMYSELF);
            		
            		showDialogBox();
            	}
            	else
            	{                
            	
            		Log.i(TAG,"mName.size():"+mName.size());
            	
            		Log.i(TAG,"position="+position);
            		Log.i(TAG,"mPid="+mPid.get(position-1));
            		Log.i(TAG,"mProcessId="+mProcessId.get(position-1));
            		Log.i(TAG,"mInvoke="+mInvoke.get(position-1));
            		Log.i(TAG,"mSetting="+mSetting.get(position-1));
            	
                	pid = mPid.get(position-1); // 0番目は任意入力の項目なので-1する
                	processId = mProcessId.get(position-1);
                	invokeType = mInvoke.get(position-1);
                	pkgname = mSetting.get(position-1);
                	String formatType = mFormatType.get(position-1);
            	
                	// Any other invoke value matches neither branch, so the selection only updates
                	// the static fields and nothing is reported.
                	if(invokeType.equals("1")){
                		Log.i(TAG,"normal");
                		// 通常の値の場合
                		serviceListener.onPipe(pid,processId,formatType,invokeType,"");
                	}else if(invokeType.equals("2")){
                		Log.i(TAG,"plugin");                	
                		// pluginの場合
                		// 先に、値を更新
                		serviceListener.onPipe(pid,processId,formatType,invokeType,"");
                		// その後、設定画面を呼び出す
                    	Intent intent = new Intent("jp.tpon.SETTING");
                    	// setPackage limits the "jp.tpon.SETTING" intent to the plugin package
                    	// named in its setting entry. The result returns to the activity's
                    	// onActivityResult with mSpinnerId as the request code.
                    	intent.setPackage(pkgname);
                    	// リクエストコードとして、mSpinnerIdを設定。
                        mActivity.startActivityForResult(intent,mSpinnerId);
                	}
                }	
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // The listener is attached before the adapter, so it is already in place for the first
        // selection the spinner makes.
        inputSpinner.setAdapter(adapter);

    }
    
    public void setServiceListener(BloccoServiceListener _serviceListener) {
    	serviceListener = _serviceListener;
    }
}
