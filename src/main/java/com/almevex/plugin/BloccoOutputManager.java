/*
 * Builds the output command that a plugin's settings screen hands back to its caller, reads
 * incoming commands, registers the plugin with the host app and posts notifications. Plugin code
 * records one command per output key through setCommand or setTextCommand, and save() wraps them
 * all in an output element and returns it as the COMMAND extra, while cancel() only closes the
 * screen. buildUi must run first, because it reads the SDK flag from the launching intent that
 * save and cancel depend on, and the listener must be registered before its buttons are pressed.
 * The context, pc, SDK, listener, local package, intro and developer id are static, so every
 * instance shares them and the latest constructor or setter wins. setOutput must come before
 * getCommand, and parseOutputCommand must come before getFormatType or getData.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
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
 * Bloccoの出力を行うためのマネージャ.<BR>
 * Bloccoのプラグインから情報を出力するためのメソッドが用意されている<BR>
 * 主に画面に対する出力部分を担当する<BR>
 * <BR> 
 * 出力設定画面を表示する際、「出力」ボタンと「キャンセル」ボタンのリスナが登録可能となる<BR>
 * 「出力」ボタン押下時、「キャンセル」ボタン押下時の処理をそれぞれ設定可能となっている<BR>
 * 
 * @see BloccoOutputManager#save(Activity)
 * @see BloccoOutputManager#setUrl(String)
 * 
 */
public final class BloccoOutputManager {

	/** タグ */
	private final static String CLASS = BloccoOutputManager.class.getSimpleName();

	/**
	 * Log tag used by every method in this class and by the inner handler.
	 */
	private static final String TAG = "BLOCCO_OUTPUT_MANAGER";

	/** デバッグフラグ */
	private final static boolean DEBUG = true;

	/** ヘッダ表示フラグ */
	private static final boolean VISIBLE_HEADER = true;

	/** プラグイン種別(1:テキスト) */
	public final static int PLUGIN_TYPE_TEXT = 1;

	/** プラグイン種別(2:入力画面) */
	public final static int PLUGIN_TYPE_INPUT = 2;

	/** プラグイン種別(3:中間処理) */
	public final static int PLUGIN_TYPE_PROCESS = 3;

	/** ANDROID アプリ起動方法(0:startActivity()) */
	public final static int ANDROID_APP_INVOKE_INTENT = 0;

	/** ANDROID アプリ起動方法(1:sendBroadcast()) */
	public final static int ANDROID_APP_INVOKE_BROADCAST = 1;

	// フォーマット制御用
	/** フォーマット種別：NONE */
	public final static int FORMAT_TYPE_NONE = 0x00;
	/** フォーマット種別：RSS */
	public final static int FORMAT_TYPE_RSS = 0x01;
	/** フォーマット種別：LOCATION */
	public final static int FORMAT_TYPE_LOCATION = 0x02;
	/** フォーマット種別：STOCK */
	public final static int FORMAT_TYPE_STOCK = 0x04;
	/** フォーマット種別：STATION */
	public final static int FORMAT_TYPE_STATION = 0x08;
	/** フォーマット種別：WEATHER */
	public final static int FORMAT_TYPE_WEATHER = 0x10;
	/** フォーマット種別：MAIL */
	public final static int FORMAT_TYPE_MAIL = 0x20;
	/** フォーマット種別：STATUS */
	public final static int FORMAT_TYPE_STATUS = 0x40;
	/** フォーマット種別：SCHEDULE */
	public final static int FORMAT_TYPE_SCHEDULE = 0x80;
	/** フォーマット種別：WEB */
	public final static int FORMAT_TYPE_WEB = 0x0800;
	/** フォーマット種別：TEXT */
	public final static int FORMAT_TYPE_TEXT = 0x2000;
	/** フォーマット種別：CONTACT */
	public final static int FORMAT_TYPE_CONTACT = 0x0400;
	/** フォーマット種別：URL */
	public final static int FORMAT_TYPE_URL = 0x4000;
	/** フォーマット種別：TIME */
	public final static int FORMAT_TYPE_TIME = 0x8000;
	/** フォーマット種別：PERSON */
	public final static int FORMAT_TYPE_PERSON = 0x10000;
	/** フォーマット種別：GEO */
	public final static int FORMAT_TYPE_GEO = 0x40000;
	/** フォーマット種別：TEL */
	public final static int FORMAT_TYPE_TEL = 0x20000;
	/** フォーマット種別：DATE */
	public final static int FORMAT_TYPE_DATE = 0x80000;
	/** フォーマット種別：DATETIME */
	public final static int FORMAT_TYPE_DATETIME = 0x100000;
	/** フォーマット種別：IMAGE */
	public final static int FORMAT_TYPE_IMAGE = 0x200000;

	public static int BLOCCO_INPUT_RESULT = 999999;

	/** Bloccoのパッケージ名 */
	private static final String BLOCCO_PKG = "com.welvaza.tpon";

	/** Blocco端末判定用 */
	private static boolean pc = false;
	/** コンテキスト */
	private static Context mContext;
	/** プラグインパッケージ名 */
	private String pluginPackage;
	/** プラグインレシーバー名 */
	private String pluginReceiver;
	/** プラグインアクティビティ名 */
	private String pluginActivity;
	/** プラグイン名 */
	private String pluginName;
	/** プラグイン導入文 */
	private static String pluginIntro;
	/** プラグインURL */
	private String pluginUrl;
	/** デベロッパーID */
	private static String developerId;
	/** 出力形式XML */
	private HashMap<String, String> mHashCommand;
	/** SDKからの起動フラグ */
	private static Boolean SDK = false;
	/** ブロッコマネージャーリスナ */
	private static BloccoOutputManagerListener listener = null;

	/** ローカルパッケージフラグ */
	private static boolean mLocalPkgFlag = false;
	/**
	 * Set together with mLocalPkgFlag by setLocalPkg and read by every notify method; since both
	 * are static, a value set through one instance applies to notifications sent through any
	 * other, and nothing in this class clears the flag.
	 */
	private static String mLocalPkg;

	// コマンドリスト
	private Hashtable<String, String> mOutputCommandList = null;

	/** フォーマットマネージャ */
	private FormatManager mFormatManager;

	/** コマンド */
	private String mCommandXml;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public BloccoOutputManager(Context context) {
		// Because mContext and pc are static, creating a new instance replaces the context used by
		// every instance and turns pc off again, so setPc must be called after construction.
		// pluginIntro and developerId are static and are not reset here, so values set earlier
		// survive into the new instance.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#BloccoOutputManager()");
		Log.i(TAG, "-----------------------------------");

		// コンテキストの保管
		mContext = context;

		// プラグイン情報の初期化
		pluginPackage = "";
		// Empty strings rather than null, so install() still sends a value for receiver and
		// activity when their setters were never called.
		pluginReceiver = "";
		pluginActivity = "";
		pluginName = "";

		// Keyed by output key, so a second command recorded for the same key replaces the first
		// one.
		mHashCommand = new HashMap<String, String>();

		// 端末判定初期化
		pc = false;
	}

	/**
	 * 出力形式の保存.<BR>
	 * BloccoOutputManagerを用いて作成したコマンドを呼出し元へ返し、画面を閉じる.<BR>
	 * 出力設定画面内の出力ボタンを押下した際に呼び出す.<BR>
	 * SDKからの起動：コマンドをトースト表示する<BR>
	 * 通常の起動：前Activityに対して RESULT_OK を発行<BR>
	 * 
	 * @param activity 双方向通信で戻り情報を設定するActivity
	 */
	public void save(Activity activity) {
		// With pc on and one text command for key "a" with value "x", the result is
		// "<pc_output>true</pc_output><output><input type='1'
		// name='a'><value>x</value></input></output>".
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#save()");
		Log.i(TAG, "-----------------------------------");

		// 出力コマンド（ControlXml）の形成
		StringBuilder outputCommand = new StringBuilder(128);
		// TPon端末場合の処理
		if (pc) {
			// The pc marker is placed before the output box, not inside it.
			outputCommand.append("<pc_output>true</pc_output>");
		}
		// ボックスの形成
		outputCommand.append("<output>");
		// HashMap iteration order is not insertion order, so the order of the input elements
		// inside the box is unspecified; with no commands recorded the box is just
		// "<output></output>".
		Set<String> keySet = mHashCommand.keySet();
		for (Iterator<String> iteKey = keySet.iterator(); iteKey.hasNext();) {
			Object key = iteKey.next();
			Object value = mHashCommand.get(key);
			outputCommand.append(value);
		}
		outputCommand.append("</output>");
		String oC = outputCommand.toString();
		Log.i(TAG, "outputCommand:" + oC);

		Log.i(TAG, "SDK:" + SDK);
		// 呼び出し元がSDK（DeveloperMode）だった場合
		if (SDK) {
			// In SDK mode the built command is only shown in a toast so the developer can check
			// it.
			String output_msg = "[ Blocco SDK ]\n\n";
			output_msg += "ACTION: Save\n";
			output_msg += "COMMAND:\n" + oC + "\n";
			Toast.makeText(mContext, output_msg, Toast.LENGTH_LONG).show();
		}

		// 入力設定後の上位Activity（ブロッコ本体の設定画面）への受け渡しオブジェクト
		Intent oIntent = new Intent();
		// The host screen reads the finished command from the COMMAND extra.
		oIntent.putExtra("COMMAND", oC);
		// 呼び出し元がSDKでないの場合 TPon対応
		if (!SDK) {
			// In SDK mode no result is set, so the caller receives the default result,
			// RESULT_CANCELED, with no data.
			activity.setResult(Activity.RESULT_OK, oIntent);
		}
		// アクティビティを閉じる
		activity.finish();
	}

	/**
	 * プラグインのURLを指定する.<BR>
	 * install()時にBlocco本体へ通知される
	 * 
	 * @param url プラグインのURL
	 */
	public void setUrl(String url) {
		// The URL is only stored here; it is sent as the URL extra by install(), so it must be set
		// before that call.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setUrl()");
		Log.i(TAG, "-----------------------------------");
		pluginUrl = url;
	}

	/**
	 * 開発者IDを指定する.<BR>
	 * 
	 * @param devid 開発者ID
	 */
	public void setDevid(String devid) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setDevid()");
		Log.i(TAG, "-----------------------------------");
		// Static field, so the id is shared by all instances and is sent by install().
		developerId = devid;
	}

	/**
	 * IntentのOUTPUT_CMDをパースしてコマンドリストに設定する
	 * 
	 * @param intent 出力コマンドを含むIntent
	 */
	public void setOutput(Intent intent){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setOutput()");
		Log.i(TAG, "-----------------------------------");
		
		// Replaces any command list parsed earlier; getCommand reads only from this list, so it
		// must be called after this method.
		String outputCommandXml = intent.
				getStringExtra("OUTPUT_CMD");
		Log.i(TAG, "OUTPUT_CMD" + outputCommandXml);
		mOutputCommandList = parseCommand(outputCommandXml);
	}
	

	/**
	 * コマンドリストから指定キーの値を取得する
	 * 
	 * @param key キー
	 * @return 値（0lt0/0gt0 を &lt;/&gt; に戻したもの）、無い場合は空文字
	 */
	public String getCommand(String key){
		// A null or empty key and a key not in the list both give "". A found value has its 0lt0
		// and 0gt0 placeholders turned back into angle brackets, so a stored "0lt0b0gt0hi" comes
		// back as "<b>hi".
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#getCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "key:" + key);
		String value ="";
		String str = "";
		if((key == null) || key.equals("")){
			value = "";
		}else{
			if(mOutputCommandList.get(key) != null){
				str = mOutputCommandList.get(key);
				str = str.replaceAll("0lt0", "<");
				str = str.replaceAll("0gt0", ">");
				value = str;
				Log.i(TAG, "value:"  + value);
			}else{
				value ="";
			}
		}
		return value;
	}
	
	/**
	 * コマンドのパース
	 * @param xml コマンド
	 * @return Hashtable<String(キー), String(バリュー)>
	 */
	private static Hashtable<String, String> parseCommand(String xml) {
		// Walks the XML with a pull parser. Ampersands are swapped for 0amp0 before parsing and
		// swapped back in text and tag names. The output start tag creates the table, and every
		// other end tag stores the latest text under its tag name. For
		// "<output><title>A&B</title></output>" the parser sees "A0amp0B", restores it to "A&B"
		// and puts title=A&B, while the output end tag stores nothing. A parse or read error is
		// logged and whatever was collected so far is returned.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#parseCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "xml:" + xml);
		XmlPullParser xmlPullParser;
		Hashtable<String, String> hasharray = null;
		xmlPullParser = Xml.newPullParser();
		try {
			// Xmlをセット（&は一時的に0amp0へ置換）
			xmlPullParser.setInput(new StringReader(xml.replaceAll("&", "0amp0")));
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		// Holds the text of the most recent TEXT event until the next end tag consumes it.
		String tmpValue = "";

		Log.i(TAG, "Start Parse Command");
		try {
			for (int eventType = xmlPullParser.getEventType(); (eventType != XmlPullParser.END_DOCUMENT);
					eventType = xmlPullParser.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.i(TAG, "Start document");
					break;
				case XmlPullParser.START_TAG:
					Log.i(TAG, "Start tag");
					Log.i(TAG, "tag name:" + xmlPullParser.getName());
					// The table is created only when an output start tag is seen, and a second
					// output tag would start a fresh, empty table.
					if ("output".equals(xmlPullParser.getName())) {
						hasharray = new Hashtable<String, String>();
					}
					break;
				case XmlPullParser.TEXT:
					// タグ内の文字列を取得（0amp0を&に戻す）
					tmpValue = xmlPullParser.getText().replaceAll("0amp0", "&");
					Log.i(TAG, "TEXT:" + tmpValue);
					break;

				case XmlPullParser.END_TAG:
					Log.i(TAG, "End tag");
					// The enclosing output element is not stored as an entry.
					if (!"output".equals(xmlPullParser.getName())) {
						// タグ名をキーとして値を登録
						hasharray.put(xmlPullParser.getName().replaceAll("0amp0", "&"), tmpValue);
						Log.i(TAG, "put data:" + xmlPullParser.getName().
								replaceAll("0amp0", "&") + "=" + tmpValue);
					}
					// Cleared after every end tag, so an empty element such as <a></a> is stored
					// as "", and for <a><b>x</b></a> the outer a gets "" rather than the text of
					// b.
					tmpValue = "";
					break;
				case XmlPullParser.END_DOCUMENT:
					Log.i(TAG, "End document");
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i(TAG, "error: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "error: " + e);
		}
		Log.i(TAG, "Finish Parse Command");
		Log.i(TAG, "hasharray:" + hasharray);
		return hasharray;
	}

	/**
	 * テキスト型出力の場合、テキスト型出力コマンドを設定する.<BR>
	 * テキスト型出力の場合のプラグインのコマンド出力を行う<BR>
	 * 
	 * @param key コマンドキー
	 * @param value コマンド値
	 */
	public void setTextCommand(String key, String value) {
		// Key and value are placed into the markup as given. For key "msg" and value "hi" the
		// stored entry is "<input type='1' name='msg'><value>hi</value></input>".
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setTextCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "key:" + key);
		Log.i(TAG, "value:" + value);
		// コマンド部形成
		String outputCommand = "<input type='" + PLUGIN_TYPE_TEXT + "' name='" + key + "'>" +
			"<value>" + value + "</value></input>";
		Log.i(TAG, "outputCommand:" + outputCommand);
		// コマンドのハッシュ化
		mHashCommand.put(key, outputCommand);
	}

	/**
	 * プラグインのローカルパッケージの指定を行う.<BR>
	 * 
	 * @param localPkg プラグインのローカルパッケージ
	 */
	public void setLocalPkg(String localPkg) {
		// Affects every later bloccoNotify and bloccoWidgetNotify call on any instance, because
		// the package and its flag are static.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setLocalPkg()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "localPkg:" + localPkg);
		mLocalPkg = localPkg;
		mLocalPkgFlag = true;
	}

	/**
	 * Bloccoへの通知.<BR>
	 * BloccoIgManagerを用いてBloccoへ通知を行う<BR>
	 * 
	 * @param context コンテキスト
	 * @param msg 状態表示文字列
	 */
	public static void bloccoNotify(Context context, String msg){
		// The notice is built and sent through BloccoIgManager; the local package is passed on
		// only when setLocalPkg was called earlier.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#bloccoNotify()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "msg:" + msg);
		BloccoIgManager bloccoIg = new BloccoIgManager(context);
		if(mLocalPkgFlag){
			bloccoIg.setLocalPkg(mLocalPkg);
		}
		bloccoIg.setComment(msg);
		bloccoIg.save();
	}
	
	/**
	 * Widgetから通知を行うためのLocalPkg設定処理
	 * @param context　WidgetProviderのcontext
	 * @param msg　Widgetの名前
	 */
	public void bloccoWidgetNotify(Context context, String msg){
		// Same steps as the static bloccoNotify(Context, String), available as an instance method
		// for widget callers.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#bloccoNotify()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "msg:" + msg);
		BloccoIgManager bloccoIg = new BloccoIgManager(context);
		if(mLocalPkgFlag){
			bloccoIg.setLocalPkg(mLocalPkg);
		}
		bloccoIg.setComment(msg);
		bloccoIg.save();
	}

	/**
	 * Bloccoへの通知.<BR>
	 * 呼出し先とコマンドを指定してBloccoへ通知を行う<BR>
	 * 
	 * @param context コンテキスト
	 * @param mCommand 入力プラグインのコマンドオブジェクト
	 * @param pkgName 呼出し先パッケージ名
	 * @param activityName 呼出し先アクティビティ名
	 * @param msg 状態表示文字列
	 */
	public void bloccoNotify(Context context, BloccoCommand mCommand, String pkgName, String activityName, String msg){
		// Each key and value in mCommand.command is copied into BloccoIgManager before save; a
		// null mCommand sends the notice with no commands. The local package is applied after the
		// commands and target, just before save.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#bloccoNotify()");
		Log.i(TAG, "-----------------------------------");
		// Intentの作成
		BloccoIgManager bloccoIg = new BloccoIgManager(context);
		bloccoIg.setActivity(activityName);
		bloccoIg.setPackage(pkgName);
		bloccoIg.setComment(msg);
		if(mCommand != null)
		{
			Set<String> keySet = mCommand.command.keySet();
			for(Iterator<String> iteKey = keySet.iterator(); iteKey.hasNext();){
				String key = iteKey.next();
				String value =  mCommand.command.get(key);
				bloccoIg.setCommand(key, value);
			}
		}
		// ローカルパッケージ処理
		if(mLocalPkgFlag){
			bloccoIg.setLocalPkg(mLocalPkg);
		}
		bloccoIg.save();
	}
	
	/**
	 * Widgetから通知を行うためのLocalPkg設定処理
	 * 
	 * @param context　WidgetProviderのcontext
	 * @param mCommand 入力プラグインのコマンドオブジェクト
	 * @param pkgName 呼出し先パッケージ名
	 * @param activityName 呼出し先アクティビティ名
	 * @param msg 状態表示文字列
	 */
	public void bloccoWidgetNotify(Context context, BloccoCommand mCommand, String pkgName, String activityName, String msg){
		// Same steps as bloccoNotify with a command, but every argument is logged first.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#bloccoWidgetNotify()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "mCommand:" + mCommand);
		Log.i(TAG, "pkgName:" + pkgName);
		Log.i(TAG, "activityName:" + activityName);
		Log.i(TAG, "msg:" + msg);

		// Intentの作成
		BloccoIgManager bloccoIg = new BloccoIgManager(context);
		bloccoIg.setActivity(activityName);
		bloccoIg.setPackage(pkgName);
		bloccoIg.setComment(msg);
		if(mCommand != null)
		{
			Set<String> keySet = mCommand.command.keySet();
			for(Iterator<String> iteKey = keySet.iterator(); iteKey.hasNext();){
				String key = iteKey.next();
				String value =  mCommand.command.get(key);
				bloccoIg.setCommand(key, value);
			}
		}
		// ローカルパッケージ処理
		if(mLocalPkgFlag){
			bloccoIg.setLocalPkg(mLocalPkg);
		}
		bloccoIg.save();
	}
	
	
	/**
	 * Androidの通知領域への通知.<BR>
	 * 通知を表示し、選択時に指定Intentをブロードキャストする<BR>
	 * 
	 * @param context　コンテキスト
	 * @param intent Intentオブジェクト
	 * @param pkgname パッケージ名
	 * @param title タイトル
	 * @param msg 内容
	 */
	public void androidNotify(Context context, Intent intent, String pkgname, String title, String msg) {

		// Picks the icon and the broadcast intent in three cases. A null intent gives the app icon
		// and an empty intent. With a package name, LOCAL_PKG true takes the icon from
		// LOCAL_PKG_ICON (0 if absent) and aims the intent at the host package, otherwise the app
		// icon is used and the intent is aimed at pkgname. With no package name the icon is chosen
		// the same way, but the intent is replaced by an empty one.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#androidNotify()");
		Log.i(TAG, "-----------------------------------");

		PendingIntent contentIntent;
		Notification notification;
		int iconId;

		Log.i(TAG, "pkgname:" + pkgname);
		Log.i(TAG, "title:" + title);
		Log.i(TAG, "msg:" + msg);
		
		if (intent == null) {
			iconId = context.getApplicationInfo().icon;
			intent = new Intent();
		} else {
			if (pkgname != null && !pkgname.equals("")) {
				// ローカルパッケージの場合
				boolean localPkg = intent.getBooleanExtra("LOCAL_PKG", false);
				if(localPkg){
					iconId = intent.getIntExtra("LOCAL_PKG_ICON", 0);
					intent.setPackage(BLOCCO_PKG);
				}else{
					iconId = context.getApplicationInfo().icon;
					intent.setPackage(pkgname);
				}
			} else {
				boolean localPkg = intent.getBooleanExtra("LOCAL_PKG", false);
				if(localPkg){
					iconId = intent.getIntExtra("LOCAL_PKG_ICON", 0);
				}else{
					iconId = context.getApplicationInfo().icon;
				}
				// The caller's intent is discarded here, so tapping the notification broadcasts an
				// empty intent.
				intent = new Intent();
			}
		}

		NotificationManager notificationManager = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(iconId, title, System.currentTimeMillis());

		// Request code 0 with FLAG_UPDATE_CURRENT means a matching pending intent that already
		// exists keeps its identity but has its extras replaced by this intent's.
		contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(
				context.getApplicationContext(), 
				title, msg, 
				contentIntent);

		// Adds vibration to the notification's defaults without clearing any others already set.
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is always 0, so each call replaces the previous notification this app posted
		// under that id.
		notificationManager.notify(0, notification);
	}

	/**
	 * 入力型出力の場合、入力型出力コマンドを設定する.<BR>
	 * 入力型出力の場合入力型プラグインのコマンド出力を行う<BR>
	 * 
	 * @param keyName 出力先キー
	 * @param pid パッケージ名
	 * @param processId クラス名
	 * @param command コマンド
	 */
	private void setInputCommand(String keyName, String pid, String processId, String command){
		// Uses double-quoted attributes and type 2. For key "k", pid "p", processId "c" and
		// command "x" it stores <input type="2"
		// name="k"><pid>p</pid><processId>c</processId><command>x</command></input>.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setInputCommand()");
		Log.i(TAG, "-----------------------------------");
		// コマンドの形成
		String outputCommand = "<input type=\"" + PLUGIN_TYPE_INPUT + "\"" +
		" name=\"" + keyName + "\">" +
		"<pid>" + pid +
		"</pid><processId>" + processId + "</processId>" +
		"<command>" + command + "</command></input>";
		Log.i(TAG, "outputCommand:" + outputCommand);
		// ハッシュ化
		mHashCommand.put(keyName, outputCommand);
	}

	/**
	 * 中間処理型出力の場合、中間処理型出力コマンドを設定する.<BR>
	 * 中間処理型プラグインのコマンド出力を行う<BR>
	 * 
	 * @param keyName 出力先キー
	 * @param pid パッケージ名
	 * @param processId クラス名
	 * @param command コマンド
	 */
	private void setProcessCommand(String keyName, String pid, String processId, String command){
		// Same layout as the input command but with type 3 and single-quoted attributes.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setProcessCommand()");
		Log.i(TAG, "-----------------------------------");
		// コマンドの形成
		String outputCommand = "<input type='" + PLUGIN_TYPE_PROCESS + "'" +
		" name='" + keyName + "'>" +
		"<pid>" + pid +
		"</pid><processId>" + processId + "</processId>" +
		"<command>" + command + "</command></input>";
		Log.i(TAG, "outputCommand:" + outputCommand);
		// コマンドのハッシュ化
		mHashCommand.put(keyName, outputCommand);
	}

	/**
	 * コマンド設定の共通部
	 * 
	 * @param pluginType (1:テキスト型) (2:入力型) (3:中間処理型)
	 * @param keyName 出力先キー
	 * @param pid パッケージ名
	 * @param processId クラス名
	 * @param value テキスト型の値
	 * @param command コマンド
	 */
	public void setCommand(String pluginType, String keyName, String pid, String processId, String value, String command) {
		// pluginType is compared as text, so only "1", "2" and "3" match; any other value records
		// nothing and gives no error. value is used only for type 1, and pid, processId and
		// command only for types 2 and 3.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "pluginType:" + pluginType);
		Log.i(TAG, "keyName:" + keyName);
		Log.i(TAG, "pid:" + pid);
		Log.i(TAG, "processId:" + processId);
		Log.i(TAG, "command:" + command);
		if (pluginType.equals("" + PLUGIN_TYPE_TEXT)) {
			setTextCommand(keyName, value);
		} else if (pluginType.equals("" + PLUGIN_TYPE_INPUT)) {
			setInputCommand(keyName, pid, processId, command);
		} else if (pluginType.equals("" + PLUGIN_TYPE_PROCESS)) {
			setProcessCommand(keyName, pid, processId, command);
		} 
	}

	/**
	 * 「キャンセル」ボタンを押下した際の共通処理を行う.
	 * 
	 * @param activity 呼出し元
	 */
	public void cancel(Activity activity) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#cancel()");
		Log.i(TAG, "-----------------------------------");

		// In SDK mode the toast is the only visible trace of the cancel.
		String output_msg = "";
		if (SDK) {
			output_msg = "[ Blocco SDK ]\n\n";
			output_msg += "ACTION: Cancel\n";
			Toast.makeText(mContext, output_msg, Toast.LENGTH_LONG).show();
		}
		// Activityの終了
		// 入力設定後に上位Activityへ制御を移す
		Intent cIntent = new Intent();
		// 呼び出し元がSDKでないの場合 TPon対応
		if (!SDK) {
			// Outside SDK mode the caller gets RESULT_CANCELED with an empty intent; in SDK mode
			// no result is set at all.
			activity.setResult(Activity.RESULT_CANCELED, cIntent);
		}
		// アクティビティを閉じる
		activity.finish();
	}

	/**
	 * 出力系プラグインの基本画面を表示する。
	 * 
	 * @param activity アクティビティ
	 * @param context コンテキスト
	 */
	public void buildUi(final Activity activity, Context context){
		// Stores SDK and TUTORIAL from the launching intent in static fields, which later decide
		// how save and cancel behave.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#buildUi()");
		Log.i(TAG, "-----------------------------------");
		Intent intent = activity.getIntent();
		// 呼び出し元を判断
		SDK = intent.getBooleanExtra("SDK", false);
		TUTORIAL = intent.getBooleanExtra("TUTORIAL", false);
		Log.i(TAG,"SDK:" + SDK);
		// アプリ名
		String appName = intent.getStringExtra("APPNAME");
		// 指定が無い場合はapp_nameリソースを使用
		if (appName == null) {
			// The fallback name is read from the constructor's context, not from the context
			// argument.
			Resources appR = mContext.getResources();
			appName = "" + appR.getText(appR.getIdentifier
					("app_name", "string", mContext.getPackageName()));
		}
		// 画面設定
		Window win = activity.getWindow();
		
		 DisplayMetrics metrics = new DisplayMetrics();
	      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);        
	      // 端末の解像度が取得される。
	      int height = metrics.heightPixels;
	      int width = metrics.widthPixels;

		// ヘッダ部
		BloccoBaseManager.BloccoHeader(
				context, win, BloccoBaseManager.PLUGIN_APP_TYPE_OUTPUT, appName, width, 40);

		// メイン画面左
		LinearLayout mLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Log.i(TAG, "height="+height);
		Log.i(TAG, "width="+width);
		// Pushes both buttons toward the bottom of the screen; for a height of 800 the top margin
		// is 800 - 160 = 640.
		if ((height >= 800)) {
			layoutParams.setMargins(1, height - 160, 0, 0);
		} else {
			layoutParams.setMargins(1, height - 120, 0, 0);
		}
		
		Button button = new Button(context);
		button.setGravity(Gravity.TOP| Gravity.CENTER);
		int height_btn = 120;
		// The save button uses 700 as its cutoff while the cancel button below uses 800, so for a
		// height of 720 the save button is 140 high and the cancel button 120.
		if(height >= 700){  
			height_btn = 140;
		}else{
			height_btn = 120;
		}
		button.setHeight(height_btn);
		button.setBackgroundColor(Color.argb(255,51,51,51)); 
    	// Each button takes half the screen width, so the two together span the full width.
    	button.setWidth(width/2);
		button.setTextSize(10);
    	button.setTextColor(Color.WHITE);	
		button.setLayoutParams(layoutParams);
		button.setText("SAVE");
    	Drawable dr = context.getResources().getDrawable(android.R.drawable.ic_menu_save); 
    	button.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
    	Button cancelButton = new Button(context);
    	int height_btn2 = height_btn;
    	if(height >= 800){
    		height_btn2 = 140;
    	}else{
    		height_btn2 = 120;
    	}
    	cancelButton.setHeight(height_btn2);
    	cancelButton.setTextSize(10);
    	cancelButton.setWidth(width/2);
    	cancelButton.setTextColor(Color.WHITE);
    	cancelButton.setGravity(Gravity.TOP| Gravity.CENTER);
    	// Both buttons share one LayoutParams object, so they get the same margins.
    	cancelButton.setLayoutParams(layoutParams);
    	cancelButton.setBackgroundColor(Color.argb(255,51,51,51)); 	
    	cancelButton.setText("CANCEL");
    	Drawable cancelDraw = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel); 
    	cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, cancelDraw, null, null);
  	
		mLayout.addView(button);
		mLayout.addView(cancelButton);

		// Added on top of the existing content, so the activity's own layout remains beneath the
		// buttons.
		win.addContentView(mLayout, 
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		// リスナ登録
		button.setOnClickListener(
				new Button.OnClickListener() {
					public void onClick(View v) {
						// The listener is static and set through setOutputManagerListener; it must
						// be registered before either button is pressed.
						listener.onSave();
					}
				});
		cancelButton.setOnClickListener(
				new Button.OnClickListener() {
					public void onClick(View v) {
						listener.onCancel();
					}
				});
	}

	/**
	 * Blocco上へのインストールブロードキャストを行う.<BR>
	 * プラグインをBlocco上でインストールするためのインストールブロードキャストを送出する
	 */
	public void install() {
						
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#install()");
		Log.i(TAG, "-----------------------------------");

		// The package name always comes from the stored context, so the install notice describes
		// the app that created the latest instance.
		pluginPackage = mContext.getPackageName();

		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(pluginPackage, 0);
			// If the lookup or the cast fails, the error is logged and pluginName keeps its
			// earlier value, which is "" after construction.
			pluginName = (String) appInfo.loadLabel(pm);			
		} catch (Exception e) {
			Log.i(TAG, "ERROR"+ e);
			e.printStackTrace();
		}

		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "pluginPackage:" + pluginPackage);
		Log.i(TAG, "pluginReceiver:" + pluginReceiver);
		Log.i(TAG, "pluginActivity:" + pluginActivity);
		Log.i(TAG, "pluginName:" + pluginName);
		Log.i(TAG, "pluginIntro:" + pluginIntro);
		Log.i(TAG, "URL:" + pluginUrl);
		Log.i(TAG, "-----------------------------------");

		// Blocco本体にブロードキャスト
		Intent sIntent = new Intent("com.almevex.main.OUTPUT_INSTALL");
		sIntent.setPackage(BLOCCO_PKG);
		sIntent.putExtra("PKGNAME", pluginPackage);
		sIntent.putExtra("APPNAME", pluginName);
		sIntent.putExtra("ACTNAME", pluginActivity);
		sIntent.putExtra("RECNAME", pluginReceiver);
		sIntent.putExtra("INTRO", pluginIntro);
		sIntent.putExtra("DEVID", developerId);
		sIntent.putExtra("URL", pluginUrl);

		mContext.sendBroadcast(sIntent);
	}

	/**
	 * pcフラグをONにする<BR>
	 * ON の場合、save()時の出力に&lt;pc_output&gt;が付加される<BR>
	 * デフォルトフラグはOFF
	 */
	public void setPc() {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setPc()");
		Log.i(TAG, "-----------------------------------");
		// The constructor resets this static flag, so it must be set again after creating a new
		// instance.
		pc = true;
	}

	/**
	 * プラグインのアクティビティの指定を行う.<BR>
	 * 
	 * @param activity プラグインのアクティビティ
	 */
	public void setActivity(String activity) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setActivity()");
		Log.i(TAG, "-----------------------------------");
		pluginActivity = activity; 
	}

	/**
	 * プラグインの導入文の指定を行う.<BR>
	 * 
	 * @param intro プラグインの導入文
	 */
	public void setIntro(String intro) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setIntro()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "intro:" + intro);
		// Static field, so the intro is shared by all instances and survives construction of a new
		// one.
		pluginIntro = intro; 
	}

	/**
	 * プラグインのレシーバの指定を行う.<BR>
	 * 
	 * @param receiver プラグインのレシーバ
	 */
	public void setReceiver(String receiver){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setReceiver()");
		Log.i(TAG, "-----------------------------------");
		pluginReceiver = receiver; 
	}

	/**
	 * BloccoOutputManagerlistenerの登録を行う.<Br>
	 * 「出力」ボタンと「キャンセル」ボタンの挙動を定義する
	 * 
	 * @param listener リスナクラス
	 */
	public void setOutputManagerListener(BloccoOutputManagerListener listener){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#setOutputManagerListener()");
		Log.i(TAG, "-----------------------------------");
		// Replaces the single static listener used by the buttons of every screen that buildUi
		// built.
		BloccoOutputManager.listener = listener;
	}

	/**
	 * Turns the 0lt0 and 0gt0 placeholders back into angle brackets, then gives the result to a
	 * new FormatManager, replacing any earlier one, and returns its format type.
	 */
	public int parseOutputCommand(String commandXml){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#parseOutputCommand");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "commandXml:" + commandXml);
		mCommandXml = commandXml;
		mCommandXml = mCommandXml.replaceAll("0lt0", "<");
		mCommandXml = mCommandXml.replaceAll("0gt0", ">");
		Log.i(TAG, "mCommandXml:" + mCommandXml);
		
		mFormatManager = new FormatManager();
		mFormatManager.setCommand(mCommandXml);
		return getFormatType();
	}

	/**
	 * Reads from the FormatManager that parseOutputCommand created, so parseOutputCommand must be
	 * called first; getData depends on it in the same way.
	 */
	public int getFormatType(){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#getFormatType()");
		Log.i(TAG, "-----------------------------------");
		return mFormatManager.getFormatType();
	}
	public ArrayList<?> getData(){
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#getData()");
		Log.i(TAG, "-----------------------------------");
		return mFormatManager.getData();
	}



	/**
	 * 指定したintentを Handler 経由で少し遅らせて実行する.
	 * 
	 * @param context Intentの実行に使用するコンテキスト
	 * @param intent 実行するIntent
	 * @param type 0:startActivityにて起動する 1:broadCastする
	 */
	public void invokeIntentFromReceiver(Context context, Intent intent, int type) {

		// The handler is made with Handler's no-argument constructor, so it binds to the calling
		// thread's Looper and the intent runs on that thread about 10 ms later. A type other than
		// 0 or 1 leaves the message's what at 0 from obtainMessage, so it starts an activity.
		Log.i(TAG, "***********************************");
		Log.i(TAG, "BloccoOutputManager#invokeIntentFromReceiver()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "type:" + type);
		MyHandler handler = new MyHandler(context, intent);
		Message msg = handler.obtainMessage();
		if (type == ANDROID_APP_INVOKE_INTENT) {
			msg.what = MyHandler.HANDLER_EVENT_START_ACTIVITY;
		} else if (type == ANDROID_APP_INVOKE_BROADCAST) {
			msg.what = MyHandler.HANDLER_EVENT_SEND_BROADCAST;
		}

		try {
			handler.sendMessageDelayed(msg, 10);
		} catch (Exception e) {
			Log.e(TAG, "installPlugin:", e);
			e.printStackTrace();
		}
	}

	/**
	 * Each invokeIntentFromReceiver call creates its own handler that holds one context and one
	 * intent, so later calls cannot overwrite an intent that is still waiting to run.
	 */
	private class MyHandler extends Handler {

		/** イベントの種類：Intentを消化するためのActivityを起動する */
		private static final int HANDLER_EVENT_START_ACTIVITY = 0;
		/** イベントの種類：Intentを消化するためのブロードキャストを投げる */
		private static final int HANDLER_EVENT_SEND_BROADCAST = 1;
		// コンテキスト
		private Context context;
		// インテント
		private Intent intent;

		/**
		 * ハンドラーのコンストラクタ.
		 * インテント消化に使用するコンテキストとインテントを設定する.
		 * 
		 * @param context
		 *            ハンドラーを作成したコンテキスト
		 * @param intent
		 *            消化するインテント
		 */
		public MyHandler(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		public void handleMessage(Message msg) {

			Log.i(TAG, "***********************************");
			Log.i(TAG, "BloccoOutputManager#handleMessage()");
			Log.i(TAG, "-----------------------------------");

			switch (msg.what) {
			case HANDLER_EVENT_START_ACTIVITY:
				// A null context or intent makes the message do nothing, and a failure to start
				// the activity is logged rather than thrown.
				if (context != null && intent != null) {
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "Exception(case HANDLER_EVENT_START:)", e);
						e.printStackTrace();
					}
				}
				break;
			case HANDLER_EVENT_SEND_BROADCAST:
				if (context != null && intent != null) {
					try {
						Log.i(TAG, "sendBroadcast");
						context.sendBroadcast(intent);
					} catch (Exception e) {
						Log.e(TAG, "Exception(case HANDLER_EVENT_INSTALL:)", e);
						e.printStackTrace();
					}
				}
				break;
			// Any other message code is ignored.
			default:
			}

		}
	}
	/** チュートリアル実施中か否か */
	private static Boolean TUTORIAL = false;
}
