/*
 * Builds an XML command from a target package, an activity and key/value pairs, broadcasts it with
 * a comment and package extra, and returns it. On the receiving side it parses such a string back
 * into a table and starts, or only builds, an intent aimed at the named activity. Callers fill
 * state through setPackage, setActivity, setComment, setCommand and optionally setLocalPkg, and
 * then call save, which reads all of it. The context from the constructor lives in a static field,
 * so the last instance built supplies it to every instance.
 */
package com.almevex.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * トリガー動作
 *
 */
public final class BloccoIgManager {
	//----定数----
	private static final String TAG 			= "BLOCCO_IG_MANAGER";
	private static final String CLASS			= "BloccoIgManager";
	/**
	 * Gates most logging, but parseCommand logs its progress whether or not this is set.
	 */
	private static final boolean DEBUG 			= true;
	//----ローカルパッケージ用----
	private static final String BLOCCO_PKG		= "com.welvaza.tpon";

	/**
	 * コマンド用ハッシュ
	 */
	private HashMap<String, String> mHashCommand;

	//----IGコマンド関連----
	private String mActivity		= "";
	/**
	 * Starts empty, but the constructor always overwrites it with the context's package name, and
	 * save may replace it with a combined local form.
	 */
	private String mPackage		= "";
	private String mComment		= "";
	//----ローカルパッケージ用----
	private String mLocalPkg;
	/**
	 * Once setLocalPkg sets this, nothing in the class clears it, so every later save on this
	 * instance uses the combined package form.
	 */
	private boolean mLocalPkgFlag;

	//----Context----
	private static Context mContext;

	/**
	 * コンストラクタ
	 * @param context Activity
	 */
	public BloccoIgManager(Context context){
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+CLASS+"()");
			Log.i(TAG, "-----------------------------------");
		}
		// Because the field is static, save on any instance uses the context of the most recently
		// constructed one.
		mContext = context;
		// 初期化
		mHashCommand = new HashMap<String, String>();

        // The default target is the caller's own package until setPackage or setLocalPkg changes
        // it.
        setPackage(context.getPackageName());
	}

	/**
	 * IG設定コマンドをコマンドリストに格納する。
	 * <Parameter>
	 * key	 : コマンド項目
	 * value : 値
	 */
	public void setCommand(final String key,final String value){
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"setCommand()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "key:" + key);
			Log.i(TAG, "value:" + value);
			Log.i(TAG, "-----------------------------------");
		}

		// 2つの文字列を追加
		mHashCommand.put(key, value);
	}

	/**
	 * コマンド用ハッシュを元に、コマンド文字列(XML)を生成し、
	 * Broadcastします。
	 * @return コマンド文字列
	 */
	public String save(){
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"save()");
			Log.i(TAG, "-----------------------------------");
		}
		//PACKAGEが起動対象のパッケージの場合に
		//コマンド文字列から抜き出すパッケージ文字列
		//を設定する。
		//それ以外の場合出力する文字列
		if(mLocalPkgFlag){
			// For example, a local package "a.b" gives BLOCCO_PKG + "|a.b". invokeResult and
			// invokeIntent spot that "|" form and launch in BLOCCO_PKG instead.
			mPackage = BLOCCO_PKG + "|" + mLocalPkg;
		}
		else{
			// A null or empty package, for instance after setPackage(null), falls back to the
			// context's own package.
			if(mPackage == null || mPackage.equals(""))
			{
				mPackage = mContext.getPackageName();
			}
		}

		// 256 is only the initial capacity; the builder grows as needed.
		StringBuilder igCommand = new StringBuilder(256);
		// タグ生成
		igCommand.append("<ig>");
		// Text is appended unescaped; parseCommand swaps every & for a placeholder before parsing
		// and back afterwards, so an & in a value survives the round trip.
		igCommand.append("<package>").append(mPackage).append("</package>");
		igCommand.append("<activity>").append(mActivity).append("</activity>");

		// ハッシュの値からタグを生成
		Set<String>         keySet = mHashCommand.keySet();
		Iterator<String>    keyIte = keySet.iterator();
		while(keyIte.hasNext()) {
		    // Each key becomes its own element name, so key "time" with value "10" adds
		    // <time>10</time> after the package and activity elements.
		    Object key = keyIte.next();
		    Object value = mHashCommand.get(key);
		    // コマンドを構築する

		    igCommand.append("<").append(key).append(">").append(value).append("</").append(key).append(">");
		}

		igCommand.append("</ig>");

		String igCommandString = igCommand.toString();

        //----シナリオからアプリケーション起動のインテントを発行する----//
        //アクションを設定
        Intent outputIntent = new Intent("jp.tpon.IGCAST");

        //コマンド文字列をエクストラに設定
        outputIntent.putExtra("COMMAND", igCommandString);

        //コメントをエクストラに設定
		outputIntent.putExtra("COMMENT", mComment);

		//パッケージ名をエクストラに設定
		//アプリ起動の場合に使用される
		outputIntent.putExtra("PACKAGE", mPackage);
		// IGキャストデータの送出
		mContext.sendBroadcast(outputIntent);


		// The same string is logged, broadcast and returned, so callers can store it and later
		// pass it to invokeResult or invokeIntent.
		if (DEBUG) {
			//----Log出力----
			Log.i(TAG, "COMMAND:"+ igCommandString);
			Log.i(TAG, "COMMENT:"+ mComment);
			Log.i(TAG, "PACKAGE:"+ mPackage);
		}

		return igCommandString;
	}
	/**
	 * ローカルパッケージを指定する
	 */
	public void setLocalPkg(String localPkg)
	{
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"setLocalPkg()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "localPkg:" + localPkg);
		}
		// Only the flag decides whether save uses this value; a null here still yields the text
		// "null" after the separator.
		mLocalPkg = localPkg;
		mLocalPkgFlag = true;
	}

	/**
	 * AndroidSDK用
	 * Activityを生成する
	 * @param igXml
	 * @param context
	 */
	public void invokeResult(final String igXml,final Context context) {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"invokeResult()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "igXml:"+ igXml);
		}

		Hashtable<String,String> igList;

		// Keys in the table are element names, so "package" and "activity" come from the elements
		// that save writes first.
		igList = parseCommand(igXml);

		if (DEBUG) {
			Log.i(TAG, "package:"+ igList.get("package"));
			Log.i(TAG, "activity:" + igList.get("activity"));
			Log.i(TAG, "time:" + igList.get("time"));
			Log.i(TAG, "start:" + igList.get("start"));
			Log.i(TAG, "end:" + igList.get("end"));
			Log.i(TAG, "type:" + igList.get("type"));
		}

		//----アプリ起動用インテント生成----//
		//アクションを設定
		Intent sIntent = new Intent("com.almevex.output.IGACTION");

		//コマンド文字列をエクストラに設定
		sIntent.putExtra("COMMAND", igXml);

		//パッケージ名をエクストラに設定
		sIntent.putExtra("PACKAGE", mPackage);

		//ローカルパッケージ指定の場合は起動パッケージを置き換える
		String pkgName = igList.get("package");
		// A package holding the combined form, such as BLOCCO_PKG + "|a.b", is replaced by
		// BLOCCO_PKG. The PACKAGE extra above still carries this instance's own mPackage, not the
		// parsed one.
		if(pkgName.indexOf(BLOCCO_PKG + "|") != -1){
			pkgName = BLOCCO_PKG;
		}
		sIntent.setClassName(pkgName, igList.get("activity"));
		// Starting an activity from a context that may not be an Activity needs a new task on
		// Android.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(sIntent);
	}

	/**
	 * AndroidSDK用
	 * Activity起動用のインテントを生成する
	 * @param igXml
	 * @param context
	 */
	public Intent invokeIntent(final String igXml,final Context context) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"invokeIntent()");
			Log.i(TAG, "-----------------------------------");
		}

		Hashtable<String,String> igList;

		igList = parseCommand(igXml);

		if (DEBUG) {
			Log.i(TAG, "package:"+ igList.get("package"));
			Log.i(TAG, "activity:" + igList.get("activity"));
			Log.i(TAG, "time:" + igList.get("time"));
			Log.i(TAG, "start:" + igList.get("start"));
			Log.i(TAG, "end:" + igList.get("end"));
			Log.i(TAG, "type:" + igList.get("type"));
		}

		//----アプリ起動用インテント生成----//
		//ローカルパッケージ指定の場合は起動パッケージを置き換える
		String pkgName = igList.get("package");
		if(pkgName.indexOf(BLOCCO_PKG + "|") != -1){
			pkgName = BLOCCO_PKG;
		}
		//アクションを設定
		Intent sIntent = new Intent("com.almevex.output.IGACTION");

		//コマンド文字列をエクストラに設定
		sIntent.putExtra("COMMAND", igXml);

		//パッケージ名をエクストラに設定
		sIntent.putExtra("PACKAGE", mPackage);


		sIntent.setClassName(pkgName, igList.get("activity"));
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The intent is returned without being started, so a receiver can hand it to
		// invokeIntentFromReceiver.
		return sIntent;
	}

	/**
	 * コメントを設定します。
	 * <Parameter>
	 * comment	 : コメント
	 */
	public void setComment(String comment) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"setComment()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "comment:"+ comment);
		}
		mComment = comment;

	}
	/**
	 * アクティビティを設定します。
	 * <Parameter>
	 * activity	 : アクティビティ
	 */
	public void setActivity(String activity) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"setActivity()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "activity:"+ activity);
		}
		mActivity = activity;

	}
	/**
	 * パッケージを設定します。
	 * <Parameter>
	 * packageName	 : パッケージ
	 */
	public void setPackage(String packageName) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"setPackage()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "packageName:"+ packageName);
		}
		mPackage = packageName;
	}

	/**
	 * コマンドをパースする。
	 * <Parameter>
	 * xml	 : コマンド文字列
	 */
	public static Hashtable<String,String> parseCommand(String xml){
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"parseCommand()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "xml:"+ xml);
		}
		//解析クラス

		XmlPullParser xmlPullParser = Xml.newPullParser();
		//解析したデータを入れるハッシュ

		Hashtable<String,String> hasharray=null;

		// A bare & that does not begin an entity is not valid XML, so each & becomes a placeholder
		// before parsing. Tag names and text are mapped back when they are stored.
		try {
			xmlPullParser.setInput(
					new StringReader(xml.replaceAll("&", "0amp0")));
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		// 最初のイベントタイプを取得する
		int eventtype;
		Log.i(TAG, "Start Parse Command");
		try {
			// Walks the pull events once until END_DOCUMENT, carrying the last text seen in
			// tmpValue to the next end tag.
			eventtype = xmlPullParser.getEventType();
			String tmpValue = "";
			//ドキュメントが終わるまでループ
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				if (eventtype == XmlPullParser.START_DOCUMENT) {
					Log.i(TAG, "Start document");
				}
				else if (eventtype == XmlPullParser.END_DOCUMENT) {
					Log.i(TAG, "End document");
				}
				else if (eventtype == XmlPullParser.START_TAG) {
					Log.i(TAG, "Start tag");
					Log.i(TAG, "tag name:" + xmlPullParser.getName() );

					//タグ名を取得
					if("ig".equals(xmlPullParser.getName())){
						// The table is created only when an ig element opens; a second ig element
						// starts a fresh table and drops earlier entries.
						hasharray = new Hashtable<String,String>();
					}
				}
				else if (eventtype == XmlPullParser.END_TAG) {
					Log.i(TAG, "End tag");
					//タグ名を取得
					String tagName = xmlPullParser.getName();

					// Every closing tag except ig stores the most recent text under its name.
					// tmpValue is reset after each store, so an empty element like <end></end>
					// maps to "", and a repeated tag name keeps its last value.
					if(!"ig".equals(tagName))
					{
						hasharray.put(
								tagName.replaceAll("0amp0", "&")
								, tmpValue);
						Log.i(TAG, "put data:"+ tagName + "=" + tmpValue);
						tmpValue = "";

					}

				}
				else if (eventtype == XmlPullParser.TEXT) {
					// Only the latest text event is kept, and it is stored when the enclosing
					// element closes.
					tmpValue = xmlPullParser.getText();
					tmpValue = tmpValue.replaceAll("0amp0", "&");
					Log.i(TAG, "TEXT:" + tmpValue);
				}
				eventtype = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Log.i(TAG, "error: "+ e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "error: "+ e);
		}
		Log.i(TAG, "Finish Parse Command");
		Log.i(TAG, "hasharray:"+ hasharray);
		// Returns null when no ig start tag was reached, and the partly filled table when parsing
		// stops on an exception.
		return hasharray;
	}

	/**
	 * BroadcastReceiver内でActivityを生成する場合は<br>
	 * この関数を呼び出してください。<br>
	 * 10ミリ秒後にインテントを実行します。<br>
	 *
	 * <pre>
	 * ◇使用例◇<br>
	 * Intent igIntent = new Intent("com.almevex.output.IGACTION");<br>
	 * igIntent.putExtra("COMMAND", mCommand);<br>
	 * igIntent.setClassName(pkg, activity);<br>
	 * igIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);<br>
	 * manager.invokeIntentFromReceiver(this, igIntent, 0);<br>
	 * </pre>
	 *
	 * @param context コンテキスト
	 * @param intent インテント
	 * @param type インテントの実行種別設定<br>
	 * <pre>
	 *                  0 == startActivity
	 *                  1 == sendBroadcast
	 * </pre>
	 */
	public void invokeIntentFromReceiver(final Context context ,final Intent intent,final int type){
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS+"#"+"invokeIntentFromReceiver()");
			Log.i(TAG, "-----------------------------------");
		}
		//ハンドラ生成
		MyHandler handler = new MyHandler(context, intent);
		//メッセージ生成
		Message msg = handler.obtainMessage();
		// Any other type leaves what at the default 0 from obtainMessage, which handleMessage
		// treats as startActivity.
		if(type == MyHandler.HANDLER_EVENT_START_ACTIVITY){
			msg.what = MyHandler.HANDLER_EVENT_START_ACTIVITY;
		}else if(type == MyHandler.HANDLER_EVENT_SEND_BROADCAST){
			msg.what = MyHandler.HANDLER_EVENT_SEND_BROADCAST;
		}

		try{
			// The handler is created on the calling thread and bound to that thread's looper, so
			// the action runs on that thread about 10 ms later, after the caller has returned.
			handler.sendMessageDelayed(msg, 10);
		}catch(Exception e){
			Log.e(TAG, "installPlugin:" ,e);
			e.printStackTrace();
		}
	}
	//----handler----//
	private class MyHandler extends Handler{

		//----Context----//
		private Context context;
		//----Intent----//
		private Intent intent;

		//----イベント種別----//
		private static final int HANDLER_EVENT_START_ACTIVITY = 0;
		/**
		 * These values match the type argument documented on invokeIntentFromReceiver: 0 starts an
		 * activity and 1 sends a broadcast.
		 */
		private static final int HANDLER_EVENT_SEND_BROADCAST = 1;

		/**
		 * Each handler carries exactly one context and intent, and invokeIntentFromReceiver
		 * creates a new one for every call.
		 */
		public MyHandler(Context context ,Intent intent){
			if (DEBUG) {Log.i(TAG , CLASS + "#" + "MyHandler()");}
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void handleMessage(Message msg){
			if (DEBUG) {Log.i(TAG , CLASS + "#" + "handleMessage()");}

			// A what value matching neither constant falls through and does nothing.
			switch(msg.what){
				case HANDLER_EVENT_START_ACTIVITY:
					// A null context or intent skips the action silently; a failure is logged and
					// the exception printed rather than thrown from the handler.
					if(context != null && intent != null){
						try{
							if (DEBUG) {Log.i(TAG , "startActivity");}
							context.startActivity(intent);
						}catch (Exception e) {
							Log.e(TAG, "Exception(case HANDLER_EVENT_START:)", e);
							e.printStackTrace();
						}
					}
					break;
				case HANDLER_EVENT_SEND_BROADCAST:
					if(context != null && intent != null){
						try{
							if (DEBUG) {Log.i(TAG , "sendBroadcast");}
							context.sendBroadcast(intent);
						}catch (Exception e) {
							// Here the exception is only logged, not printed.
							Log.e(TAG, "Exception(case HANDLER_EVENT_INSTALL:)" ,e);
						}
					}
					break;
			}
		}
	}
}
