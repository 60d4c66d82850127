/*
 * Builds broadcast intents that register a plugin or report an event to one fixed target package,
 * assembles an XML command string that is returned as an activity result, and parses that XML back
 * into key-value maps. To register, a plugin calls the setters and then installPlugin or
 * installOutputPlugin, which copy those fields into intent extras. For an event, each setCommand
 * call appends one element inside the pipe element that eventCommand starts with. saveEvent then
 * closes that element and hands it back through setResult, and pasrseCommand reads the same format
 * back. invokeIntentFromReceiver delays starting an activity or sending a broadcast by passing it
 * through a short-lived Handler.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BlockManager {
	/**
	 * The install methods read these public fields, and each one stays an empty string until its
	 * setter runs.
	 */
	public String appName = "";
	public String activityName = "";
	public String serviceName = ""; //入力プラグイン用
	public String packageName = ""; //パッケージIDの指定
	public String receiverName = ""; //出力プラグイン用
	/**
	 * This starts as an open pipe tag, and setCommand appends to it; it becomes a complete pipe
	 * element only once saveEvent appends the closing tag.
	 */
	public String eventCommand = "<pipe>"; //コマンド生成用変数

	private static final String TAG = "TPON_MANAGER";
	/**
	 * Enables debug logging.
	 */
	private static final boolean DEBUG = true;
	/**
	 * This is the context for the broadcasts sent by sendEventcast, installPlugin and
	 * installOutputPlugin, and only the two-argument constructor sets it.
	 */
	private Context mContext;

	public BlockManager(){
	}

	/**
	 * コンストラクタ
	 * 
	 * @param intent : プラグイン自身のIntent
	 * @param context : プラグイン自身のcontext
	 */
	public BlockManager(Intent intent, Context context){
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager");
		if(DEBUG) Log.i(TAG," ");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		// The package comes from the plugin's own intent, so if that intent names no package,
		// packageName is null and the install extras carry null.
		this.setPackage(intent.getPackage());
		mContext=context;
	}

	/**
	 * イベントキャストを送信 
	 * 
	 * @param pkgName : プラグイン自身のpackageName
	 */
	public void sendEventcast(String pkgName){
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#sendEventcast()");
		if(DEBUG) Log.i(TAG,"### ProcessID: E101 ###");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		//相手先インテントの生成
		Intent sIntent = new Intent("jp.tpon.EVENTCAST");
		sIntent.setPackage("com.welvaza.tpon");
		sIntent.putExtra("PKGNAME",pkgName);
		//sendBroadcast
		mContext.sendBroadcast(sIntent);
	}

	/**
	 * コマンドXMLを解析し、pipeごとのHashtableのリストを返す
	 * 
	 * @param command : コマンドXML
	 * @return pipeごとのHashtableのリスト
	 */
	public static ArrayList<Hashtable<String,String>> pasrseCommand(String command) throws XmlPullParserException{
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#pasrseCommand()");
		if(DEBUG) Log.i(TAG,"### ProcessID: E107--3 ###");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		//return Hashtableの作成
		ArrayList<Hashtable<String,String>> contents = new ArrayList<Hashtable<String,String>>(); //コマンドパイプを格納するarray
		// This is the map for the pipe being read; a new one is created at each pipe start tag and
		// again after each pipe end tag.
		Hashtable<String,String> hasharray = null;
		//XmlPullParserの設定
		XmlPullParser xmlPullParser = Xml.newPullParser();
		//コマンドをセット
		xmlPullParser.setInput(new StringReader(command));
		try {
			int eventType=xmlPullParser.getEventType();
			//start document
			String text="";
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_DOCUMENT) {
					if(DEBUG) Log.i(TAG,"Start document");
				} else if(eventType == XmlPullParser.END_DOCUMENT) {
					if(DEBUG) Log.i(TAG,"End document");
				} else if(eventType == XmlPullParser.START_TAG) {
					// An element with no text of its own is stored with an empty value.
					text="";
					if("pipe".equals(xmlPullParser.getName())){
						hasharray = new Hashtable<String,String>();
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					// For example, with <pipe><a>1</a><b>2</b></pipe>, the a and b end tags put
					// a=1 and b=2, and the pipe end tag adds that map, giving a list with one map.
					// A repeated element name inside one pipe overwrites the earlier value,
					// because a Hashtable keeps one value per key.
					if("pipe".equals(xmlPullParser.getName())){
						contents.add(hasharray);
						hasharray = new Hashtable<String,String>();
					}else{
							hasharray.put(xmlPullParser.getName(),text);
					}
					if(DEBUG) Log.i(TAG,xmlPullParser.getName()+"="+text);
				} else if(eventType == XmlPullParser.TEXT) {
					if(DEBUG) Log.i(TAG,"Text "+xmlPullParser.getText());
					text=xmlPullParser.getText();
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the loop stops and only the maps already added are
			// returned, so a pipe whose end tag was never reached is lost.
			e.printStackTrace();
			if(DEBUG) Log.i(TAG,"error: "+e);
		} catch (IOException e) {
			e.printStackTrace();
			if(DEBUG) Log.i(TAG,"error: "+e);
		}
		//ハッシュリストを渡す
		return contents;
	}

	/**
	 * プラグイン名称の設定
	 * 入力・出力プラグイン共通。例:「Twitter」
	 * 
	 * @param newName : プラグインの名称
	 * @return void 
	 */
	public void setName(String newName){
		appName=newName;
	}

	/**
	 * Activity名称の設定
	 * 入力プラグイン用。例:"TPONMainActivity"
	 * 
	 * @param actName : アクティビティのクラス名
	 * @return void
	 */
	public void setActivity(String actName){
		activityName=actName;
	}

	/**
	 * Service名称の設定
	 * 入力プラグイン用。プラグインのServiceクラス名を定義。
	 * 
	 * @param sName : Serviceクラス名
	 * @return void
	 */
	public void setService(String sName){
		serviceName=sName;
	}

	/**
	 * Receiver名称の設定
	 * 出力プラグイン用。プラグインのReceiverクラス名を定義。
	 * 
	 * @param recName : Receiverクラス名
	 * @return void
	 */
	public void setReceiver(String recName){
		receiverName=recName;
	}

	/**
	 * パッケージ名の設定
	 * 
	 * @param pack : パッケージパス
	 * @return void
	 */
	private void setPackage(String pack){
		packageName=pack;
	}

	/**
	 * 入力プラグインをBloccoに登録
	 * 
	 * @return void
	 */
	public void installPlugin(){
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#installPlugin()");
		if(DEBUG) Log.i(TAG,"### ProcessID: E102");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		if(DEBUG) Log.i(TAG,"pkgName:"+packageName);
		if(DEBUG) Log.i(TAG,"appName:"+appName);
		if(DEBUG) Log.i(TAG,"activityName:"+activityName);
		if(DEBUG) Log.i(TAG,"seviceName:"+serviceName);
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		// This sends the fields as the PKGNAME, APPNAME, ACTNAME and SERNAME extras, so the
		// setters must run before this call.
		Intent sIntent = new Intent("jp.tpon.INSTALL");
		sIntent.setPackage("com.welvaza.tpon");
		sIntent.putExtra("PKGNAME",packageName);
		sIntent.putExtra("APPNAME",appName);
		sIntent.putExtra("ACTNAME",activityName);
		sIntent.putExtra("SERNAME",serviceName);
		mContext.sendBroadcast(sIntent);
	}

	/**
	 * 出力プラグインをBloccoに登録
	 * 
	 * @return void
	 */
	public void installOutputPlugin(){
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#installPlugin()");
		if(DEBUG) Log.i(TAG,"### O102 ###");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		if(DEBUG) Log.i(TAG,"pkgName:"+packageName);
		if(DEBUG) Log.i(TAG,"appName:"+appName);
		if(DEBUG) Log.i(TAG,"activityName:"+activityName);
		if(DEBUG) Log.i(TAG,"receiverName:"+receiverName);
		if(DEBUG) Log.i(TAG,"action:jp.tpon.OUTPUT_INSTALL");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		// This differs from installPlugin only in its action and in sending receiverName under
		// RECNAME in place of the service name.
		Intent sIntent = new Intent("jp.tpon.OUTPUT_INSTALL");
		sIntent.setPackage("com.welvaza.tpon");
		sIntent.putExtra("PKGNAME",packageName);
		sIntent.putExtra("APPNAME",appName);
		sIntent.putExtra("ACTNAME",activityName);
		sIntent.putExtra("RECNAME",receiverName);
		mContext.sendBroadcast(sIntent);
	}

	/**
	 * コマンドを追加
	 * 
	 * @param cmd : コマンド名称
	 * @param value : コマンドの値
	 * @return void
	 */
	public void setCommand (String cmd, String value){
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#setCommand()");
		if(DEBUG) Log.i(TAG,"### E202 ###");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		if(DEBUG) Log.i(TAG,"cmd:"+cmd);
		if(DEBUG) Log.i(TAG,"value:"+value);
		if(DEBUG) Log.i(TAG," ");
		if(DEBUG) Log.i(TAG,"-----------------------------------");

		// Each call adds one child element, in call order. cmd becomes the element name, which
		// pasrseCommand uses as the key. The value is escaped, and the parser reads it back as given.
		eventCommand += "<"+cmd+">"+String.valueOf(value).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")+"</"+cmd+">";
	}

	/**
	 * Blocco用イベントをBloccoに保存
	 * 
	 * @return void
	 */
	public void saveEvent (Activity activity){
		// Nothing is reset after the closing tag is appended, so any later setCommand or saveEvent
		// call keeps adding to the same string.
		eventCommand += "</pipe>";
		if(DEBUG) Log.i(TAG,"***********************************");
		if(DEBUG) Log.i(TAG,"TPONEventManager#saveEvent()");
		if(DEBUG) Log.i(TAG,"### E203 ###");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		if(DEBUG) Log.i(TAG,"xml:"+eventCommand);
		if(DEBUG) Log.i(TAG," ");
		if(DEBUG) Log.i(TAG,"-----------------------------------");
		//Bundleの生成と呼び出し先インテントの生成
		Intent oIntent = new Intent();
		oIntent.putExtra("COMMAND",eventCommand);
		// The caller of this activity gets the XML as the COMMAND extra of the result intent once
		// the activity finishes.
		activity.setResult(android.app.Activity.RESULT_OK,oIntent); 			
	}

	/**
	 * Handler経由でIntentを少し遅らせて実行する
	 * 
	 * @param processEventType : 0ならActivity起動、1ならBroadcast送信
	 * 
	 * @return void
	 */
	public void invokeIntentFromReceiver(Context context, Intent intent, int processEventType) {
		// Each call makes a new handler bound to the calling thread's looper, and that handler
		// holds the context and intent until the message is handled.
		MyHandler handler = new MyHandler(context, intent);
		Message message = handler.obtainMessage();

		if(processEventType == MyHandler.HANDLER_EVENT_START_ACTIVITY) {
			// 起動したいActivityに応じて、処理をふりわける.
			message.what = MyHandler.HANDLER_EVENT_START_ACTIVITY;
		}else if(processEventType == MyHandler.HANDLER_EVENT_SEND_BROADCAST) {
			message.what = MyHandler.HANDLER_EVENT_SEND_BROADCAST;
		}

		try {
			// MessageをQueueに送る.
			handler.sendMessageDelayed(message, 10);
		} catch (Exception e) {
			Log.e(TAG, "installPlugin:", e);
		}
	}


	/**
	 * This runs the delayed action chosen by message.what, using the context and intent it was
	 * built with, and as an inner class it shares TAG and DEBUG with BlockManager.
	 */
	private class MyHandler extends Handler {

		private static final int HANDLER_EVENT_START_ACTIVITY = 0;
		private static final int HANDLER_EVENT_SEND_BROADCAST = 1;

		private Context context;
		private Intent intent;

		public MyHandler(Context c, Intent i) {
			context = c;
			intent = i;
		}

		/**
		 * Override methods
		 */
		@Override
		public void handleMessage(Message msg) {
			if(DEBUG) Log.i(TAG,"***********************************");
			if(DEBUG) Log.i(TAG,"MyHandler#handleMessage");
			if(DEBUG) Log.i(TAG,"-----------------------------------");
			switch(msg.what) {
			case HANDLER_EVENT_START_ACTIVITY:
				// If the context or intent is null, the action is skipped without any log, and
				// exceptions from startActivity are logged and not rethrown.
				if (context != null && intent != null) {
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "Exception(case HANDLER_EVENT_START:)", e);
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
					}
				}
				break;
			}
		}
	}


}
