/*
 * Lets an event plugin app register itself with a host app, show its save and cancel screen, and
 * return results to the host. The setters fill plugin metadata that install() broadcasts to the
 * host package. setCommand() collects key/value pairs that save() wraps into an event XML string
 * and returns through the activity result, unless the launch intent set SDK mode, in which case
 * the XML is only shown in a Toast. buildUi() reads that mode from the launch intent, so it must
 * run before save() or cancel() for the mode to apply. serviceEvent() builds the service binder,
 * whose callbacks land in the static list that result() notifies, and parseCommand() turns event
 * XML back into a flat tag-to-value table.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almevex.plugin.format.FormatManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * {@link BloccoEventManager}クラスは、Blocckoプラグインのイベントプラグイン利用に関する
 * メソッドを提供します。
 * イベントプラグインを開発するためのインターフェースなので、イベントプラグインプロジェクト
 * で利用します。従って、イベントプラグインアプリにこのライブラリをimportして、
 * {@link BloccoEventManager}クラスのメソッドを利用する事でBlocco用のイベントプラグインを
 * 開発する事ができます。
 * EventPluginの二つのモード：
 * - SDKモード：保存/キャンセル時に内容をToastで表示し、結果は呼び出し元へ返しません。
 * - 非SDKモード：「save」ボタンを押した時、このプラグインの結果値を呼び出し元へ返します。
 *
 * <pre>
 * mBloccoEventManager = new BloccoEventManager(context);
 *
 * mBloccoEventManager.setService("service name");     //サービスを登録
 * mBloccoEventManager.setActivity("activity name");   //アクティビティ名を登録
 * mBloccoEventManager.setIntro("intro");              //イベントプラグイン説明を登録
 * mBloccoEventManager.install();
 * </pre>
 */

public final class BloccoEventManager
{
	// header 
	private static final boolean VISIBLE_HEADER  = true;

	/** 
	 * 0、フォーマットタイプがない時使います。
	 * また、戻り値が一つしかない場合、例えば、ユーザー名。
	 */
	public static final int FORMAT_TYPE_NONE        	= 0;
	
	/** 
	 * 1、フォーマットタイプが「{@link RssItem}」の時使います。
	 */
	public static final int FORMAT_TYPE_RSS              	= 0x1;
	
	/** 
	 * 2、フォーマットタイプが「ロケーション」の時使います。
	 */
	public static final int FORMAT_TYPE_LOCATION         	= 0x2;
	
	/** 
	 * 4、フォーマットタイプが「在庫」の時使います。
	 */
	public static final int FORMAT_TYPE_STOCK            	= 0x4;
	
	/** 
	 * 8、フォーマットタイプが「駅」の時使います。
	 */
	public static final int FORMAT_TYPE_STATION           	= 0x8;
	
	/** 
	 * 16、フォーマットタイプが「天気」の時使います。
	 */
	public static final int FORMAT_TYPE_WEATHER        	  	= 0x10;
	
	/** 
	 * 32、フォーマットタイプが「メール」の時使います。
	 */
	public static final int FORMAT_TYPE_MAIL            	= 0x20;
	
	/** 
	 * 64、フォーマットタイプが「ステータス」の時使います。
	 */
	public static final int FORMAT_TYPE_STATUS            	= 0x40;
	
	/** 
	 * 128、フォーマットタイプが「時間」に関する場合に使います。
	 */
	public static final int FORMAT_TYPE_SCHEDULE         	= 0x80;
	
	/** 
	 * 1024、フォーマットタイプが「コンタクト」に関する場合に使います。
	 */
	public static final int FORMAT_TYPE_CONTACT           	= 0x400;

	/** 
	 * 2048、フォーマットタイプが「ウェブブックマーク」に関する場合に使います。
	 */
	public static final int FORMAT_TYPE_WEB               	= 0x800;
	
	/** 
	 * 8192、フォーマットタイプがテキストの時使います。また、テキスト型の戻り値が一つしかない場合、例えば、ユーザー名。
	 */
	public static final int FORMAT_TYPE_TEXT                = 0x2000;
	
	/** 
	 * 16384、フォーマットタイプがURL用。
	 */
	public static final int FORMAT_TYPE_URL                 = 0x4000;
	
	/** 
	 * 32768、フォーマットタイプが時間の時使います。また、時間型の戻り値が一つしかない場合、例えば、現在の時間の場合。
	 */
	public static final int FORMAT_TYPE_TIME                = 0x8000;
	
	/** 
	 * 65536、フォーマットタイプが人に関連した物の時使います。
	 */
	public static final int FORMAT_TYPE_PERSON              = 0x10000;

	/** 
	 * 131072、フォーマットタイプがTELの時使います。
	 */
	public static final int FORMAT_TYPE_TEL                 = 0x20000;

	/** 
	 * 262144、フォーマットタイプが東西南北の方角の時使います。
	 */
	public static final int FORMAT_TYPE_GEO                 = 0x40000;

	/** 
	 * 524288、フォーマットタイプが日付の時使います。
	 */
	public static final int FORMAT_TYPE_DATE                = 0x80000;

	/** 
	 * 1048576、フォーマットタイプが日時の時使います。
	 */
	public static final int FORMAT_TYPE_DATETIME            = 0x100000;
	
	/** 
	 * 2097152、フォーマットタイプがイメージの時使います。
	 */
	public static final int FORMAT_TYPE_IMAGE               = 0x200000;

	
	private final static String TAG 			= "BLOCCO_EVENT_MANAGER";
	private final static String CLASS 			= "BloccoEventManager";
	/**
	 * Gates the entry banners and value dumps in the methods; several logs in buildUi(),
	 * install(), sendEventcast() and the parsers are written whatever this is set to.
	 */
	private final static boolean DEBUG 			= true;
	
	/**
	 * Static, so whichever instance was constructed last supplies the context that every instance
	 * uses for Toasts, resources and broadcasts.
	 */
	private static Context mContext ;
	/**
	 * Per-instance mode flag that starts false and is set only by buildUi() from the launch
	 * intent; it decides whether save() and cancel() hand a result back or only show a Toast.
	 */
	private Boolean SDK									= false;
	private Boolean TUTORIAL							= false;
	/**
	 * The plugin metadata is static and the constructor resets all of it except the URL and
	 * developer ID, so create the manager first and call the setters afterwards, or their values
	 * are wiped.
	 */
	private static String pluginPackage;
	private static String pluginName;
	private static String pluginActivity;
	private static String pluginIntro;
	private static String pluginService;
	private static String pluginUrl;
	private static String developerId;
	/**
	 * Sent to the host unchanged as the OUTPUT_FORMAT extra; it is FORMAT_TYPE_NONE (0) until
	 * setOutputFormatType() runs.
	 */
	private static int pluginOutputFormat;
	
	/**
	 * Last success flag given to result(); it is sent to each callback together with
	 * resultCommand.
	 */
	private boolean mResult	= true;
	/**
	 * Formatted output from setResultObject() or setResultObjectList(); stays empty until one of
	 * them runs, and result() sends whatever it holds at that moment.
	 */
	private String resultCommand = "";
	/**
	 * Receives the save and cancel button clicks wired up in buildUi().
	 */
	private BloccoEventManagerListener managerListener;

	// TPONサービスからの呼び出しを受けるリスナー
	static BloccoEventListener listener;

	/**
	 * Keys become tag names in save()'s XML; putting the same key again overwrites its value, and
	 * HashMap keeps no order, so the tags may come out in any order.
	 */
	private HashMap<String, String> mHashCommand;

	/**
	 * Reset to empty by the constructor; sendEventcast() fills it from the context's Java package
	 * when it is still empty and keeps that value for later calls.
	 */
	private static String mLocalPkg = "";
	
	/**
	 * Shared by every binder from serviceEvent() and by TponEventStub, so result() on any manager
	 * reaches callbacks registered through any of them; RemoteCallbackList drops entries whose
	 * process has died.
	 */
	static RemoteCallbackList<IBloccoEventCallback> mCallbacks = new RemoteCallbackList<IBloccoEventCallback>();

	/**
	 * {@link BloccoEventManager}の新しいインスタンスを初期化します。
	 */
	public BloccoEventManager( Context context )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#BloccoEventManager()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// Replaces the static context for all instances.
		mContext = context ;

		pluginPackage			= "";
		pluginService			= "";
		pluginActivity			= "";
		pluginName				= "";
		pluginIntro				= "";
		pluginOutputFormat		= FORMAT_TYPE_NONE;
		// Each new instance starts with an empty command map.
		mHashCommand			= new HashMap<String, String>();
		mLocalPkg				= "";
	}
	
	
	/**
	 * ACTIONデータをHashMapデータとしてインスタンスに保存します。
	 * @param cmd ＜key＞値
	 * @param value
	 * <pre>
	 * {@code
	 * 例：
	 * setCommand( "WEATHER","晴れ" );
	 * ↓
	 * <event><WEATHER>晴れ</WEATHER></event>
	 * }
	 * </pre>
	 */
	public void setCommand( String cmd, String value ){
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setCommand()" );
			Log.i( TAG , "-----------------------------------" );
			Log.i( TAG , "cmd : "+cmd );
			Log.i( TAG , "value : "+value );
		}
		
		// The value is written between the tags verbatim by save(); a null value would appear as
		// the text null.
		mHashCommand.put(cmd, value);
	}

	/**
	 * イベント変更通知で送るローカルパッケージ名を登録します。
	 * @param localPkg
	 */
	public void setLocalPkg( final String localPkg )
	{
		if( DEBUG ){
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setLocalPkg()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		mLocalPkg = localPkg;
	}

	/**
	 * イベントプラグインのアクティビティ名を登録します。
	 * @param activity イベントプラグインのアクティビティ名
	 */
	public void setActivity( String activity )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setActivity()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		pluginActivity = activity;

	}
	
	/**
	 * このプラグインのサービスのURLを登録します。
	 * @param url あなたのサービスのルートアドレス
	 */
	public void setUrl( String url )
	{
	    if( DEBUG )
        {
            Log.i( TAG , "***********************************" );
            Log.i( TAG , CLASS + "#setUrl()" );
            Log.i( TAG , "-----------------------------------" );
        }

		pluginUrl = url;
	}
	
    /**
     * このプラグインの開発者IDを登録します。
     * @param devid 開発者ID
     */
	public void setDevid( String devid )
	{
        if( DEBUG )
        {
            Log.i( TAG , "***********************************" );
            Log.i( TAG , CLASS + "#setDevid()" );
            Log.i( TAG , "-----------------------------------" );
        }

		developerId = devid;
	}
	
	/**
	 * イベントプラグインのサービス名を登録します。
	 * @param service イベントプラグインが利用するサービス名
	 */
	public void setService( String service )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setService()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		pluginService = service;
	}
	
	/**
	 * イベントプラグインの説明テキストを登録します。
	 * イベントプラグインが何をするかを、要約して書きます。
	 * @param intro 説明テキスト
	 */
	public void setIntro( String intro )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setIntro()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		pluginIntro = intro;
	}
	/** 
	 * 出力フォーマットを設定します。
	 * 詳細はFORMAT_TYPE_から始まる定数を参照してください。
	 * @param type 出力フォーマットタイプ
	 */
	public void setOutputFormatType( int type )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setOutputFormatType()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		pluginOutputFormat = type;
		
	}

	/**
	 * セーブボタンを押した時（＝{@link BloccoEventManagerListener#onSave()}）に
	 * 呼び出されます。保存処理を自動的に行います。 
	 * @param activity イベントプラグインアクティビティのインスタンス。通常自分自身。
	 */
	public void save( Activity activity )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#save()" );
			Log.i( TAG , "-----------------------------------" );
		}

		// 保存ボタンが押された時の処理
		StringBuilder eventCommand = new StringBuilder( 128 );

		// With commands WEATHER=晴れ and CITY=Tokyo this builds
		// <event><WEATHER>晴れ</WEATHER><CITY>Tokyo</CITY></event>, the two elements in HashMap
		// order; an empty map gives <event></event>.
		eventCommand.append("<event>");
		
		Set<String> keySet = mHashCommand.keySet();
		
		Iterator<String> keyIte = keySet.iterator();
		
		while(keyIte.hasNext()){
			String key = keyIte.next();
			String value = mHashCommand.get(key);
			
			eventCommand.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
		}
		
		eventCommand.append("</event>");
		
		if(DEBUG) Log.i( TAG, "COMMAND:" + eventCommand );

		// SDKモードではToastで表示
		if( SDK )
		{
			// In SDK mode the XML is only displayed; the intent built below is never handed back
			// to the caller.
			String toastMsg = "[ Blocco SDK ]\n\n";
			toastMsg += "ACTION: Save\n";
			toastMsg += "COMMAND:" + eventCommand.toString() + "\n";
			Toast.makeText( mContext, toastMsg, Toast.LENGTH_LONG).show();
		}
		
		Intent oIntent = new Intent();

		// TPON(SDK= false)へコールバックデータを渡す
		oIntent.putExtra( "COMMAND", eventCommand.toString() );

		// Only outside SDK mode does the launching activity receive RESULT_OK with the XML in the
		// COMMAND extra.
		if( !SDK )
		{
			activity.setResult(Activity.RESULT_OK, oIntent);
		}
		
		// Runs in both modes, so the screen closes even when no result was set.
		activity.finish(); // 画面を閉じます。
		
		
	}

	/**
	 * キャンセルを押した時（＝{@link BloccoEventManagerListener#onCancel()}）に呼び出されます。
	 * キャンセル処理を自動的に行います。 
	 * @param activity イベントプラグインのアクティビティのインスタンス。通常自分自身。
	 */
	public void cancel( Activity activity )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#cancel()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// キャンセルボタンが押された時の処理
		// SDKモードではToastで表示
		if( SDK )
		{
			String toastMsg = "[ Blocco SDK ]\n\n";
			toastMsg += "ACTION: Cancel\n";
			Toast.makeText( mContext, toastMsg, Toast.LENGTH_LONG ).show();
		}
		Intent cIntent = new Intent();
		
		// Outside SDK mode the caller gets RESULT_CANCELED with an empty intent; in SDK mode no
		// result is set at all.
		if(!SDK) activity.setResult(Activity.RESULT_CANCELED,cIntent);
		activity.finish(); // 画面を閉じます。

	}

	/**
	 * イベントプラグインのステータスウィンドウUIを構築します。
	 * 通常、このステータスUIのヘッダー、save/cancelと描画します。
	 * @param activity イベントプラグインのアクティビティ。通常自分自身。
	 * @param context イベントプラグインのアプリコンテキスト。アクティビティインスタンスが渡されるのが一般的か。  
	 */
	public void buildUi( Activity activity, Context context ){
		
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#buildUi()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		Intent intent = activity.getIntent();
		
		// A missing extra counts as false; these per-instance values are what save() and cancel()
		// check later.
		SDK = intent.getBooleanExtra("SDK", false);
		TUTORIAL = intent.getBooleanExtra("TUTORIAL", false);
		String appName = intent.getStringExtra("APPNAME");

		// Without an APPNAME extra the header title falls back to the app_name string resource of
		// the static context's package.
		if( appName==null )
		{
			Resources appR = mContext.getResources();
			appName = "" + appR.getText(appR.getIdentifier("app_name","string",mContext.getPackageName()));
		}

		// ヘッダ表示
		Window win = activity.getWindow();
		// 画面サイズ取得
		DisplayMetrics metrics = new DisplayMetrics();
		// Full display size in pixels; the button heights and top margin below are chosen from its
		// height.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		Log.i( TAG , "height=" + height );
		Log.i( TAG , "width=" + width );
		
		// 最上部領域－ヘッダ設定
		BloccoBaseManager.BloccoHeader( context ,win, BloccoBaseManager.PLUGIN_APP_TYPE_EVENT, appName, width, 40 );
		
		LinearLayout mLayout = new LinearLayout( context );
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin pushes the button row toward the bottom: on a 1280-pixel-high display it
		// is 1120, leaving room for the 140-pixel buttons, while below 800 pixels the margin is
		// height-120 to match the 120-pixel buttons.
		if( height >= 800){
			layoutParams.setMargins(1,height-160,0,0);
		}else{
			layoutParams.setMargins(1,height-120,0,0);
		}
		
		/**
		 * 保存ボタン生成
		 */
		Button saveButton = new Button(context);
		saveButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		if( height >= 800){
			saveButton.setHeight(140);
		}else{
			saveButton.setHeight(120);
		}
		saveButton.setBackgroundColor(Color.argb(255,51, 51, 51));
		// Each button takes half the width, for example 360 of 720 pixels, so the two fill one row
		// side by side.
		saveButton.setWidth(width/2);
		saveButton.setTextSize(10.0F);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setLayoutParams(layoutParams);
		saveButton.setText("SAVE");
		Drawable saveDraw = context.getResources().getDrawable(android.R.drawable.ic_menu_save);
		saveButton.setCompoundDrawablesWithIntrinsicBounds(null, saveDraw, null, null);
		
		/**
		 * キャンセルボタン生成
		 */
		Button cancelButton = new Button(context);
		if( height >= 800){
			cancelButton.setHeight(140);
		}else{
			cancelButton.setHeight(120);
		}
		cancelButton.setTextSize(10.0F);
		cancelButton.setWidth(width/2);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// This is the same LayoutParams object as the save button's, so both buttons share the
		// same top margin.
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setBackgroundColor(Color.argb(255,51, 51, 51));
		cancelButton.setText("CANCEL");
		Drawable cancelDraw = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, cancelDraw, null, null);
		
		mLayout.addView(saveButton);
		mLayout.addView(cancelButton);
		// addContentView adds the button row on top of the activity's existing content instead of
		// replacing it.
		win.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		// 保存ボタンのリスナーを登録
		saveButton.setOnClickListener(new View.OnClickListener(){
			/*
			 * (非 Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				// managerListener is read when the button is clicked, so it may be set after
				// buildUi() as long as it is set before the first click.
				managerListener.onSave();
			}
			
		});
		
		// キャンセルボタンのリスナーを登録
		cancelButton.setOnClickListener(new View.OnClickListener(){
			/*
			 * (非 Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				managerListener.onCancel();
			}
		});
	}

    /**
     * Commandを解析します。「&」の置き換えは行いません。
     * @param xml 解析対象のxml文字列
     * @return タグと値のペア
     */
    public static Hashtable<String, String> pasrseCommand( String xml )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#pasrseCommand()" );
			Log.i( TAG , "-----------------------------------" );
			Log.i( TAG, "xml:" + xml );
		}
		
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try
		{
			// A null xml throws NullPointerException here, outside the try blocks, so callers must
			// pass a string.
			xmlPullParser.setInput( new StringReader( xml ) );
		}
		catch ( XmlPullParserException xmle)
		{
			xmle.printStackTrace();
		}

		// Stays null until an <event> start tag is seen, so input without one yields null.
		Hashtable<String, String> hasharray = null;

		String tmpValue = "";

		Log.i( TAG , "Start Parse Command" );
		try
		{
			int eventType = xmlPullParser.getEventType();
		
			while ( eventType != XmlPullParser.END_DOCUMENT )
			{
				if (eventType == XmlPullParser.START_DOCUMENT)
				{
					Log.i( TAG , "Start document" );
				}
				else if (eventType == XmlPullParser.END_DOCUMENT)
				{
					Log.i( TAG, "End document" );
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					Log.i( TAG , "Start tag" );
					Log.i( TAG , "tag name:" + xmlPullParser.getName() );
					// An element's value is only the text inside it, so an empty element stores "".
					tmpValue = "";
					// put data
					if( "event".equals( xmlPullParser.getName() ) )
					{
						hasharray = new Hashtable<String, String>();
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					Log.i( TAG , "End tag" );
					if( !"event".equals( xmlPullParser.getName() ) )
					{
						// For <event><A>x</A><B></B></event> the table becomes A=x and B=empty
						// string; any ampersand is left for the parser to handle.
						hasharray.put( xmlPullParser.getName(), tmpValue );
						Log.i( TAG , "put data:" + xmlPullParser.getName() + "=" + tmpValue );
					}
				}
				else if (eventType == XmlPullParser.TEXT )
				{
				    // Text replaces the previous value rather than adding to it, so for
				    // <A><B>x</B>y</A> the tag A ends up with y.
				    tmpValue = xmlPullParser.getText();
					Log.i( TAG , "TEXT:" + tmpValue );
				}
				eventType = xmlPullParser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			// Parse errors are logged and not rethrown; the method then returns whatever was
			// collected before the error, or null.
			Log.e(TAG, "error: " + e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(TAG, "error: " + e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "error: " + e);
		}
		Log.i( TAG , "Finish Parse Command" );
		Log.i( TAG, "hasharray:" + hasharray );
		return hasharray;
	}

    /**
     * Commandを解析します。
     * 「&」は解析中「0amp0」に置き換え、値とタグ名では元に戻します。
     * @param xml 解析対象のxml文字列
     * @return タグと値のペア
     */
	public static Hashtable<String, String> parseCommand( String xml )
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#parseCommand()" );
			Log.i( TAG , "-----------------------------------" );
			Log.i( TAG, "xml:" + xml );
		}
		
		XmlPullParser xmlPullParser = Xml.newPullParser();

		try
		{
			// Every & becomes the marker 0amp0 before parsing so the parser never meets an
			// ampersand; a&b parses as a0amp0b and is turned back into a&b, while &amp; comes back
			// as the literal text &amp;, and any 0amp0 already in the input also turns into &. A
			// null xml throws NullPointerException here.
			xmlPullParser.setInput( new StringReader( xml.replaceAll("&", "0amp0") ) );
		}
		catch ( XmlPullParserException xmle)
		{
			xmle.printStackTrace();
		}

		Hashtable<String, String> hasharray = null;

		String tmpValue = "";

		Log.i( TAG , "Start Parse Command" );
		try
		{
			int eventType = xmlPullParser.getEventType();
		
			while ( eventType != XmlPullParser.END_DOCUMENT )
			{
				if (eventType == XmlPullParser.START_DOCUMENT)
				{
					Log.i( TAG , "Start document" );
				}
				else if (eventType == XmlPullParser.END_DOCUMENT)
				{
					Log.i( TAG, "End document" );
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					Log.i( TAG , "Start tag" );
					Log.i( TAG , "tag name:" + xmlPullParser.getName() );
					// An element's value is only the text inside it, so an empty element stores "".
					tmpValue = "";
					// put data
					if( "event".equals( xmlPullParser.getName() ) )
					{
						hasharray = new Hashtable<String, String>();
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					Log.i( TAG , "End tag" );
					if( !"event".equals( xmlPullParser.getName() ) )
					{
						// Each closing tag other than event stores the text read since the latest
						// start tag under its tag name. Nested elements are therefore flattened into
						// one level, and a repeated tag name keeps its last value.
						hasharray.put( xmlPullParser.getName().replaceAll("0amp0", "&"), tmpValue );
						Log.i( TAG , "put data:" + xmlPullParser.getName().replaceAll("0amp0", "&") + "=" + tmpValue );
					}
				}
				else if (eventType == XmlPullParser.TEXT )
				{
				    // Restores the ampersands in the text, matching the restore applied to tag
				    // names when they are stored.
				    tmpValue = xmlPullParser.getText().replaceAll("0amp0", "&");
					Log.i( TAG , "TEXT:" + tmpValue );
				}
				eventType = xmlPullParser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			// As in pasrseCommand(), errors are only logged and the partial table, or null, is
			// returned.
			Log.e(TAG, "error: " + e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(TAG, "error: " + e);
		}
		catch (Exception e)
		{
			Log.e(TAG, "error: " + e);
		}
		Log.i( TAG , "Finish Parse Command" );
		Log.i( TAG, "hasharray:" + hasharray );
		return hasharray;
	}

	/**
	 * イベントプラグインのサービスが返す{@link IBinder}を生成します。
	 * Bloccoからの呼び出しは listener の onCall() に渡されます。
	 * @param listener イベントを受け取るリスナー
	 * @return サービスのバインダー
	 */
	public static IBinder serviceEvent(final BloccoEventListener listener){
		
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#serviceEvent()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// Each call returns a new binder, but all of them register into the shared static
		// mCallbacks, so result() reaches callbacks registered through any of them.
		return new IBloccoEvent.Stub(){

			@Override
			public void getResult( final String uid,  final String command , final boolean myself) throws RemoteException
			{
				if( DEBUG )
				{
					Log.i( TAG , "***********************************" );
					Log.i( TAG , CLASS + "#getResult()" );
					Log.i( TAG , "-----------------------------------" );
					Log.i( TAG , "listener:" + listener );
					Log.i( TAG , "command:" + command );
					Log.i( TAG , "uid:" + uid );
					Log.i( TAG , "myself:"+myself );
					Log.i( TAG , "Blocco call onCall() of the event plugin.");
				}
				
				// Incoming calls from another process run on a binder thread, not on the UI
				// thread, so the listener must not touch views directly.
				listener.onCall(uid, command, myself );
			}
			
			@Override
		    public void registerCallback(IBloccoEventCallback cb) throws RemoteException
		    {
				if( DEBUG )
				{
					Log.i( TAG , "***********************************" );
					Log.i( TAG , CLASS + "#registerCallback()" );
					Log.i( TAG , "-----------------------------------" );
				}

		        // Null callbacks are ignored.
		        if(cb != null) mCallbacks.register(cb);
		    }

			@Override
		    public void unregisterCallback(IBloccoEventCallback cb) throws RemoteException
		    {
				if( DEBUG )
				{
					Log.i( TAG , "***********************************" );
					Log.i( TAG , CLASS + "#unregisterCallback()" );
					Log.i( TAG , "-----------------------------------" );
				}

		        if(cb != null) mCallbacks.unregister(cb);
		    }
		};
	}

	/**
	 * 登録したイベントプラグインの情報をBloccoへ通知してインストールします。
	 */
	public void install(){
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#install()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// Package and label are looked up at install time; if the label lookup fails, the name
		// keeps its previous value (empty after construction) and the broadcast is still sent.
		pluginPackage = mContext.getPackageName();
		try{
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(pluginPackage, 0);
			pluginName = (String)appInfo.loadLabel(pm);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Log.i( TAG , "-----------------------------------" );
		Log.i( TAG, "PKGNAME:" + pluginPackage );
		Log.i( TAG, "APPNAME:" + pluginName );
		Log.i( TAG, "ACTNAME:" + pluginActivity );
		Log.i( TAG, "SERVICE:" + pluginService );
		Log.i( TAG, "INTRO:" + pluginIntro );
		Log.i( TAG, "OUTPUT_FORMAT_TYPE: " + pluginOutputFormat );
		Log.i( TAG, "URL:" + pluginUrl );
		Log.i( TAG , "-----------------------------------" );
		
		Intent sIntent = new Intent( "com.almevex.main.EVENT_INSTALL" );
		// Limiting the broadcast to the host package means only that app receives it.
		sIntent.setPackage("com.welvaza.tpon");
		
		sIntent.putExtra( "PKGNAME", pluginPackage );
		sIntent.putExtra( "APPNAME", pluginName );
		sIntent.putExtra( "ACTNAME", pluginActivity );
		sIntent.putExtra( "SERNAME", pluginService );
		sIntent.putExtra( "INTRO", pluginIntro );
		sIntent.putExtra( "URL", pluginUrl );
		// URL and DEVID are null unless their setters were called, because the constructor does
		// not reset them.
		sIntent.putExtra( "DEVID", developerId );
		sIntent.putExtra( "OUTPUT_FORMAT", pluginOutputFormat );
		
		mContext.sendBroadcast(sIntent);
	}
	
	/**
	 * イベントの変更通知を発信します。
	 */
	public void sendEventcast()
	{
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#sendEventcast()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		String pkgName = mContext.getPackageName();

		Log.i( TAG , "pkgName:" + pkgName );

		Log.i( TAG , "localPkg:" + mLocalPkg );
		

		Intent sIntent = new Intent( "com.almevex.event.CHANGE" );
		sIntent.setPackage("com.welvaza.tpon");
		
		sIntent.putExtra( "PKGNAME", pkgName );
		
		// A LOCALPKG extra is added only when this code runs inside the host's own package, to
		// tell the host which Java package the change came from.
		if( pkgName.equals( "com.welvaza.tpon" ) )
		{
			if( mLocalPkg.equals( "" ) )
			{
				// Package.toString() gives text such as "package x.y.z", and removing "package "
				// leaves x.y.z; the result is kept in the static field for later calls.
				mLocalPkg = "" + mContext.getClass().getPackage();
				mLocalPkg = mLocalPkg.replaceAll("package ", "");
			}
			sIntent.putExtra( "LOCALPKG", mLocalPkg );
		}

		mContext.sendBroadcast( sIntent );

	}
	
	/**
	 * {@link BloccoEventManager}のリスナーを指定します。
	 */
	public void setEventManagerListener( BloccoEventManagerListener listener ){
		if( DEBUG )
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setEventManagerListener()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// Must be set before a button built by buildUi() is pressed.
		managerListener = listener;
	}

	/**
	 * 処理は行いません。
	 * @param bloccoListener {@link BloccoEventListener}のオブジェクト
	 */
	public void setEventListener( BloccoEventListener bloccoListener ){
	}
	
	/**
	 * 結果オブジェクトを指定フォーマットの出力データに変換して保持します。
	 * @param type 戻り値の結果フォーマット。
	 * @param obj 取得したオブジェクト
	 */
	public void setResultObject( final int type, final Object obj ){
		if(DEBUG)
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setResultObject()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		// A single object is wrapped in a one-element list so that both setters go through the
		// same FormatManager call.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add( obj );
		// Overwrites any earlier result; nothing is sent until result() is called.
		resultCommand = FormatManager.createOutputData(type, list );
		if(DEBUG) Log.i( TAG , "resultCommand:" + resultCommand );
	}
	/**
	 * 結果オブジェクトのリストを指定フォーマットの出力データに変換して保持します。
	 * リストがnullの場合は空のリストとして扱います。
	 * 
	 * @param type プラグインのフォーマットタイプ定数。
	 * @param objList 格納するオブジェクトリスト。
	 */
	public void setResultObjectList( final int type,final ArrayList<?> objList )
	{
		if(DEBUG)
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#setResultObjectList()" );
			Log.i( TAG , "-----------------------------------" );
		}
		
		ArrayList<?> list = objList;
		// A null list is replaced by an empty one so the formatter always receives a list.
		if(objList==null) list = new ArrayList<Object>();
		resultCommand = FormatManager.createOutputData(type, list );
		
		if(DEBUG) Log.i( TAG , "resultCommand:" + resultCommand );
	}

	/**
	 * 登録されたコールバックへ成否と結果コマンドを通知します。
	 * @param result 成否
	 */
	public void result( boolean result )
	{
		if(DEBUG)
		{
			Log.i( TAG , "***********************************" );
			Log.i( TAG , CLASS + "#result()" );
			Log.i( TAG , "-----------------------------------" );
			Log.i( TAG , "result:"+result );
		}
		mResult = result;

		// beginBroadcast takes a snapshot of the registered callbacks and must be paired with
		// finishBroadcast below; these pairs cannot nest, so a callback must not call result()
		// again.
		int n = mCallbacks.beginBroadcast();

		for (int i = 0; i < n; i++)
		{
			try
			{
				// A RemoteException from one callback, such as one whose process has died, is
				// swallowed so the remaining callbacks are still notified.
				if( mCallbacks.getBroadcastItem(i) != null)  mCallbacks.getBroadcastItem(i).getResultCallback( mResult, resultCommand );
			}
			catch( RemoteException re )
			{
				if(DEBUG) re.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}
}
