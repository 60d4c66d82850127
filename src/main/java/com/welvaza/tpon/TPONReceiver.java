/*
 * Receives plugin-registration, package-change, boot and emulator broadcasts and routes each one
 * by its action string in onReceive. Registration actions read extras from the intent and pass
 * them to an add method, which asks the matching exist method whether a row is already in that
 * content-provider table, then updates or inserts the row and posts a status notification. Package
 * removal deletes that package's rows from the event, output and input tables. Package addition
 * sends three install broadcasts to the new package through delayed handler messages. Every helper
 * reads the static context saved at the top of onReceive, so onReceive must run before any of
 * them.
 */
package com.welvaza.tpon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.almevex.plugin.BloccoOutputManager;
import com.welvaza.tpon.plugin.TPONPlugins;

/**
 * Single entry point for every broadcast this receiver handles. Its only shared state is the
 * static context below; MyHandler is created per broadcast and holds its own context and intent.
 */
public class TPONReceiver extends BroadcastReceiver {

	/**
	 * Compile-time switch for the verbose dumps. Many log calls below are outside these checks and
	 * always run.
	 */
	private static final boolean DEBUG = true;
	private static final String CLASS = "TPONReceiver";
	private static final String TAG = "TPON_RECEIVER";

	/**
	 * Overwritten at the start of every onReceive and read by all helpers, including the static
	 * ones, so it always holds the context of the most recent broadcast. As a static field it
	 * stays null until the first broadcast arrives.
	 */
	private static Context mContext;

	private static String BLOCCO_PKG = "com.welvaza.tpon";

	/**
	 * EventアプリをTPONに登録する時のアクション.
	 */
	private static final String ACTION_EVENT_INSTALL = "com.almevex.main.EVENT_INSTALL";
	/**
	 * OutputアプリをTPONに登録する時のアクション.
	 */
	private static final String ACTION_OUTPUT_INSTALL = "com.almevex.main.OUTPUT_INSTALL";
	/**
	 * InputアプリをTPONに登録する時のアクション.
	 */
	private static final String ACTION_INPUT_INSTALL = "com.almevex.main.INPUT_INSTALL";

	/**
	 * ProcessアプリをTPONに登録する時のアクション.
	 */
	private static final String ACTION_PROCESS_INSTALL = "jp.tpon.PROCESS_INSTALL";

	/**
	 * Eventアプリがイベントを配信する時のアクション.
	 */
	private static final String ACTION_EVENT = "com.almevex.event.CHANGE";

	/**
	 * デバッグ起動：Event Emulatorを利用する時のアクション
	 */
	private static final String ACTION_EVENT_EMU = "com.almevex.event.emu.CHANGE";

	/**
	 * デバッグ起動：Event Emulatorを利用する時のアクション
	 */
	private static final String ACTION_EVENT_EMU_SETTING = "com.almevex.event.emu.SETTING";

	/**
	 * デバッグ起動：Output Emulatorを利用する時のアクション
	 */
	private static final String ACTION_OUTPUT_EMU = "jp.tpon.OUTPUT.EMU";

	/**
	 * インテントから、各追加APKの情報を取り出す時のバリュー。
	 */
	private static final String INTENT_NAME_APPTYPE = "APPTYPE";

	/**
	 * The event, output, change and app-package keys all name the same extra, so whichever
	 * constant a branch uses, it reads the same value from the intent.
	 */
	private static final String INTENT_NAME_EVENT_PKG = "PKGNAME";

	private static final String INTENT_NAME_OUTPUT_PKG = "PKGNAME";

	private static final String INTENT_NAME_CHANGE_PKG = "PKGNAME";
	private static final String INTENT_NAME_CHANGE_LOCALPKG = "LOCALPKG";

	private static final String INTENT_NAME_APP_NAME = "APPNAME";

	private static final String INTENT_NAME_APP_PACKAGE = "PKGNAME";
	private static final String INTENT_NAME_APP_ACTIVITY = "ACTNAME";

	private static final String INTENT_NAME_APP_SERVICE = "SERNAME";
	private static final String INTENT_NAME_APP_RECEIVER = "RECNAME";

	private static final String INTENT_NAME_APP_INTRO = "INTRO";
	private static final String INTENT_NAME_APP_FORMAT_TYPE = "OUTPUT_FORMAT";
	private static final String INTENT_NAME_APP_URL = "URL";

	/** Input用 **/
	private static final String INTENT_NAME_APP_PNAME = "APPLICATION_NAME";
	/**
	 * Input registrations read their own key set, which differs from the event, output and process
	 * actions; INTRO is the only extra name they share.
	 */
	private static final String INTENT_NAME_INPUT_PACKAGE = "PACKAGE_NAME";
	private static final String INTENT_NAME_INPUT_ACTIVITY = "ACTIVITY_NAME";
	private static final String INTENT_NAME_INPUT_SERVICE = "SERVICE_NAME";
	private static final String INTENT_NAME_INPUT_APPTYPE = "APP_TYPE";
	private static final String INTENT_NAME_APP_INVOKE = "INVOKE_TYPE";
	private static final String INTENT_NAME_APP_PROCESS_ID = "PROCESS_ID";
	private static final String INTENT_NAME_APP_COMMAND = "INPUT_COMMAND";
	private static final String INTENT_NAME_APP_INFORMAT = "IN_FORMAT";
	private static final String INTENT_NAME_APP_OUTFORMAT = "OUT_FORMAT";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Saved before dispatch because the add, exist, uninstall and notification helpers reach
		// the content resolver and system services only through this field.
		mContext = context;
		String action = intent.getAction();
		Log.i(TAG, " ");
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#onReceiver");
		if (DEBUG) {
			Log.i(TAG, "action:" + action);
		}
		// The action is tested against each branch in a fixed order and the first match wins. An
		// action that matches none of the named constants falls through to the last branch, which
		// treats it as a package added or removed broadcast.
		if (action.equals(ACTION_EVENT_INSTALL)) {
			// Event追加用のBroadcast受信時
			String eventName = intent
					.getStringExtra(INTENT_NAME_APP_NAME);
			String eventPkg = intent
					.getStringExtra(INTENT_NAME_APP_PACKAGE);
			String eventActivity = intent
					.getStringExtra(INTENT_NAME_APP_ACTIVITY);
			String eventService = intent
					.getStringExtra(INTENT_NAME_APP_SERVICE);
			// When the sender leaves extras out, the format falls back to 0 and the app type to 1.
			// Only an explicit app type of 2 changes the stored package key in addEventPlugin.
			int eventFormat = intent.getIntExtra(
					INTENT_NAME_APP_FORMAT_TYPE, 0);
			String eventIntro = intent
					.getStringExtra(INTENT_NAME_APP_INTRO);
			String eventUrl = intent.getStringExtra(INTENT_NAME_APP_URL);
			int appType = intent.getIntExtra(INTENT_NAME_APPTYPE, 1);
			if (DEBUG) {
				Log.i(TAG, "===================================");
				Log.i(TAG, CLASS + "#onReceiver()");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "appName:" + eventName);
				Log.i(TAG, "packageName:" + eventPkg);
				Log.i(TAG, "activityName:" + eventActivity);
				Log.i(TAG, "serviceName:" + eventService);
				Log.i(TAG, "outputFormat:" + eventFormat);
				Log.i(TAG, "introText:" + eventIntro);
				Log.i(TAG, "url:" + eventUrl);
				Log.i(TAG, "appType:" + appType);
			}
			// Name and package are the only required extras. A registration missing either one is
			// dropped with no notification and no provider write.
			if (eventName != null && eventPkg != null) {
				addEventPlugin(eventName, eventPkg, eventActivity,
						eventService, eventIntro, eventUrl, appType, eventFormat);
			}
		} else if (action.equals(ACTION_OUTPUT_INSTALL)) {
			Log.i(TAG, " ");
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onReceiver");
			Log.i(TAG, "-----------------------------------");
			// Output追加用のBroadcast受信時
			Log.i(TAG, "action:" + ACTION_OUTPUT_INSTALL);

			String outputName = intent
					.getStringExtra(INTENT_NAME_APP_NAME);
			String outputPkg = intent
					.getStringExtra(INTENT_NAME_APP_PACKAGE);
			String outputActivity = intent
					.getStringExtra(INTENT_NAME_APP_ACTIVITY);
			String outputReceiver = intent
					.getStringExtra(INTENT_NAME_APP_RECEIVER);
			String outputIntro = intent
					.getStringExtra(INTENT_NAME_APP_INTRO);
			String outputUrl = intent.getStringExtra(INTENT_NAME_APP_URL);
			// The output app type also defaults to 1; a value of 2 makes addOutputPlugin prefix
			// the stored package key.
			int appType = intent.getIntExtra(INTENT_NAME_APPTYPE, 1);
			if (DEBUG) {
				Log.i(TAG, "appName:" + outputName);
				Log.i(TAG, "packageName:" + outputPkg);
				Log.i(TAG, "activityName:" + outputActivity);
				Log.i(TAG, "receiverName:" + outputReceiver);
				Log.i(TAG, "introText:" + outputIntro);
				Log.i(TAG, "url:" + outputUrl);
				Log.i(TAG, "appType:" + appType);
			}
			if (outputName != null && outputPkg != null) {
				addOutputPlugin(outputName, outputPkg, outputActivity,
						outputReceiver, outputIntro, outputUrl, appType);
			}
		} else if (action.equals(ACTION_INPUT_INSTALL)) {
			// Input追加用のBroadcast受信時
			String name = intent.getStringExtra(INTENT_NAME_APP_PNAME);
			String inputPkg = intent
					.getStringExtra(INTENT_NAME_INPUT_PACKAGE);
			String processId = intent
					.getStringExtra(INTENT_NAME_APP_PROCESS_ID);
			String activityName = intent
					.getStringExtra(INTENT_NAME_INPUT_ACTIVITY);
			String serviceName = intent
					.getStringExtra(INTENT_NAME_INPUT_SERVICE);
			String inFormat = intent.getStringExtra(INTENT_NAME_APP_INFORMAT);
			String outFormat = intent
					.getStringExtra(INTENT_NAME_APP_OUTFORMAT);
			String command = intent.getStringExtra(INTENT_NAME_APP_COMMAND);
			String invoke = intent.getStringExtra(INTENT_NAME_APP_INVOKE);
			String inputIntro = intent
					.getStringExtra(INTENT_NAME_APP_INTRO);
			// The input app type comes from APP_TYPE rather than APPTYPE and defaults to 0, so
			// only an explicit 2 makes addInputPlugin build its key from the service name.
			int appType = intent.getIntExtra(INTENT_NAME_INPUT_APPTYPE, 0);

			Log.i(TAG, " ");
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onReceiver");
			Log.i(TAG, "### PI101 ###");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "ACTION:jp.tpon.INPUT_INSTALL");
			Log.i(TAG, " ");
			Log.i(TAG, "Call addInputPlugin()");
			Log.i(TAG, " ");
			Log.i(TAG, "appName:" + name);
			Log.i(TAG, "packageName:" + inputPkg);
			Log.i(TAG, "activityName:" + activityName);
			Log.i(TAG, "serviceName:" + serviceName);
			Log.i(TAG, "intro:" + inputIntro);
			Log.i(TAG, "command:" + command);
			Log.i(TAG, "inFormat:" + inFormat);
			Log.i(TAG, "outFormat:" + outFormat);
			Log.i(TAG, "processId:" + processId);
			Log.i(TAG, "invoke:" + invoke);
			Log.i(TAG, "appType:" + appType);
			Log.i(TAG, "-----------------------------------");
			// The intro extra goes into the processName parameter slot of addInputPlugin, so it is
			// stored in the pname column, and processId goes into the process column.
			if (name != null && inputPkg != null) {
				addInputPlugin(name, inputPkg, inputIntro, processId, activityName,
						serviceName, command, inFormat, outFormat, invoke,appType);
			}
		} else if (action.equals(ACTION_PROCESS_INSTALL)) {

			String processName = intent
					.getStringExtra(INTENT_NAME_APP_NAME);
			String processPkg = intent
					.getStringExtra(INTENT_NAME_APP_PACKAGE);
			String processActivity = intent
					.getStringExtra(INTENT_NAME_APP_ACTIVITY);
			String processService = intent
					.getStringExtra(INTENT_NAME_APP_SERVICE);
			String processIntro = intent
					.getStringExtra(INTENT_NAME_APP_INTRO);
			int outputFormatType = intent.getIntExtra(
					INTENT_NAME_APP_FORMAT_TYPE, 0);
			// The process app type defaults to 0. Unlike event and output registration, process
			// apps never get a prefix on their package.
			int appType = intent.getIntExtra(INTENT_NAME_APPTYPE, 0);

			Log.i(TAG, " ");
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onReceiver");
			Log.i(TAG, "### PE101 ###");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "ACTION:jp.tpon.INSTALL");
			Log.i(TAG, " ");
			Log.i(TAG, "Call addEventPlugin()");
			Log.i(TAG, " ");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "APPNAME:" + processName);
			Log.i(TAG, "APPTYPE:" + appType);
			Log.i(TAG, "introText:" + processIntro);

			// As with the other kinds, a missing name or package skips the registration without
			// any notification.
			if (processName != null && processPkg != null) {
				addProcessPlugin(processName, processPkg, processActivity,
						processService, processIntro, outputFormatType, appType);
			}
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onReceiver");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "Intent.getAction():ACTION_BOOT_COMPLETED");
			// BootCompletedのインテントを受け取ったら、Serviceを起動する
			Intent i = new Intent(context, TPONService.class);
			// The service is started with this install action after boot; the receiver itself does
			// no registration work at boot.
			i.setAction("jp.tpon.INSTALL");
			context.startService(i);
		} else if (action.equals(ACTION_EVENT)) {
			// デバッグ起動Log

			if (DEBUG == true) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#onReceiver");
				Log.i(TAG, "### ProccedID: E102 ###");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG,
						"pkgName: " + intent.getStringExtra(INTENT_NAME_CHANGE_PKG));
				Log.i(TAG, "localpkg: " + intent.getStringExtra(INTENT_NAME_CHANGE_LOCALPKG));
				Log.i(TAG, "Broadcast Received: jp.tpon.EVENTCAST");
			}
			// The broadcast is forwarded only when the package extra is present. The local package
			// extra is copied as it is, null included, so the service must accept a missing value.
			if (intent.getStringExtra(INTENT_NAME_CHANGE_PKG) != null) {
				// An explicit component intent is used, so the request reaches TPONService
				// whatever action string it carries.
				Intent i = new Intent(context, TPONService.class);
				i.setAction("com.almevex.main.EVENTCAST");
				i.putExtra(INTENT_NAME_CHANGE_PKG,
						intent.getStringExtra(INTENT_NAME_CHANGE_PKG));
				i.putExtra(INTENT_NAME_CHANGE_LOCALPKG,
						intent.getStringExtra(INTENT_NAME_CHANGE_LOCALPKG));
				context.startService(i);

				if (DEBUG == true) {
					Log.i(TAG, "### ProccesID: E102 ###");
					Log.i(TAG, "broadcast: jp.tpon.EVENTCAST");
					Log.i(TAG, "pkgName: "
							+ intent.getStringExtra(INTENT_NAME_CHANGE_PKG));
					Log.i(TAG, "start TPONService by TPON Receiver");
					Log.i(TAG, "-----------------------------------");
				}
			}

		} else if (action.equals(ACTION_EVENT_EMU)) {

			String pkgname = intent
					.getStringExtra(INTENT_NAME_EVENT_PKG);

			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#onReceiver");
				Log.i(TAG, "action:jp.tpon.EVENTCAST.EMU");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "pkgName: "
						+ intent.getStringExtra(INTENT_NAME_EVENT_PKG));
			}

			// The toast is always shown. With no package it shows the prompt instead of the
			// package line. An empty string also gets the prompt, but the service is still started
			// below because that check tests only for null.
			String toastText = "[ Blocco SDK ]\n\n";
			if (pkgname != null && !pkgname.equals("")) {
				toastText += "Eventプラグインアプリの変化の通知を受けました。\n";
				toastText += "PACKAGE:" + pkgname;
			} else {
				toastText += "パッケージ名を指定してください。\n";
			}

			Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();

			if (intent.getStringExtra(INTENT_NAME_EVENT_PKG) != null) {
				Intent i = new Intent(context, TPONService.class);
				i.setAction("jp.tpon.EVENTCAST.EMU");
				i.putExtra(INTENT_NAME_EVENT_PKG,
						intent.getStringExtra(INTENT_NAME_EVENT_PKG));
				// The COMMAND extra is passed through unchanged and may be null if the emulator
				// sent none.
				i.putExtra("COMMAND",
						intent.getStringExtra("COMMAND"));
				// Adds an SDK extra set to true, which the normal event-change path does not send,
				// so the service can tell the two requests apart by this extra as well as by
				// action.
				i.putExtra("SDK", true);
				context.startService(i);
			}

		} else if (action.equals(ACTION_EVENT_EMU_SETTING)) {

			String pkgname = intent
					.getStringExtra(INTENT_NAME_EVENT_PKG);

			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#onReceiver");
				Log.i(TAG, "action:" + ACTION_EVENT_EMU_SETTING);
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "pkgName: "
						+ intent.getStringExtra(INTENT_NAME_EVENT_PKG));
			}

			String toastText = "[ Blocco SDK ]\n\n";
			if (pkgname != null && !pkgname.equals("")) {
				toastText += "Eventプラグインアプリの" + "Activityを起動します。" + "\n";
				toastText += "PACKAGE:" + pkgname;
			} else {
				toastText += "パッケージ名を指定してください。\n";
			}

			Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();

			// The settings intent is limited to the given package with setPackage.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context has no activity task
			// to start into.
			Intent tIntent = new Intent(
					"com.almevex.event.SETTING");
			tIntent.setPackage(pkgname);
			tIntent.putExtra("SDK", true);
			tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The launch is handed to the output manager with request code 0 instead of being
			// started on the context here.
			BloccoOutputManager bloccoOutput = new BloccoOutputManager(
					mContext);
			bloccoOutput.invokeIntentFromReceiver(mContext, tIntent, 0);

		} else if (action.equals(ACTION_OUTPUT_EMU+".SERVICE")) {

			String pkgname = intent
					.getStringExtra(INTENT_NAME_OUTPUT_PKG);

			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#onReceiver");
				Log.i(TAG, "action:" + ACTION_OUTPUT_EMU);
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "pkgName: "
						+ intent.getStringExtra(INTENT_NAME_OUTPUT_PKG));
			}

			String toastText = "[ Blocco SDK ]\n\n";
			if (pkgname != null && !pkgname.equals("")) {
				toastText += "Outputプラグインアプリの出力を受けつけました。\n";
				toastText += "PACKAGE:" + pkgname;
			} else {
				toastText += "パッケージ名を指定してください。\n";
			}

			Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();

			if (intent.getStringExtra(INTENT_NAME_OUTPUT_PKG) != null) {
				// Unlike the event emulator path, this forward adds no SDK extra; it carries only
				// the package and COMMAND.
				Intent i = new Intent(context, TPONService.class);
				i.setAction(ACTION_OUTPUT_EMU);
				i.putExtra(INTENT_NAME_OUTPUT_PKG,
						intent.getStringExtra(INTENT_NAME_OUTPUT_PKG));
				i.putExtra("COMMAND",
						intent.getStringExtra("COMMAND"));
				context.startService(i);
			}

		} else if (action.equals(ACTION_OUTPUT_EMU+".ACTIVITY")) {

			String pkgname = intent
					.getStringExtra(INTENT_NAME_OUTPUT_PKG);

			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#onReceiver");
				Log.i(TAG, "action:" + ACTION_OUTPUT_EMU+".ACTIVITY");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "pkgName: "
						+ intent.getStringExtra(INTENT_NAME_OUTPUT_PKG));
			}

			String toastText = "[ Blocco SDK ]\n\n";
			if (pkgname != null && !pkgname.equals("")) {
				toastText += "Outputプラグインアプリの" + "Activityを起動します。" + "\n";
				toastText += "PACKAGE:" + pkgname;
			} else {
				toastText += "パッケージ名を指定してください。\n";
			}

			Toast.makeText(mContext, toastText, Toast.LENGTH_LONG).show();

			Intent tIntent = new Intent("jp.tpon.SETTING");
			tIntent.setPackage(pkgname);
			tIntent.putExtra("SDK", true);
			tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			BloccoOutputManager bloccoOutput = new BloccoOutputManager(
					mContext);
			bloccoOutput.invokeIntentFromReceiver(mContext, tIntent, 0);

		} else {

			// Any action not matched above reaches this branch. The package is the data URI's
			// scheme-specific part, so data of package:a.b.c gives a.b.c.
			String pname = intent.getData().getSchemeSpecificPart();
			// EXTRA_REPLACING is true when a removal is part of an update and false when the extra
			// is missing.
			boolean isReplacing = intent.getBooleanExtra(
					Intent.EXTRA_REPLACING, false);

			if (DEBUG) {
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "replaccing: " + isReplacing);
				Log.i(TAG, "packageName: " + pname);
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "getPackage(): " + intent.getPackage());
				Log.i(TAG, "getScheme(): " + intent.getScheme());
				Log.i(TAG, "getType(): " + intent.getType());
				Log.i(TAG, "getData(): " + intent.getData().toString());
				Log.i(TAG, "toUri(): " + intent.toURI());
				Log.i(TAG, "getAction(): " + intent.getAction());
				Log.i(TAG, "getComponent(): " + intent.getComponent());
				Log.i(TAG, "getFlag(): " + intent.getFlags());
				Log.i(TAG, "getDataString(): " + intent.getDataString());
				Log.i(TAG,
						"icon"
								+ intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
				Log.i(TAG, "-----------------------------------");
			}

			// A newly added package is asked to register itself, through the install broadcasts
			// sent by installCast, instead of being written to a table here.
			if (action
					.equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.i(TAG, "intent: Intent.ACTION_PACKAGE_ADDED");
				Log.i(TAG, "getData(): " + intent.getData().toString());
				installCast(context, intent);
			} else {
				if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

					// An update sends a removal with replacing set. Skipping that case keeps the
					// plugin rows of a package that is only being upgraded.
					if (!isReplacing) {

						String pkgName = intent.getData()
								.getSchemeSpecificPart();

						if (DEBUG == true) {
							Log.i(TAG, "### PE102 ###");
							Log.i(TAG, "Intent.getAction(): Intent.ACTION_PACKAGE_REMOVED");
							Log.i(TAG, "-----------------------------------");
						}
						// All three tables are cleared because the removed package may have
						// registered as any of these kinds; process rows are left alone. Only rows
						// whose key equals the plain package name match, so keys stored with the
						// app-type-2 prefix are not matched here.
						uninstallEventPlugin(pkgName);
						uninstallOutputPlugin(pkgName);
						uninstallInputPlugin(pkgName);
					}

				} else {
					Log.e(TAG, "action is unkown: " + action);
				}
			}
		}
	}

	private void startActivityForResult(Intent intent, int requestCode) {
	}

	/**
	 * Event Appをcontent providerへ登録.
	 * 
	 * @param name
	 *            アプリケーション名
	 * @param packageName
	 *            パッケージ名
	 * @param activityName
	 *            アクティビティ名
	 * @param serviceName
	 *            サービス名
	 * @param intro
	 *            イントロ
	 * @param formatType
	 *            フォーマットタイプ
	 * @param url
	 *            マーケットURL
	 * @param appType
	 *            アプリタイプ
	 * 
	 * @return true:正常登録 false:異常事態
	 */
	public boolean addEventPlugin(String name, String packageName,
			String activityName, String serviceName, String intro, String url,
			int appType, int formatType) {
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("package", packageName);
			values.put("activity", activityName);
			values.put("service", serviceName);
			values.put("intro", intro);
			values.put("format_type", formatType);
			values.put("url", url);
			values.put("appType", appType);

			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#addPlugin()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "Save Event App");
			Log.i(TAG, " ");

			Log.i(TAG, "URI=" + uri);
			Log.i(TAG, "NAME=" + name);
			Log.i(TAG, "PACKAGE=" + packageName);
			Log.i(TAG, "ACTIVITY=" + activityName);
			Log.i(TAG, "SERVICE=" + serviceName);
			Log.i(TAG, "URL=" + url);
			Log.i(TAG, "TYPE=" + appType);
			Log.i(TAG, "-----------------------------------");

			// APPTYPEが2の場合はpackage名の前に「com.welvaza.tpon|」を付ける
			if (appType == 2) {
				packageName = "com.welvaza.tpon|" + packageName;
			}

			// Logged after prefixing, so the log shows the key that the lookup and the write will
			// use.
			Log.i(TAG, "packageName:" + packageName);

			// The lookup uses the key after any prefixing, so the same package registered with app
			// type 1 and with app type 2 ends up as two separate rows.
			if (existEventPlugin(packageName)) {
				Log.i(TAG, "update");
				// The update leaves out the package column because it is the selection key and
				// already holds this value.
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("intro", intro);
				changevalues.put("format_type", formatType);
				changevalues.put("url", url);
				changevalues.put("appType", appType);
				String selection = "package=?";
				mContext.getContentResolver().update(uri, changevalues,
						selection, new String[] { packageName });

				// Posted right after existEventPlugin's own notification; both use id 0, so this
				// message replaces that one.
				showNotification("アプリ名:" + name, "イベントアプリを更新");
			} else {
				Log.i(TAG, "new");
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("package", packageName);
				changevalues.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("intro", intro);
				changevalues.put("format_type", formatType);
				changevalues.put("url", url);
				changevalues.put("appType", appType);
				mContext.getContentResolver().insert(uri, changevalues);

				showNotification("アプリ名:" + name, "イベントアプリをインストール");
			}

			// Returns true after either branch. The row count from update and the URI from insert
			// are not checked, so only an exception makes the method return false.
			return true;
		} catch (Exception e) {
			Log.e(TAG, CLASS + "#addEventPlugin(): error", e);
		}
		return false;
	}

	/**
	 * Process Appをcontent providerへ登録
	 * 
	 * @param name
	 *            アプリケーション名
	 * @param packageName
	 *            パッケージ名
	 * @param activityName
	 *            アクティビティ名
	 * @param serviceName
	 *            サービス名
	 * @param intro
	 *            イントロ
	 * @param outputFormatType
	 *            出力フォーマット
	 * @param type
	 *            タイプ
	 * 
	 * @return true:正常登録 false:異常事態
	 */
	public boolean addProcessPlugin(String name, String packageName,
			String activityName, String serviceName, String intro,
			int outputFormatType, int type) {
		Uri processUri = TPONPlugins.TPONProcess.CONTENT_URI;
		try {

			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#addProcessPlugin()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "Save Process App");
			Log.i(TAG, " ");

			Log.i(TAG, "URI=" + processUri);
			Log.i(TAG, "NAME=" + name);
			Log.i(TAG, "PACKAGE=" + packageName);
			Log.i(TAG, "ACTIVITY=" + activityName);
			Log.i(TAG, "SERVICE=" + serviceName);
			Log.i(TAG, "TEXT=" + intro);
			Log.i(TAG, "OUTPUT_FORMAT=" + outputFormatType);
			Log.i(TAG, "TYPE=" + type);
			Log.i(TAG, "-----------------------------------");

			// Process apps are matched on activity and package together, but the update below
			// selects by activity alone, so every process row with that activity receives these
			// values, package included.
			if (existProcessPlugin(activityName, packageName)) {
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("package", packageName);
				changevalues
						.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("intro", intro);
				changevalues.put("outputFormat",
						outputFormatType);
				changevalues.put("type", type);
				String selection = "activity=?";
				mContext.getContentResolver().update(processUri, changevalues,
						selection, new String[] { activityName });

				showNotification("アプリ名:" + name, "プロセスアプリを更新");
			} else {
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("package", packageName);
				changevalues
						.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("intro", intro);
				changevalues.put("outputFormat",
						outputFormatType);
				changevalues.put("type", type);

				// Debug logs of the target URI and the full value set just before the insert.
				Log.d(TAG, "uri" + processUri);
				Log.d(TAG, "addValue" + changevalues);

				mContext.getContentResolver().insert(processUri, changevalues);

				showNotification("アプリ名:" + name, "プロセスアプリをインストール");
			}
			// As with the other add methods, only a thrown exception gives false; resolver results
			// are not inspected.
			return true;
		} catch (Exception e) {
			Log.e(TAG, CLASS + "#addProcessPlugin(): error", e);
		}
		return false;
	}

	/**
	 * Input Appをcontent providerへ登録
	 * 
	 * @param name
	 *            名前
	 * @param packageName
	 *            パッケージ名
	 * @param processName
	 *            プロセス名
	 * @param processId
	 *            プロセスID
	 * @param activityName
	 *            アクティビティ名
	 * @param serviceName
	 *            サービス名
	 * @param command
	 *            コマンド
	 * @param inFormat
	 *            InputFormat
	 * @param outFormat
	 *            OutputFormat
	 * @param invoke
	 *            呼び出しタイプ
	 * @param appType プラグイン種類
	 * 
	 * @return true:正常登録 false:異常事態
	 */
	public boolean addInputPlugin(String name, String packageName, String processName,
			String processId, String activityName, String serviceName,
			String command, String inFormat, String outFormat, String invoke, int appType) {
		// Unlike the event and output paths, the key used here is written to the pkgname column,
		// not to package.
		Uri uri = TPONPlugins.TPONInput.CONTENT_URI;

		// APPTYPEが2の場合はpackage名を「com.welvaza.tpon|」+サービス名にする
		if (appType == 2) {
			// For type 2 the key is the app's own prefix and a bar followed by the service name
			// instead of the package; a service x.Svc gives that prefix, a bar, then x.Svc. A null
			// service name becomes the text null after the bar through string concatenation.
			packageName = "com.welvaza.tpon|" + serviceName;
		}
		Log.i(TAG, "packageName:" + packageName);

		try {
			// pkgname is left out of the update because it is the selection key. appType is not
			// written in either branch.
			if (existInputPlugin(packageName)) { // 既存Pkgの場合
				ContentValues changevalues = new ContentValues();
				String selection = "pkgname=?";

				changevalues.put("name", name);
				changevalues.put("pname", processName);
				changevalues.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("command", command);
				changevalues.put("informat", inFormat);
				changevalues.put("outformat", outFormat);
				changevalues.put("process", processId);
				changevalues.put("invoke", invoke);

				Log.i(TAG, "location:" + selection);
				mContext.getContentResolver().update(uri, changevalues,
						selection, new String[] { packageName });

				showNotification("アプリ名:" + name, "インプットアプリを更新");
			} else {
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("pname", processName);
				changevalues.put("pkgname", packageName);
				changevalues.put("activity", activityName);
				changevalues.put("service", serviceName);
				changevalues.put("command", command);
				changevalues.put("informat", inFormat);
				changevalues.put("outformat", outFormat);
				changevalues.put("process", processId);
				changevalues.put("invoke", invoke);
				mContext.getContentResolver().insert(uri, changevalues);

				showNotification("アプリ名:" + name, "インプットアプリをインストール");

			}

			// This block runs after the write, so it logs the final key, including any rewrite
			// made for type 2.
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#addInputPlugin()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "Save Input App");
			Log.i(TAG, " ");

			Log.i(TAG, "URI=" + uri);
			Log.i(TAG, "NAME=" + name);
			Log.i(TAG, "PACKAGE=" + packageName);
			Log.i(TAG, "ACTIVITY=" + activityName);
			Log.i(TAG, "SERVICE=" + serviceName);
			Log.i(TAG, "COMMAND=" + command);
			Log.i(TAG, "INFORMAT=" + inFormat);
			Log.i(TAG, "OUTFORMAT=" + outFormat);
			Log.i(TAG, "-----------------------------------");

			return true;
		} catch (Exception e) {
			Log.e(TAG, CLASS + "#addInputPlugin(): error", e);
		}
		return false;
	}

	/**
	 * Output App登録
	 * 
	 * @param name
	 *            プラグイン名
	 * @param packageName
	 *            パッケージ名
	 * @param activityName
	 *            アクティビティ名
	 * @param receiverName
	 *            レシーバアクション名
	 * @param introText
	 *            intro
	 * @param mUrl
	 *            マーケットURL
	 * @param appType
	 *            プラグイン種類
	 * 
	 * @return true:正常登録 false:異常事態
	 */

	public boolean addOutputPlugin(String name, String packageName,
			String activityName, String receiverName, String introText,
			String mUrl, int appType) {
		// The output table stores a receiver column where the event table stores a service column;
		// both are keyed on package.
		Uri uri = TPONPlugins.TPONOutput.CONTENT_URI;
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("package", packageName);
			values.put("activity", activityName);
			values.put("receiver", receiverName);
			values.put("intro", introText);
			values.put("url", mUrl);
			values.put("appType", appType);

			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#addOutputPlugin()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "uri;" + uri);
			Log.i(TAG, "appName:" + name);
			Log.i(TAG, "packageName:" + packageName);
			Log.i(TAG, "activityName:" + activityName);
			Log.i(TAG, "receiverName:" + receiverName);
			Log.i(TAG, "introText:" + introText);
			Log.i(TAG, "url:" + mUrl);
			Log.i(TAG, "appType:" + appType);
			Log.i(TAG, "-----------------------------------");

			// APPTYPEが2の場合はpackage名の前に「com.welvaza.tpon|」を付ける
			if (appType == 2) {
				packageName = "com.welvaza.tpon|" + packageName;
			}
			Log.i(TAG, "packageName:" + packageName);

			// As with event apps, the check runs on the key after any prefixing, so the update and
			// insert paths use the same string.
			if (existOutputPlugin(packageName)) {
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("activity", activityName);
				changevalues
						.put("receiver", receiverName);
				changevalues.put("intro", introText);
				changevalues.put("url", mUrl);
				changevalues.put("appType", appType);

				String selection = "package=?";
				mContext.getContentResolver().update(uri, changevalues,
						selection, new String[] { packageName });

				showNotification("アプリ名:" + name, "アウトプットアプリを更新");
			} else {
				ContentValues changevalues = new ContentValues();
				changevalues.put("name", name);
				changevalues.put("package", packageName);
				changevalues.put("activity", activityName);
				changevalues
						.put("receiver", receiverName);
				changevalues.put("intro", introText);
				changevalues.put("url", mUrl);
				changevalues.put("appType", appType);
				mContext.getContentResolver().insert(uri, changevalues);

				showNotification("アプリ名:" + name, "アウトプットアプリをインストール");
			}

			return true;
		} catch (Exception e) {
			Log.e(TAG, CLASS + "#addOutputPlugin(): error", e);
		}
		return false;
	}

	/**
	 * パッケージ名=packagenameの存在をcheckする.
	 * 
	 * @param packagename
	 *            パッケージ名
	 * @return true :存在している false :存在していない
	 */
	public boolean existEventPlugin(String packagename) {
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;

		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#addEventPlugin()");
		Log.i(TAG, "-----------------------------------");
		String selection = "";
		selection += "package=?";

		try {
			// A row is taken to exist when moveToFirst succeeds, meaning the query returned at
			// least one row with this package key.
			Cursor c = mContext.getContentResolver().query(uri, null,
					selection, new String[] { packagename }, null);
			if (c.moveToFirst()) {
				c.close();

				// A positive check also posts a notification. The add method posts another right
				// after on the same id, so the user ends up seeing only the second one.
				showNotification("", "パッケージはすでにインストールされています。");
				Log.i(TAG, "return true");
				Log.i(TAG, "-----------------------------------");
				return true;
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "existPlugin error.", e);
		}

		Log.i(TAG, "return false");
		Log.i(TAG, "-----------------------------------");
		return false;
	}

	/**
	 * Static, unlike the other checks, and matches on the activity and package pair instead of the
	 * package alone. It still depends on mContext having been set by onReceive.
	 */
	public static boolean existProcessPlugin(String activity, String packageName) {
		Uri uri = TPONPlugins.TPONProcess.CONTENT_URI;
		String selection = "";
		selection += "activity=? AND ";
		selection += "package=?";

		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#exitProcessPlugin()");
		Log.i(TAG, "uri=" + uri);
		Log.i(TAG, "select=" + selection);
		Log.i(TAG, "-----------------------------------");

		try {
			Cursor c = mContext.getContentResolver().query(uri, null,
					selection, new String[] { activity, packageName }, null);
			// A match posts its own notification, which the update notification in
			// addProcessPlugin then replaces.
			if (c.moveToFirst()) {
				c.close();
				showNotification("", "プロセスパッケージはすでにインストールされています。");
				Log.i(TAG, "return true");
				Log.i(TAG, "-----------------------------------");
				return true;
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "processPlugin error.", e);
		}
		Log.i(TAG, "return false");
		Log.i(TAG, "-----------------------------------");
		return false;
	}

	/**
	 * Looks up the input table by its pkgname column, which addInputPlugin fills with the key
	 * possibly rewritten from the service name.
	 */
	public boolean existInputPlugin(String packageName) {

		Uri uri = TPONPlugins.TPONInput.CONTENT_URI;
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#existInputPlugin()");
		Log.i(TAG, "-----------------------------------");

		String selection = "";
		selection += "pkgname=?";
		try {
			Cursor c = mContext.getContentResolver().query(uri, null,
					selection, new String[] { packageName }, null);
			// Same pattern as the other checks: the first row means present, and the cursor is
			// closed on both paths before returning.
			if (c.moveToFirst()) {
				c.close();
				showNotification("", "パッケージはすでにインストールされています。");
				Log.i(TAG, "return: true");
				Log.i(TAG, "-----------------------------------");
				return true;
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "existOutputPlugin error.", e);
		}
		Log.i(TAG, "return: false");
		Log.i(TAG, "-----------------------------------");
		return false;
	}

	/**
	 * パッケージ名=packagenameの存在をcheckする.
	 * 
	 * @param packagename
	 *            パッケージ名
	 * @return true :存在している false :存在していない
	 */
	public boolean existOutputPlugin(String packagename) {
		// Same lookup as existEventPlugin but against the output table, and without the closing
		// log lines.
		Uri uri = TPONPlugins.TPONOutput.CONTENT_URI;

		Log.i(TAG, "========================================");
		Log.i(TAG, "existOutputPlugin");
		Log.i(TAG, "========================================");

		String selection = "";
		selection += "package=?";

		try {
			Cursor c = mContext.getContentResolver().query(uri, null,
					selection, new String[] { packagename }, null);
			// Present means at least one output row has this package key; the match notification
			// is then replaced by addOutputPlugin's own.
			if (c.moveToFirst()) {
				c.close();
				showNotification("", "パッケージはすでにインストールされています。");
				return true;
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "existOutputPlugin error.", e);
		}
		return false;
	}

	/**
	 * インストールした項目を通知でお知らせする
	 * 
	 * */
	public static void showNotification(String toastText, String inputText) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Icon and ticker text are fixed. The two caller strings become the notification title and
		// body further below.
		Notification notif = new Notification(R.drawable.info, "Blocco" + "からのお知らせ",
				System.currentTimeMillis());

		String activityName = "com.welvaza.tpon.TPONActivity";

		Intent itCast = new Intent(Intent.ACTION_MAIN);
		// Splits the fully qualified activity at its last dot, so a.b.C gives the package a.b and
		// setClassName gets a.b together with the whole a.b.C.
		int idx = activityName.lastIndexOf('.');
		String packageName = activityName.substring(0, idx);
		itCast.setClassName(packageName, activityName);

		mContext.startService(itCast);

		// Tapping the notification opens that activity through a PendingIntent with request code 0
		// and no flags, so every notification shares the same pending intent.
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, itCast, 0);
		// The first argument becomes the title and the second the body, so the callers in the
		// uninstall methods pass the package line as the title.
		notif.setLatestEventInfo(mContext.getApplicationContext(), toastText,
				inputText, pi);

		// All notifications use id 0, so each one replaces the last and only the most recent
		// message stays visible.
		nm.notify(0, notif);
	}

	/**
	 * Installした時BroadCast配信.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            インテント
	 */
	private void installCast(Context context, Intent intent) {
		// Removes the package: prefix from the data string; for package:a.b the result is a.b. It
		// relies on the data string starting with that scheme.
		String packageName = intent.getDataString().substring(
				"package:".length());

		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#installCast()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "package: " + packageName);

		// Sends one install request per plugin kind, in the order event, output, input. setPackage
		// limits each request to the newly installed app, so only that app receives it.
		for (int i = 0; i < 3; i++) {
			Intent it = null;
			if (i == 0) {
				it = new Intent("com.almevex.event.INSTALL");
			} else {
				if (i == 1) {
					it = new Intent("com.almevex.output.INSTALL");
				} else {
					if (i == 2) {
						it = new Intent("com.almevex.input.INSTALL");
					}
				}
			}

			it.setPackage(packageName);
			try {
				// Each request gets its own handler that holds its intent. Built inside onReceive,
				// the handler uses the main thread's looper, and the message is delivered there 10
				// ms later, after onReceive has returned.
				MyHandler handler = new MyHandler(context, it);
				Message msg = handler.obtainMessage();
				msg.what = MyHandler.HANDLER_EVENT_SEND_BROADCAST;
				handler.sendMessageDelayed(msg, 10);
			} catch (Exception e) {
				Log.e(TAG, "installCast() error.", e);
			}
		}
	}

	/**
	 * Uninstallした時Eventプラグインから削除する.
	 * @param packageName 削除されたアプリケーションのパッケージ名.
	 */
	private void uninstallEventPlugin(String packageName) {
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		String selection = "package=?";

		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#uninstallEventPlugin()");
		Log.i(TAG, "### PE102 ###");
		Log.i(TAG, "-----------------------------------");

		if (DEBUG) {
			Log.i(TAG, "Select: " + selection);
			Log.i(TAG, "-----------------------------------");
		}

		// delete returns the number of rows it removed. For a package that never registered as an
		// event plugin this is 0 and no notification is posted.
		int deleted = mContext.getContentResolver().delete(uri, selection,
				new String[] { packageName });
		if (deleted > 0) {
			// アンインストールしたという通知を出す
			String inputText = "アプリ名:" + packageName;
			String toastText = "Eventプラグインを削除";

			showNotification(inputText, toastText);
		}
	}

	/**
	 * Output
	 * unistallした時出力プラグインから削除する
	 * 
	 * @param packageName
	 *            パッケージ名
	 * */
	private void uninstallOutputPlugin(String packageName) {
		Uri uri = TPONPlugins.TPONOutput.CONTENT_URI;
		String selection = "package=?";
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#uninstallOutputPlugin()");
		Log.i(TAG, "### PO102 ###");
		Log.i(TAG, "-----------------------------------");

		if (DEBUG) {
			Log.i(TAG, "Select: " + selection);
			Log.i(TAG, "-----------------------------------");
		}
		// Same pattern for output rows: a notification is posted only when at least one row was
		// removed.
		int deleted = mContext.getContentResolver().delete(uri, selection,
				new String[] { packageName });
		if (deleted > 0) {
			// アンインストールしたということの通知を出す
			String inputText = "アプリ名:" + packageName;
			String toastText = "Outputプラグインを削除";

			showNotification(inputText, toastText);
		}
	}

	/**
	 * Input unistall時Inputプラグインから削除
	 */
	private void uninstallInputPlugin(String packageName) {
		Uri uri = TPONPlugins.TPONInput.CONTENT_URI;
		String selection = "pkgname=?";
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#uninstallOutputPlugin()");
		Log.i(TAG, "### PO102 ###");
		Log.i(TAG, "-----------------------------------");

		Log.i(TAG, "Select: " + selection);
		Log.i(TAG, "-----------------------------------");

		// Input rows are keyed on pkgname, so this matches only input apps stored under their
		// plain package name.
		int deleted = mContext.getContentResolver().delete(uri, selection,
				new String[] { packageName });
		if (deleted > 0) {
			String inputText = "アプリ名:" + packageName;
			String toastText = "Inputプラグインを削除";
			showNotification(inputText, toastText);
		}

	}

	/**
	 * メインスレッドでStartActivity・sendBroadcastする為のhandler.
	 */
	private class MyHandler extends Handler {

		/** 未使用 */
		private static final int HANDLER_EVENT_START_ACTIVITY = 0;
		/** ブロードキャスト用のハンドル */
		private static final int HANDLER_EVENT_SEND_BROADCAST = 1;
		/**
		 * Set once in the constructor, so one handler carries exactly one intent for the message
		 * it receives.
		 */
		private Context context;
		private Intent intent;

		/**
		 * メインスレッドでStartActivityする為のhandler.
		 * 
		 * @param context
		 *            Context
		 * @param intent
		 *            Intent
		 */

		public MyHandler(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "MyHandler#handleMessage");
			Log.i(TAG, "-----------------------------------");

			// Both cases do nothing when the context or intent is null, and they log exceptions
			// instead of rethrowing them, so a failed send or launch does not stop the main
			// thread.
			switch (msg.what) {
			case HANDLER_EVENT_START_ACTIVITY:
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
					Log.i(TAG, "sendBroadcast");
					try {
						Log.i(TAG, "***********************************");
						Log.i(TAG, "MyHandler#handleMessage");
						Log.i(TAG, "-----------------------------------");
						Log.i(TAG, "sendBroadcast:TPON->EVENT App");
						Log.i(TAG, "-----------------------------------");
						Log.i(TAG, "DEBUG context:" + context);
						Log.i(TAG, "DEBUG intent:" + intent);

						// Sends the install broadcast prepared in installCast, with its action and
						// target package already set.
						context.sendBroadcast(intent);
					} catch (Exception e) {
						Log.e(TAG, "Exception(case HANDLER_EVENT_INSTALL:)", e);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
