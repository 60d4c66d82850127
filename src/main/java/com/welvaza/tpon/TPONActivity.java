/*
 * Main screen of the app, which switches between an opening page, a tutorial page, a help page and
 * a "creater" page where the user builds pipes (plans) of up to four event plugins and one output
 * plugin, then lists, toggles, edits and deletes them. The first launch, or the first launch after
 * the installed versionName changes, registers the bundled input, process, event and output
 * plugins by broadcast and asks every installed package to register itself. Building a plan runs
 * through shared fields. A slot button sets eventSelectedNo, onCreateDialog lists the plugins, the
 * chosen plugin's setting activity is started for a result, and onActivityResult stores its
 * COMMAND in the event arrays or in outputCmd. The event arrays exist only after initPlan has run;
 * plans are saved and run through BloccoServiceManager and TPONPluginManager.
 */
package com.welvaza.tpon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.plugin.BloccoEditManager;
import com.almevex.plugin.BloccoPluginUtils;
import com.almevex.setting.Blocco;
import com.welvaza.tpon.adapter.BloccoLauncherAdapter;
import com.welvaza.tpon.adapter.BloccoLauncherTopAdapter;
import com.welvaza.tpon.adapter.TPONAdapter;
import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TPONPipelistAdapterListener so list rows can report on/off toggles through
 * onClickOnOff. It implements OnItemClickListener so that one handler, onItemClick, serves every
 * launcher grid registered with this.
 */
public class TPONActivity extends Activity implements TPONPipelistAdapterListener, OnItemClickListener {
	// 一般系
	private static final String TAG = "TPON_ACTIVITY";
	private static final String CLASS = "TPONActivity";
	private static final boolean DEBUG = true;
	
	/**
	 * This app's own package. Event and output install broadcasts are limited to it, and plugins
	 * whose appType is 2 are started as explicit classes inside it.
	 */
	public static final String BLOCCO_PKG	  = "com.welvaza.tpon";
	//Activity Result番号
	private static final int EVENT_ADD_APP= 1;
	/**
	 * With EVENT_ADD_APP above, this value is both a dialog id for showDialog/onCreateDialog and a
	 * request code for startActivityForResult. The two are separate namespaces, so reusing the
	 * numbers is harmless.
	 */
	private static final int OUTPUT_ADD_APP= 2;
	/**
	 * Edit request codes differ from the add codes, so onActivityResult can tell a new selection
	 * from a change to a saved plan. Only the edit paths set the editEvent/editOutput flags.
	 */
	private static final int EVENT_EDIT_APP= 11;
	private static final int OUTPUT_EDIT_APP= 22;
	
	public static final int ACT_EVENT = 1;
	public static final int ACT_OUTPUT = 2;
	public static final int ACT_DEL_ERR = 3;
	/**
	 * Dialog id used when the plan name is missing; onCreateDialog answers it with a message box
	 * whose button only closes it.
	 */
	public static final int ACT_ERROR = 999;
	public static final int ADDON_PLUGIN = 1;
	/**
	 * The built-in plugins are registered with this type, whose value is 2. invokeEventPlugin and
	 * invokeOutputPlugin treat appType 2 as an activity class inside BLOCCO_PKG.
	 */
	public static final int LOCAL_PLUGIN = 2;

	private static final int EVENT_SETTING_APP = 1;
	private static final int OUTPUT_SETTING_APP = 2;
	private static final int SETTING_APP = 1;
	//表示画面
	private static final int DISPLAY_TOP = 1;
	/**
	 * These are the values of status. dispatchKeyEvent reads status to decide whether Back
	 * finishes the activity or is swallowed while an overlay is open on the creater screen.
	 */
	private static final int DISPLAY_CREATER = 2;
	private static final int DISPLAY_LAUNCHER = 3;
	private static final int DISPLAY_TUTORIAL = 4;
	private static final int DISPLAY_HELP = 5;
	/**
	 * Set by setMenuActive to an ACTIVE_STATUS_* value but compared elsewhere with ACTIVE_MENU_*
	 * constants; both sets use the numbers 1 to 4, so the checks line up.
	 */
	int menu_status;
	int mPosition = -1;
	private static final int ACTIVE_MENU_ADD = 1;
	private static final int ACTIVE_MENU_DETAIL = 2;
	private static final int ACTIVE_MENU_DEL = 3;
	private static final int ACTIVE_MENU_NORMAL = 4;
	private static final int ACTIVE_STATUS_ADD = 1;
	private static final int ACTIVE_STATUS_DETAIL = 2;
	private static final int ACTIVE_STATUS_DEL = 3;
	private static final int ACTIVE_STATUS_NORMAL = 4;
	//アプリ動作ステータス
	private int status = DISPLAY_TOP;
	
	//グローバル変数
	private static TPONPipelistAdapter adapterPipeList;
	/**
	 * Plugin lists loaded in onCreateDialog; the list's click handler indexes them by row
	 * position, so they must stay row-aligned with the adapter built there.
	 */
	static ArrayList<TPONEventData> listEvent;
	static ArrayList<TPONOutputData> listOutput;

	/**
	 * Cached statically in onCreate; the plugin registration and every display builder read
	 * strings and drawables through it.
	 */
	public static Resources mRes;
	private static Button menuAddPipe;
	/**
	 * Assigned in topCreaterDisplay from the creater layout. setMenuActive, setListView and the
	 * dialog buttons recolor these, so they need the creater screen to have been built first.
	 */
	private static Button menuDelPipe;
	@SuppressWarnings("unused")
	private static Button menuDetailPipe;
	/**
	 * The overlay currently in use: the add, delete or detail container. clearViewLayout empties
	 * it, the list click handler replaces it, and dispatchKeyEvent checks its visibility.
	 */
	static ViewGroup dialogGroup;
	static ViewGroup layoutDialogAdd, layoutDialogDetail, layoutDialogEvent, layoutDialogMessages;
	TPONPluginManager mgr;
	private static boolean LOG_SEND = false;

	//選択パイプ用一時保存
	int tmpEventId=-1;
	/**
	 * tmpEventId, tmpEventFormat, tmpPkgName and tmpOutputId hold the plugin picked in a list or
	 * detail button while its setting activity runs. onActivityResult copies them into the slot
	 * named by eventSelectedNo or into the output fields.
	 */
	int tmpEventFormat=-1;
	String tmpPkgName="";
	private int tmpOutputId=-1;

	//選択パイプ保存用
	int outputId=-1;

	static String ePackage="";
	static String eAppName="";
	
	/**
	 * Package of the output plugin for the plan being built or edited. It is set when a list row
	 * is tapped or an output edit returns, and it is written out by savePlan or updateOutputPipe.
	 */
	static String outputPkg="";
	static int outputType=0;
	
	/**
	 * Uid of the plan being edited in the detail dialog, taken from the pipe data or from tmpUid
	 * when an edit result arrives, and cleared by initPlan. The add flow uses its own local uid
	 * instead.
	 */
	private static String uid="";
	static String oAppName="";

	

	private int eventTypeId=-1;

	//設定出力用
	public String outputCmd="";

	//選択イベント保存用
	public int eventSelectedNo=-1;
	/**
	 * Counters raised by successful add/edit results and reset by initPlan. outputNo above zero is
	 * one of the two conditions the add button checks before saving.
	 */
	public int eventNo=0;
	public int outputNo=0;

	//即時編集用フラグ
	private static boolean editEvent=false;
	/**
	 * Static flags set only by edit results. The detail dialog's OK button writes event or output
	 * changes to the stored pipe only when its flag is true, and initPlan clears both.
	 */
	private static boolean editOutput=false;
	/**
	 * Uid of the list row last opened; edit results copy it into uid.
	 */
	String tmpUid="";

	/**
	 * These point at the buttons of whichever dialog was built last, the add dialog or the detail
	 * dialog, and onActivityResult draws the chosen plugin icon on them.
	 */
	ImageButton addEvent1;
	ImageButton addEvent2;
	ImageButton addEvent3;
	ImageButton addEvent4;
	ImageButton addOutput;

	Activity mActivity;
	GridView gridView;
	GridView topGridView;
	GridView tutorialView;
	GridView tutorialViewBottom;
	BloccoLauncherAdapter mBloccoLauncherAdapter;

	private BloccoServiceManager bsm;
	private final int BLOCCO_TOP=999;
	
	/**
	 * Set by serviceConnection once binding succeeds and cleared on disconnect; onDestroy unbinds
	 * only when it is non-null.
	 */
	private ITPONService tponService;

	/**
	 * eventId, eventFormat, eventCmd and eventPkg are parallel arrays indexed by event slot minus
	 * one. Slot 2 is index 1 in each. They are created by initPlan and passed whole to savePlan or
	 * updateEventPipe.
	 */
	private int[] eventId;
	private int[] eventFormat;
	private String[] eventCmd;
	private String[] eventPkg;
	/**
	 * Name field of the add dialog, looked up in makeDialogAdd and read by its focus and button
	 * listeners.
	 */
	private EditText eBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Stored before anything else because installPreProcessApp and the display builders below
		// read resources through mRes.
		mRes = getResources();
		// DBにログON指示を入れる
		setLogOn();
		
		mActivity = this;
		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONActivity#onCreate()");
		Log.i(TAG, "-----------------------------------");
		//プラグインマネージャーのインスタンス化
		mgr = TPONPluginManager.getInstance(this);
		//サービスマネージャーのインスタンス化
		bsm = new BloccoServiceManager(this);
		// Android accepts window features only before content is set, so this has to stay ahead of
		// every setContentView in the branches below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//トップアクティビティ起動
		Log.i(TAG, "action:" + getIntent().getAction() );
		// An intent with the CHANGE_TOP action opens the creater screen directly. Otherwise status
		// still holds its initial DISPLAY_TOP, and the opening layout is shown with a start button
		// that leads to the tutorial page.
		if(getIntent().getAction() != null && 
				getIntent().getAction().equals("com.almevex.main.CHANGE_TOP")){
			status = DISPLAY_CREATER;
			topCreaterDisplay();
		}else if(status==DISPLAY_TOP){
			status=DISPLAY_TOP;
			// ////////////////////////////
			// 【TOP】 オープニング
			// ////////////////////////////
			setContentView(R.layout.opening);
			// ////////////////////////////
			// オープニング クリック時
			// ////////////////////////////
			final Button startButton = (Button) findViewById(R.id.startButton);
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					status=DISPLAY_TUTORIAL;
					topTutorialDisplay();
				}
			});
		}else{
			status=DISPLAY_CREATER;
			topCreaterDisplay();
		}
		
		//サービスを起動
		Intent intent = new Intent(this, TPONService.class);
		// The service is started on every create, before the version check below can return early.
		this.startService(intent);
		
		//インストール処理
		String versionName = "-9999";
		PackageManager pm = this.getPackageManager();
		try {
			// If the lookup fails, versionName keeps -9999, which still differs from the stored
			// default on the first run.
			PackageInfo info = pm.getPackageInfo("com.welvaza.tpon", 0);
		    versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		SharedPreferences settings = this.getSharedPreferences("BOOT", MODE_PRIVATE);
		String savedVersion = settings.getString("versionName", "-1"); //設定保存用のPreferenceがあるか検索
		// Registration runs only when the stored name differs from the current one. On the first
		// launch the stored default -1 never equals a real versionName. The new name is saved
		// first; when the names match, onCreate returns here and skips registration, binding and
		// the install broadcasts.
		if(!savedVersion.equals(versionName)){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("versionName", versionName);
			editor.commit();
		}else{
			return;
		}
		//バージョンが変わった時のみ実行する処理
		
		//プラグイン登録前処理
		installPreProcessApp();
		
		// Binding happens only on this version-change path; serviceConnection then fills
		// tponService.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		
		/* プラグイン登録APKに対して登録呼出を実行する*/
		PackageManager mPm = this.getPackageManager();
		List<PackageInfo> appList = mPm.getInstalledPackages(0);
		final int count = appList.size();
		// Sends three install actions to each installed package, each limited by setPackage to
		// that package's receivers. Packages with no matching receiver simply get nothing. With
		// 100 packages this sends 300 broadcasts.
		for (int i = 0; i < count; i++) {
			String pkgname = appList.get(i).packageName;
			Log.i(TAG, "install:"+pkgname);
			
			Intent eventIntent = new Intent("com.almevex.event.INSTALL");
	        eventIntent.setPackage(pkgname);
			this.sendBroadcast(eventIntent);
			
			Intent outputIntent = new Intent("com.almevex.output.INSTALL");
	        outputIntent.setPackage(pkgname);
			this.sendBroadcast(outputIntent);
			
			Intent inputIntent = new Intent("com.almevex.input.INSTALL");
			inputIntent.setPackage(pkgname);
			this.sendBroadcast(inputIntent);
		}
	}
	/**
	 * Writes log=1 through the settings content URI with no selection, so the provider applies it
	 * to whatever rows it exposes there.
	 */
	public void setLogOn(){
		Uri uri = Blocco.Setting.CONTENT_URI;
		ContentValues updateValues = new ContentValues();
		
		updateValues.put("log", 1);
		getContentResolver().update(uri, updateValues, null, null);
		
	}

	/**
	 * Registers every bundled plugin by broadcasting its description: input plugins first, then
	 * process, event and output plugins. The format numbers are passed through unchanged. Event
	 * and output names and intros come from string resources, and all of them are registered with
	 * type LOCAL_PLUGIN.
	 */
	public void installPreProcessApp() {
		Log.i(TAG, "installPreProcessApp()");
		// Input plugins are registered with an empty activity name, so only their service class is
		// announced; the two numbers are the input and output formats, passed through as given.
		addInputPlugin("GPSから緯度経度",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i001.I001Service","GSPから緯度経度を取得する。",0,0x40000,1);
		addInputPlugin("発火した時刻",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i002.I002Service","イベント発火時点の時刻を取得する",0,0x08000,1);
	    addInputPlugin("GPSから地名",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i003.I003Service","GPSの緯度経度から地名を取得",0,0x02,1);
	    addInputPlugin("発火したスケジュールから場所",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i004.I004Service","Eventで発火したメール",0x80,0x02,1);
	    addInputPlugin("発火したスケジュールの時間",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i006.I006Service","発火したスケジュールから時間を取得する",0x80,0x08000,1);
	    addInputPlugin("発火したメールの本文",BLOCCO_PKG,"","com.almevex.plugin.apps.input.i009.I009Service","発火したメールから本文を取得する",0x20,0x02000,1);

		// Process plugins get an activity and a service class, one output format and appType 1.
		addProcessPlugin("文章から駅名抽出",BLOCCO_PKG,"com.almevex.plugin.apps.process.P002Activity","com.almevex.plugin.apps.process.P002Service","文章から駅名を抽出します。",0x08,1);
		addProcessPlugin("文字列を結合",BLOCCO_PKG,"com.almevex.plugin.apps.process.P004Activity","com.almevex.plugin.apps.process.P004Service","複数の要素の文字列を結合します。",0x02000,1);
		addProcessPlugin("文章から時間抽出",BLOCCO_PKG,"com.almevex.plugin.apps.process.P005Activity","com.almevex.plugin.apps.process.P005Service","取得した文章から日付を抽出します。",0x08000,1);
		addProcessPlugin("URL抽出&短縮",BLOCCO_PKG,"com.almevex.plugin.apps.process.P007Activity","com.almevex.plugin.apps.process.P007Service","メールからURLを取得して短縮します。",0x04000,1);
		int type = LOCAL_PLUGIN;
		final String url ="http://www.vendor.example";
		String pkgName="";
		String serviceName="";
		String actName="";
		
		// Each block reuses pkgName, actName and serviceName. Because these plugins are
		// LOCAL_PLUGIN, invokeEventPlugin later starts actName as a class inside BLOCCO_PKG rather
		// than inside pkgName.
		pkgName = "com.almevex.plugin.apps.event.e001";
		actName = "com.almevex.plugin.apps.event.e001.E001Activity";
		serviceName = "com.almevex.plugin.apps.event.e001.E001Service";
		addEventPlugin(mRes.getString(R.string.event_app_01_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_01_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e002";
		actName = "com.almevex.plugin.apps.event.e002.E002Activity";
		serviceName = "com.almevex.plugin.apps.event.e002.E002Service";
		addEventPlugin(mRes.getString(R.string.event_app_02_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_02_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e003";
		actName = "com.almevex.plugin.apps.event.e003.E003Activity";
		serviceName = "com.almevex.plugin.apps.event.e003.E003Service";
		addEventPlugin(mRes.getString(R.string.event_app_03_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_03_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e004";
		actName = "com.almevex.plugin.apps.event.e004.E004Activity";
		serviceName = "com.almevex.plugin.apps.event.e004.E004Service";
		addEventPlugin(mRes.getString(R.string.event_app_04_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_04_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e005";
		actName = "com.almevex.plugin.apps.event.e005.E005Activity";
		serviceName = "com.almevex.plugin.apps.event.e005.E005Service";
		addEventPlugin(mRes.getString(R.string.event_app_05_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_05_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e006";
		actName = "com.almevex.plugin.apps.event.e006.E006Activity";
		serviceName = "com.almevex.plugin.apps.event.e006.E006Service";
		addEventPlugin(mRes.getString(R.string.event_app_06_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_06_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e008";
		actName = "com.almevex.plugin.apps.event.e008.E008Activity";
		serviceName = "com.almevex.plugin.apps.event.e008.E008Service";
		// Unlike most event plugins here, this one and the next pass a nonzero output format.
		addEventPlugin(mRes.getString(R.string.event_app_08_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_08_intro),0x20,url,type);

		pkgName = "com.almevex.plugin.apps.event.e009";
		actName = "com.almevex.plugin.apps.event.e009.E009Activity";
		serviceName = "com.almevex.plugin.apps.event.e009.E009Service";
		addEventPlugin(mRes.getString(R.string.event_app_09_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_09_intro),0x80,url,type);

		pkgName = "com.almevex.plugin.apps.event.e011";
		actName = "com.almevex.plugin.apps.event.e011.E011Activity";
		serviceName = "com.almevex.plugin.apps.event.e011.E011Service";
		addEventPlugin(mRes.getString(R.string.event_app_11_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_11_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e013";
		actName = "com.almevex.plugin.apps.event.e013.E013Activity";
		serviceName = "com.almevex.plugin.apps.event.e013.E013Service";
		addEventPlugin(mRes.getString(R.string.event_app_13_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_13_intro),0,url,type);

		pkgName = "com.almevex.plugin.apps.event.e014";
		actName = "com.almevex.plugin.apps.event.e014.E014Activity";
		serviceName = "com.almevex.plugin.apps.event.e014.E014Service";
		addEventPlugin(mRes.getString(R.string.event_app_14_name),pkgName,actName,serviceName,mRes.getString(R.string.event_app_14_intro),0,url,type);


		// Output plugins announce a receiver class as RECNAME instead of a service; the o013 entry
		// uses a class named InputReceiver rather than its own numbered name.
		pkgName = "com.almevex.plugin.apps.output.o001";
		actName = "com.almevex.plugin.apps.output.o001.O001Activity";
		serviceName = "com.almevex.plugin.apps.output.o001.O001Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_1_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_1_intro),url,type);
		
		pkgName = "com.almevex.plugin.apps.output.o002";
		actName = "com.almevex.plugin.apps.output.o002.O002Activity";
		serviceName = "com.almevex.plugin.apps.output.o002.O002Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_2_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_2_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o003";
		actName = "com.almevex.plugin.apps.output.o003.O003Activity";
		serviceName = "com.almevex.plugin.apps.output.o003.O003Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_3_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_3_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o004";
		actName = "com.almevex.plugin.apps.output.o004.O004Activity";
		serviceName = "com.almevex.plugin.apps.output.o004.O004Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_4_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_4_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o005";
		actName = "com.almevex.plugin.apps.output.o005.O005Activity";
		serviceName = "com.almevex.plugin.apps.output.o005.O005Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_5_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_5_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o006";
		actName = "com.almevex.plugin.apps.output.o006.O006Activity";
		serviceName = "com.almevex.plugin.apps.output.o006.O006Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_6_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_6_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o007";
		actName = "com.almevex.plugin.apps.output.o007.O007Activity";
		serviceName = "com.almevex.plugin.apps.output.o007.O007Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_7_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_7_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o008";
		actName = "com.almevex.plugin.apps.output.o008.O008Activity";
		serviceName = "com.almevex.plugin.apps.output.o008.O008Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_8_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_8_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o013";
		actName = "com.almevex.plugin.apps.output.o013.O013Activity";
		serviceName = "com.almevex.plugin.apps.output.o013.InputReceiver";
		addOutputPlugin(mRes.getString(R.string.output_app_13_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_13_intro),url,type);

		pkgName = "com.almevex.plugin.apps.output.o015";
		actName = "com.almevex.plugin.apps.output.o015.O015Activity";
		serviceName = "com.almevex.plugin.apps.output.o015.O015Receiver";
		addOutputPlugin(mRes.getString(R.string.output_app_15_name),pkgName,actName,serviceName,mRes.getString(R.string.output_app_15_intro),url,type);

	}
	/**
	 * Sent without setPackage, so any receiver registered for the action may get it. OUTPUT_FORMAT
	 * and APPTYPE travel as ints.
	 */
	public void addProcessPlugin(String appName,String pkgName,String actName,String serName,String intro,int output,int appType){
		Intent newIntent = new Intent("jp.tpon.PROCESS_INSTALL");
		newIntent.putExtra("APPNAME",appName);
		newIntent.putExtra("PKGNAME",pkgName);
		newIntent.putExtra("ACTNAME",actName);
		newIntent.putExtra("SERNAME",serName);
		newIntent.putExtra("INTRO", intro);
		newIntent.putExtra("OUTPUT_FORMAT", output);
		newIntent.putExtra("APPTYPE", appType);
		this.sendBroadcast(newIntent);

	}
	/*
	 * インプットプラグイン関連のインストール。
	 * @param appName アプリケーション名
	 * @param pkgName パッケージ名
	 * @param actName アクティビティ名
	 * @param serName サービス名
	 * @param intro 説明文
	 * @param inputFormat 入力形式
	 * @param outputFormat 出力形式
	 * @param invokeType 起動タイプ
	 */
	public void addInputPlugin(String appName,String pkgName,String actName,String serName,String intro,int inputFormat,int outputFormat,int invokeType){
		// Every number is sent as a string. An inputFormat of 0x80 becomes "128" and 0x08000
		// becomes "32768". PROCESS_ID is fixed at "0", INPUT_COMMAND is empty, and APP_TYPE is
		// always the int 2 whatever invokeType is. There is no setPackage, so any receiver for the
		// action may get it.
		Intent newIntent = new Intent("com.almevex.main.INPUT_INSTALL");
		newIntent.putExtra("APPLICATION_NAME",appName);
		newIntent.putExtra("PACKAGE_NAME",pkgName);
		newIntent.putExtra("PROCESS_ID","0");
		newIntent.putExtra("ACTIVITY_NAME",actName);
		newIntent.putExtra("SERVICE_NAME",serName);
		newIntent.putExtra("IN_FORMAT",""+inputFormat);
		newIntent.putExtra("OUT_FORMAT",""+outputFormat);
		newIntent.putExtra("INPUT_COMMAND","");
		newIntent.putExtra("INVOKE_TYPE",""+invokeType);
		newIntent.putExtra("INTRO", intro);
		newIntent.putExtra("APP_TYPE", 2);
		this.sendBroadcast(newIntent);
	}
	/**
	 * Limited to BLOCCO_PKG, so only this app's receivers see the registration. The output format
	 * and appType stay ints.
	 */
	public void addEventPlugin(String appName,String pkgName,String actName,String serName,String intro,int output,String url,int appType){
		Intent newIntent = new Intent("com.almevex.main.EVENT_INSTALL");
		newIntent.setPackage(BLOCCO_PKG);
		newIntent.putExtra("APPNAME",appName);
		newIntent.putExtra("PKGNAME",pkgName);
		newIntent.putExtra("ACTNAME",actName);
		newIntent.putExtra("SERNAME",serName);
		newIntent.putExtra("INTRO", intro);
		newIntent.putExtra("OUTPUT_FORMAT", output);
		newIntent.putExtra("URL", url);
		newIntent.putExtra("APPTYPE", appType);
		this.sendBroadcast(newIntent);
		
	}
	/**
	 * Same shape as the event registration but with no output format, and with the plugin's
	 * receiver class sent as RECNAME.
	 */
	public void addOutputPlugin(String appName,String pkgName,String actName,String recName,String intro,String url,int appType){
		Intent newIntent = new Intent("com.almevex.main.OUTPUT_INSTALL");
		newIntent.setPackage(BLOCCO_PKG);
		newIntent.putExtra("APPNAME",appName);
		newIntent.putExtra("PKGNAME",pkgName);
		newIntent.putExtra("ACTNAME",actName);
		newIntent.putExtra("RECNAME",recName);
		newIntent.putExtra("INTRO", intro);
		newIntent.putExtra("URL", url);
		newIntent.putExtra("APPTYPE", appType);
		this.sendBroadcast(newIntent);
		
	}
	/**
	 * Builds the add-pipe overlay inside the dialog_add container of the current layout, which is
	 * emptied first so repeated calls do not stack copies. The container is returned without
	 * changing its visibility; topCreaterDisplay stores it as dialogGroup.
	 */
	public ViewGroup makeDialogAdd() {
		
		//ダイアログのインスタンス化
		final ViewGroup dialogAddLayout = layoutDialogAdd = (ViewGroup) findViewById(R.id.dialog_add);
		dialogAddLayout.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.top_dialog,(ViewGroup)findViewById(R.id.top_dialog));
		
		dialogAddLayout.addView(dialogView);
		
		ViewGroup dialogMainLayout = (ViewGroup) findViewById(R.id.top_dialog_main);
		View dialogMainView = inflater.inflate(R.layout.top_dialog_add_pipe,(ViewGroup)findViewById(R.id.top_dialog_add_pipe));
		// Minimum width in pixels.
		dialogMainView.setMinimumWidth(1000);
		dialogMainLayout.addView(dialogMainView);
		eBox = (EditText)findViewById(R.id.EditText01);

		// Runs on both gaining and losing focus. When the field still holds the placeholder
		// resource text, the text is cleared and set to black, so the hint never ends up as the
		// plan name.
		eBox.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v,boolean hasFocus){
				String tmpWord=eBox.getText().toString();
				if(tmpWord.equals(mRes.getString(R.string.top_dialog_add_pipe_input_value))){
					eBox.setText("");
					eBox.setTextColor(Color.BLACK);
			   }
			}
		});
		
		Button addPipeButton = (Button) dialogMainView.findViewById(R.id.add_pipe_button);
		addPipeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "eventSelectedNo:"+eventSelectedNo);
				Log.i(TAG, "outputNo:"+outputNo);
				// An empty name, or one still equal to the literal placeholder, opens the
				// ACT_ERROR dialog and saves nothing.
				if(eBox.getText().toString().equals("")||eBox.getText().toString().equals("プラン名を入力")){
					showDialog(ACT_ERROR);
				}else{
				// Saving also requires an event slot button to have been tapped and at least one
				// successful output selection. When either is missing the tap does nothing and
				// shows no message.
				if ((eventSelectedNo>0 && outputNo>0)) {
					// A fresh unique code per plan. It is saved, started at once, and then the
					// overlay is cleared and the list rebuilt so the new row appears.
					final String uid = BloccoUtils.getUniqueCode();
					bsm.savePlan(uid,eBox.getText().toString(),eventId,eventPkg,eventCmd,eventFormat,outputId,outputPkg,outputCmd,1);
					bsm.startPlan(uid);
					dialogAddLayout.setVisibility(View.GONE);
					dialogAddLayout.removeAllViews();
					setMenuActive(ACTIVE_MENU_NORMAL);
					setListView();
				}
				}
			}
		});
		// Each event button records its slot, 1 to 4, before opening the plugin list;
		// onActivityResult later fills array index slot minus one and draws the icon on this
		// button.
		addEvent1 = (ImageButton)dialogMainView.findViewById(R.id.add_pipe_button_event1);
		addEvent1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				eventSelectedNo=1;
				showDialog(EVENT_ADD_APP);
			}

		});
		//イベント２
		addEvent2 = (ImageButton)dialogMainView.findViewById(R.id.add_pipe_button_event2);
		addEvent2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				eventSelectedNo=2;
				showDialog(EVENT_ADD_APP);
			}

		});
		//イベント３
		addEvent3 = (ImageButton)dialogMainView.findViewById(R.id.add_pipe_button_event3);
		addEvent3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				eventSelectedNo=3;
				showDialog(EVENT_ADD_APP);
			}

		});
		//イベント４
		addEvent4 = (ImageButton)dialogMainView.findViewById(R.id.add_pipe_button_event4);
		addEvent4.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				eventSelectedNo=4;
				showDialog(EVENT_ADD_APP);
			}

		});
		//アウトプット
		addOutput = (ImageButton)dialogMainView.findViewById(R.id.add_pipe_button_output);
		addOutput.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showDialog(OUTPUT_ADD_APP);
			}

		});
		// Cancel hides and empties the overlay and resets the menu. The plan fields are left as
		// they are.
		Button addPipeCancelButton = (Button) dialogMainView.findViewById(R.id.add_pipe_button_close);
		addPipeCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogAddLayout.setVisibility(View.GONE);
				menuAddPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
				dialogAddLayout.removeAllViews();
				setMenuActive(ACTIVE_MENU_NORMAL);
			}
		});
		
		
		return dialogAddLayout;
	}
	/**
	 * delNo holds the uids of the checked rows (raw list, read with toString). msg is shown as the
	 * confirmation text. The overlay is built in the delete container and returned hidden.
	 */
	public ViewGroup makeDialogDel(String msg,ArrayList delNo) {
		final ArrayList mDelNo = delNo;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ViewGroup layoutDialogDel = (ViewGroup) findViewById(R.id.layout_top_dialog_del);
		layoutDialogDel.removeAllViews();
		layoutDialogDel.removeAllViewsInLayout();

		View dialogDelView = inflater.inflate(R.layout.top_dialog,(ViewGroup)findViewById(R.id.top_dialog));
		
		layoutDialogDel.addView(dialogDelView);
		
		ViewGroup dialogDelMainLayout = (ViewGroup) findViewById(R.id.top_dialog_main);
		dialogDelMainLayout.removeAllViews();
		dialogDelMainLayout.removeAllViewsInLayout();
		View dialogDelMainView = inflater.inflate(R.layout.top_dialog_del_content,(ViewGroup)findViewById(R.id.top_dialog_del_pipe));
		Button delPipeOkButton = (Button) dialogDelMainView.findViewById(R.id.top_del_action_ok);
		Button delPipeCancelButton = (Button) dialogDelMainView.findViewById(R.id.top_del_action_cancel);
		TextView mTextView = (TextView) dialogDelMainView.findViewById(R.id.top_dialog_del_msg);
		mTextView.setText(msg);

		dialogDelMainLayout.addView(dialogDelMainView);
		
		// Every checked plan is stopped in PLAN_DELETE mode before any row is deleted; the list is
		// then rebuilt from the remaining pipes.
		delPipeOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int i;
				for(i=0;i<mDelNo.size();i++){
					bsm.stopPlan(mDelNo.get(i).toString(), BloccoServiceManager.PLAN_DELETE);
				}
				for(i=0;i<mDelNo.size();i++){
					deletePlan(mDelNo.get(i).toString());
				}
				layoutDialogDel.setVisibility(View.GONE);
				menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
				layoutDialogDel.removeAllViews();
				setMenuActive(ACTIVE_MENU_NORMAL);
				setListView();
			}
		});
		delPipeCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layoutDialogDel.setVisibility(View.GONE);
				menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
				layoutDialogDel.removeAllViews();
				setMenuActive(ACTIVE_MENU_NORMAL);
			}
		});

		return layoutDialogDel;
	}
	
	/**
	 * detailView comes from setListView with the plugin icons already set. The method puts it into
	 * the detail container, fills the title field from pData, and wires each slot button to reopen
	 * its plugin's settings with the saved command.
	 */
	public ViewGroup makeDialogDetail(String msg,View detailView,TPONPipeData pData) {
		Log.i(TAG,"event1_pkg"+pData.event1_pkg);
		final TPONPipeData mData = pData;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ViewGroup layoutDialogDetail = TPONActivity.layoutDialogDetail = (ViewGroup) findViewById(R.id.layout_top_dialog_detail);
		layoutDialogDetail.removeAllViews();
		layoutDialogDetail.removeAllViewsInLayout();

		View dialogDetailView = inflater.inflate(R.layout.top_dialog_detail,(ViewGroup)findViewById(R.id.top_dialog_detail));
		layoutDialogDetail.addView(dialogDetailView);
		
		ViewGroup dialogDetailMainLayout = (ViewGroup) findViewById(R.id.top_dialog_main);
		final EditText subjectText =(EditText) detailView.findViewById(R.id.EditText01);
		subjectText.setText(mData.title);
		Button detailPipeOkButton = (Button) detailView.findViewById(R.id.top_detail_action_ok);
		Button detailPipeCancelButton = (Button) detailView.findViewById(R.id.top_detail_action_cancel);

		dialogDetailMainLayout.removeAllViews();
		dialogDetailMainLayout.removeAllViewsInLayout();
		
		//プラン初期化
		initPlan();
		uid=mData.uid;
			//イベント1
			addEvent1 = (ImageButton)detailView.findViewById(R.id.eventApp01);
			addEvent1.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i(TAG, "Event1"+mData.event1_pkg);
					// Slots without a saved package do nothing when tapped. Otherwise the plugin
					// is looked up by package, its id, format and package go into the tmp fields,
					// and its setting screen opens in edit mode.
					if(mData.event1_pkg != null && !mData.event1_pkg.equals("")){
						TPONEventData data = mgr.getEventByPkgname(mData.event1_pkg);
						tmpPkgName=data.packageName;
						tmpEventId=data.pid;
						tmpEventFormat=data.formatType;

						eventSelectedNo=1;
						invokeEventPlugin(data,EVENT_EDIT_APP,mData.event1_cmd);
					}
				}
			});
			//イベント２
			addEvent2 = (ImageButton)detailView.findViewById(R.id.eventApp02);
			addEvent2.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i(TAG, "Event2"+mData.event2_pkg);
					if(mData.event2_pkg != null && !mData.event2_pkg.equals("")){
						TPONEventData data = mgr.getEventByPkgname(mData.event2_pkg);
						tmpPkgName=data.packageName;
						tmpEventId=data.pid;
						tmpEventFormat=data.formatType;
						eventSelectedNo=2;
						invokeEventPlugin(data,EVENT_EDIT_APP,mData.event2_cmd);
					}
				}
			});
			//イベント３
			addEvent3 = (ImageButton)detailView.findViewById(R.id.eventApp03);
			addEvent3.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i(TAG, "Event3"+mData.event3_pkg);
					if(mData.event3_pkg != null && !mData.event3_pkg.equals("")){
						TPONEventData data = mgr.getEventByPkgname(mData.event3_pkg);
						tmpPkgName=data.packageName;
						tmpEventId=data.pid;
						tmpEventFormat=data.formatType;
						eventSelectedNo=3;
						invokeEventPlugin(data,EVENT_EDIT_APP,mData.event3_cmd);
					}
				}
			});
			//イベント４
			addEvent4 = (ImageButton)detailView.findViewById(R.id.eventApp04);
			addEvent4.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i(TAG, "Event4"+mData.event4_pkg);
					if(mData.event4_pkg != null && !mData.event4_pkg.equals("")){
						TPONEventData data = mgr.getEventByPkgname(mData.event4_pkg);
						tmpPkgName=data.packageName;
						tmpEventId=data.pid;
						tmpEventFormat=data.formatType;
						eventSelectedNo=4;
						invokeEventPlugin(data,EVENT_EDIT_APP,mData.event4_cmd);
					}
				}
			});
			//アウトプット
			addOutput = (ImageButton)detailView.findViewById(R.id.actionApp01);
			addOutput.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i(TAG, "addOutput"+mData.output_pkg);
					if(mData.output_pkg != null && !mData.output_pkg.equals("")){
						TPONOutputData data = mgr.getOutputByPkgname(mData.output_pkg);
						tmpPkgName=data.packageName;
						tmpOutputId=data.pid;
						// The saved output command goes through
						// BloccoEditManager.createEditCommand before being passed as EDIT, while
						// event commands are passed exactly as stored.
						invokeOutputPlugin(data,OUTPUT_EDIT_APP,new BloccoEditManager().createEditCommand(mData.output_cmd));
					}
				}
			});
		
		dialogDetailMainLayout.addView(detailView);
		
		detailPipeOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String title=subjectText.getText().toString();
				// The title is always written; event and output changes are written only if an
				// edit result set their flag. initPlan then clears the flags and arrays so the
				// next dialog starts fresh.
				if(editEvent){
					mgr.updateEventPipe(uid, eventId, eventCmd, eventPkg, eventFormat);
					
				}
				if(editOutput){
					mgr.updateOutputPipe(uid, outputId, outputCmd, outputPkg);
				}
				mgr.updateTitlePipe(uid, title);
				initPlan();
				layoutDialogDetail.setVisibility(View.GONE);
				layoutDialogDetail.removeAllViews();
				setMenuActive(ACTIVE_MENU_NORMAL);
				setListView();
			}
		});
		detailPipeCancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layoutDialogDetail.setVisibility(View.GONE);
				layoutDialogDetail.removeAllViews();
				setMenuActive(ACTIVE_MENU_NORMAL);
			}
		});
		return layoutDialogDetail;
	}
	/**
	 * The active button gets the lighter 0x88 grey and the others the dark 0x33 grey. DETAIL and
	 * NORMAL leave both buttons dark, and any other value changes nothing, not even menu_status.
	 */
	public void setMenuActive(int i) {
		if (i == ACTIVE_MENU_ADD) {
			menuAddPipe.setBackgroundColor(Color.argb(0xff, 0x88, 0x88, 0x88));
			menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menu_status = ACTIVE_STATUS_ADD;
		} else if (i == ACTIVE_MENU_DETAIL) {
			menuAddPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menu_status = ACTIVE_STATUS_DETAIL;
		} else if (i == ACTIVE_MENU_DEL) {
			menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x88, 0x88, 0x88));
			menuAddPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menu_status = ACTIVE_STATUS_DEL;
		} else if (i == ACTIVE_MENU_NORMAL) {
			menuDelPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menuAddPipe.setBackgroundColor(Color.argb(0xff, 0x33, 0x33, 0x33));
			menu_status = ACTIVE_STATUS_NORMAL;
		}

	}
	
	/**
	 * Needs dialogGroup to be set, which topCreaterDisplay does by building the add dialog.
	 */
	public void clearViewLayout(){
		dialogGroup.removeAllViews();
		dialogGroup.removeAllViewsInLayout();
	}
	/**
	 * Builds a launcher page in code: a four-column header grid with the four tabs and a grid with
	 * two shortcut items. Both send clicks to onItemClick, which tells them apart by reference.
	 */
	public void topDisplay(){
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);

		//GridViewの配置位置/レイアウト設定
		topGridView = new GridView(this);
		topGridView.setNumColumns(4);
		topGridView.setGravity(Gravity.CENTER);
		topGridView.setBackgroundDrawable(mRes.getDrawable(R.drawable.top_launcher_header));
		//リスナークラス指定：クリック時
		topGridView.setOnItemClickListener(this);
		layout.addView(topGridView);

		//グリッドにメニューデータ追加
		BloccoLauncherTopAdapter mBloccoLauncherTopAdapter = new BloccoLauncherTopAdapter(this);
		mBloccoLauncherTopAdapter.addData("Tutorial", mRes.getDrawable(R.drawable.launcher_top_icon01));
		mBloccoLauncherTopAdapter.addData("Creater", mRes.getDrawable(R.drawable.launcher_top_icon02));
		mBloccoLauncherTopAdapter.addData("Share", mRes.getDrawable(R.drawable.launcher_top_icon03_false));
		mBloccoLauncherTopAdapter.addData("Help", mRes.getDrawable(R.drawable.launcher_top_icon04));

		topGridView.setAdapter(mBloccoLauncherTopAdapter);

		//GridViewの配置位置/レイアウト設定
		gridView = new GridView(this);
		gridView.setNumColumns(4);
		gridView.setGravity(Gravity.CENTER);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		gridView.setBackgroundDrawable(mRes.getDrawable(R.drawable.top_launcher_background));
		//リスナークラス指定：クリック時
		gridView.setOnItemClickListener(this);
		layout.addView(gridView);

		//グリッドにメニューデータ追加
		mBloccoLauncherAdapter = new BloccoLauncherAdapter(this);
		mBloccoLauncherAdapter.addData("Gesture", mRes.getDrawable(R.drawable.plugin_event_app_e013_icon));
		mBloccoLauncherAdapter.addData("Fire",mRes.getDrawable(R.drawable.plugin_event_app_e014_icon));

		gridView.setAdapter(mBloccoLauncherAdapter);

	}
	/**
	 * The grid that fired is identified by comparing the AdapterView with the stored grid fields,
	 * and position then picks the action. On the header grid, 0 opens the tutorial page, 1 the
	 * creater page and 3 help; position 2 (Share) has no branch and does nothing.
	 */
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		if( DEBUG ){Log.d(TAG,"adapter:"+adapter);}
		if( DEBUG ){Log.d(TAG,"v:"+v);}
		if( DEBUG ){Log.d(TAG,"id:"+id);}
		if( DEBUG ){Log.d(TAG,"gridView:"+gridView);}
		if(adapter == gridView){
			if(position==0){
				Intent mIntent = new Intent("android.intent.action.MAIN");
				mIntent.setClassName(BLOCCO_PKG, "com.almevex.plugin.apps.event.e013.InputGesture");
				startActivity(mIntent);
			}
			else if(position==1){
				Intent mIntent = new Intent("android.intent.action.MAIN");
				mIntent.setClassName( BLOCCO_PKG, "com.almevex.plugin.apps.event.e014.E014Input");
				startActivity(mIntent);
			}
		}else if(adapter == topGridView){
			if(position==0){
				status = DISPLAY_TUTORIAL;
				topTutorialDisplay();
			}
			else if(position==1){
				status = DISPLAY_CREATER;
				topCreaterDisplay();
			}else if(position==3){
					status = DISPLAY_HELP;
					topHelpDisplay();
			}
		}else if(adapter == tutorialView){
			if(position==0){
				Intent mIntent = new Intent("com.almevex.main.TUTORIAL_HELP");
				mIntent.setClassName("com.welvaza.tpon", "com.almevex.top.BloccoTutorial001");
				startActivity(mIntent);
			}
			else if(position==1){
				Intent mIntent = new Intent("com.almevex.main.TUTORIAL_HELP");
				mIntent.setClassName("com.welvaza.tpon", "com.almevex.top.BloccoTutorial002");
				startActivity(mIntent);
			}
			else if(position==2){
				Intent mIntent = new Intent("com.almevex.main.TUTORIAL_HELP");
				mIntent.setClassName("com.welvaza.tpon", "com.almevex.top.BloccoTutorial003");
				startActivity(mIntent);
			}
		}else if(adapter == tutorialViewBottom){
			if(position==0){
				Intent mIntent = new Intent("android.intent.action.MAIN");
				mIntent.setClassName(BLOCCO_PKG, "com.almevex.plugin.apps.event.e013.InputGesture");
				startActivity(mIntent);
			}
			else if(position==1){
				Intent mIntent = new Intent("android.intent.action.MAIN");
				mIntent.setClassName( BLOCCO_PKG, "com.almevex.plugin.apps.event.e014.E014Input");
				startActivity(mIntent);
			}
		}
	}
	
	/**
	 * Replaces the content and reassigns topGridView to this layout's header grid; the _act icon
	 * marks the current tab. It also builds a four-column tutorial grid and a two-column bottom
	 * grid, all routed to onItemClick.
	 */
	public void topTutorialDisplay(){
		setContentView(R.layout.blocco_tutorial_top);
		//GridViewの配置位置/レイアウト設定
		topGridView = (GridView)findViewById(R.id.topTutorialGridView);
		topGridView.setBackgroundDrawable(mRes.getDrawable(R.drawable.top_launcher_header));
		
		topGridView.setNumColumns(4);
		topGridView.setOnItemClickListener(this);
		//グリッドにメニューデータ追加
		BloccoLauncherTopAdapter mBloccoLauncherTopAdapter = new BloccoLauncherTopAdapter(this);
		mBloccoLauncherTopAdapter.addData("Tutorial", mRes.getDrawable(R.drawable.launcher_top_icon01_act));
		mBloccoLauncherTopAdapter.addData("Creater", mRes.getDrawable(R.drawable.launcher_top_icon02));
		mBloccoLauncherTopAdapter.addData("Share", mRes.getDrawable(R.drawable.launcher_top_icon03_false));
		mBloccoLauncherTopAdapter.addData("Help", mRes.getDrawable(R.drawable.launcher_top_icon04));

		topGridView.setAdapter(mBloccoLauncherTopAdapter);
		//GridViewの配置位置/レイアウト設定
		tutorialView = (GridView)findViewById(R.id.GridView);
		tutorialView.setNumColumns(4);
		tutorialView.setGravity(Gravity.TOP);
		tutorialView.setOnItemClickListener(this);

		//グリッドにメニューデータ追加
		BloccoLauncherAdapter mBloccoLauncherAdapter = new BloccoLauncherAdapter(this);
		mBloccoLauncherAdapter.addData("指乗換案内",mRes.getDrawable(R.drawable.tutorial_icon01));
		mBloccoLauncherAdapter.addData("指Twitter",mRes.getDrawable(R.drawable.tutorial_icon02));
		mBloccoLauncherAdapter.addData("Fire乗換案内",mRes.getDrawable(R.drawable.tutorial_icon02));
		mBloccoLauncherAdapter.addData("FireTwitter",mRes.getDrawable(R.drawable.tutorial_icon02));

		tutorialView.setAdapter(mBloccoLauncherAdapter);
			//GridViewの配置位置/レイアウト設定
		
		tutorialViewBottom = (GridView)findViewById(R.id.GridViewButtom);
		tutorialViewBottom.setNumColumns(2);
		tutorialViewBottom.setGravity(Gravity.BOTTOM);

		tutorialViewBottom.setOnItemClickListener(this);

		//グリッドにメニューデータ追加
		BloccoLauncherAdapter mBloccoLauncherBottomAdapter = new BloccoLauncherAdapter(this);
		mBloccoLauncherBottomAdapter.addData("ジェスチャー",mRes.getDrawable(R.drawable.plugin_event_app_e013_icon));
		mBloccoLauncherBottomAdapter.addData("Fireボタン",mRes.getDrawable(R.drawable.plugin_event_app_e014_icon));

		tutorialViewBottom.setAdapter(mBloccoLauncherBottomAdapter);

	}


	/**
	 * Help page: only the header grid, with the Help tab showing its _act icon.
	 */
	public void topHelpDisplay(){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"TPONActivity#mainDisplay()");
		Log.i(TAG,"-----------------------------------");
		setContentView(R.layout.blocco_main_help);
		//GridViewの配置位置/レイアウト設定
		topGridView = (GridView)findViewById(R.id.topTutorialGridView);
		topGridView.setBackgroundDrawable(mRes.getDrawable(R.drawable.top_launcher_header));
		topGridView.setNumColumns(4);
		topGridView.setOnItemClickListener(this);
		//グリッドにメニューデータ追加
		BloccoLauncherTopAdapter mBloccoLauncherTopAdapter = new BloccoLauncherTopAdapter(this);
		mBloccoLauncherTopAdapter.addData("Tutorial", mRes.getDrawable(R.drawable.launcher_top_icon01));
		mBloccoLauncherTopAdapter.addData("Creater", mRes.getDrawable(R.drawable.launcher_top_icon02));
		mBloccoLauncherTopAdapter.addData("Share", mRes.getDrawable(R.drawable.launcher_top_icon03_false));
		mBloccoLauncherTopAdapter.addData("Help", mRes.getDrawable(R.drawable.launcher_top_icon04_act));

		topGridView.setAdapter(mBloccoLauncherTopAdapter);

	}

	/**
	 * setContentView must come first because makeDialogAdd and the lookups below find their views
	 * in the new layout. The menu buttons must be assigned before setListView, which recolors
	 * menuDelPipe.
	 */
	public void topCreaterDisplay(){
		//ここにCreater画面を追加
		Log.i(TAG,"***********************************");
		Log.i(TAG,"TPONActivity#mainDisplay()");
		Log.i(TAG,"-----------------------------------");
		setContentView(R.layout.display_creater_top);
		dialogGroup = makeDialogAdd();
		topGridView = (GridView)findViewById(R.id.topTutorialGridView);
		topGridView.setBackgroundDrawable(mRes.getDrawable(R.drawable.top_launcher_header));

		topGridView.setNumColumns(4);
		topGridView.setOnItemClickListener(this);
		//グリッドにメニューデータ追加
		BloccoLauncherTopAdapter mBloccoLauncherTopAdapter = new BloccoLauncherTopAdapter(this);
		mBloccoLauncherTopAdapter.addData("Tutorial", mRes.getDrawable(R.drawable.launcher_top_icon01));
		mBloccoLauncherTopAdapter.addData("Creater", mRes.getDrawable(R.drawable.launcher_top_icon02_act));
		mBloccoLauncherTopAdapter.addData("Share", mRes.getDrawable(R.drawable.launcher_top_icon03_false));
		mBloccoLauncherTopAdapter.addData("Help", mRes.getDrawable(R.drawable.launcher_top_icon04));

		topGridView.setAdapter(mBloccoLauncherTopAdapter);

		
		

		//ダイアログ表示
		menuAddPipe = (Button) findViewById(R.id.pipe_add);
		menuAddPipe.setOnClickListener(new AddMenuListener(this));
		//パイプ削除
		menuDelPipe = (Button) findViewById(R.id.pipe_delete);
		menuDelPipe.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignored while the delete or add overlay is active. Row i of the list adapter is
				// assumed to match item i of getPipes. With three pipes and rows 0 and 2 checked,
				// msg holds both quoted titles followed by the confirmation text, and delNo holds
				// two uids. With nothing checked, no overlay opens.
				if(menu_status!=ACTIVE_MENU_DEL && menu_status!=ACTIVE_MENU_ADD){
					ArrayList<TPONPipeData> list = mgr.getPipes();
					String msg="";
					ArrayList delNo = new ArrayList();
					for(int i =0;i<list.size();i++){
						Log.e(TAG,"tag="+adapterPipeList.getCheckStatus(i));
						if(adapterPipeList.getCheckStatus(i)){
							msg+="\""+list.get(i).title + "\"\n";
							delNo.add(list.get(i).uid);
						}
					}
					msg+=mRes.getString(R.string.top_dialog_del_pipe_msg);
					if(delNo.size()>0){
						clearViewLayout();
						dialogGroup = makeDialogDel(msg,delNo);
						dialogGroup.setVisibility(View.VISIBLE);
						setMenuActive(ACTIVE_MENU_DEL);
					}
				}
			}
		});
		
		//リストの表示
		setListView();
		
	}
	
	/**
	 * Rebuilds the list from getPipes on every call with a new adapter, which the delete button
	 * also reads. A pipe shows as on only when event_result is 1, and every row starts unchecked.
	 */
	public void setListView(){

		ListView listView = (ListView)findViewById(R.id.listview);
		final ViewGroup listLayout01 = (ViewGroup)findViewById(R.id.ListLayout01);
		final ViewGroup	listLayout02 = (ViewGroup)findViewById(R.id.ListLayout02);
		adapterPipeList = new TPONPipelistAdapter(this);
		adapterPipeList.setInputListener(this);
		final ArrayList<TPONPipeData> list = mgr.getPipes();
		TextView onOffText = (TextView)findViewById(R.id.ONOFF_TEXT);
		TextView checkText = (TextView)findViewById(R.id.CHECK_TEXT);
		for (int i = 0; i < list.size(); i++) {
			Log.i(TAG, "list.get(i).pkg_event1"+list.get(i).event1_pkg);
			Log.i(TAG, "list.get(i).pkg_output"+list.get(i).output_pkg);
			Log.i(TAG, "list.get(i).title"+list.get(i).title);
			Log.i(TAG, "list.get(i).pid"+list.get(i).pid);
			Log.i(TAG, "list.get(i).uid"+list.get(i).uid);
			boolean onOff = false;
			try{
				if(list.get(i).event_result==1){
					onOff=true;
				}
				adapterPipeList.addData(list.get(i).title, onOff, false,""+list.get(i).pid,""+list.get(i).uid);
			}catch(Exception e){Log.i(TAG, "ERROR"+e);}
		}
		listView.setAdapter(adapterPipeList);
		// An empty list greys the delete text to (100,100,100), hides the list and its headers,
		// and shows the empty-state layout instead.
		if(list.size()==0){
			menuDelPipe.setTextColor(Color.argb(0xff, 100, 100, 100));
		}else{
			menuDelPipe.setTextColor(Color.WHITE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG,"CLICK"+position);
				Log.i(TAG,"View"+view);
				clearViewLayout();
				// A detail dialog opens when no overlay is visible, or when one is visible in a
				// mode other than detail. A visible overlay is hidden and emptied first, then
				// replaced by the detail dialog for the tapped row.
				if(dialogGroup.getVisibility() != View.VISIBLE
						|| (dialogGroup.getVisibility() == View.VISIBLE && menu_status!=ACTIVE_MENU_DETAIL)){
					if(dialogGroup.getVisibility() == View.VISIBLE){
						//表示中のダイアログを非表示にして切り替える
						dialogGroup.setVisibility(View.GONE);
						clearViewLayout();
					}
					// Pipes are read again so position indexes the current data, which setListView
					// loaded in the same order.
					ArrayList<TPONPipeData> list = mgr.getPipes();
					final int pipePosition = position;
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					final View layout = inflater.inflate(R.layout.top_dialog_pipe_detail_content,(ViewGroup)findViewById(R.id.widget147));
					
					if(list.get(pipePosition).event1_pkg != null && !list.get(pipePosition).event1_pkg.equals("")){
						Log.i(TAG,"pkg1:" + list.get(pipePosition).event1_pkg);
						setEventIcon(layout,R.id.eventApp01,list.get(pipePosition).event1_pkg);
					}
					if(list.get(pipePosition).event2_pkg != null && !list.get(pipePosition).event2_pkg.equals("")){
						Log.i(TAG,"pkg2:" + list.get(pipePosition).event2_pkg);
						setEventIcon(layout,R.id.eventApp02,list.get(pipePosition).event2_pkg);
					}
					if(list.get(pipePosition).event3_pkg != null && !list.get(pipePosition).event3_pkg.equals("")){
						Log.i(TAG,"pkg3:" + list.get(pipePosition).event3_pkg);
						setEventIcon(layout,R.id.eventApp03,list.get(pipePosition).event3_pkg);
					}
					if(list.get(pipePosition).event4_pkg != null && !list.get(pipePosition).event4_pkg.equals("")){
						Log.i(TAG,"pkg4:" + list.get(pipePosition).event4_pkg);
						setEventIcon(layout,R.id.eventApp04,list.get(pipePosition).event4_pkg);
					}
					// The output icon is set without the empty check used for the four event
					// slots.
					setEventIcon(layout,R.id.actionApp01,list.get(pipePosition).output_pkg);
					tmpUid=list.get(pipePosition).uid;
					dialogGroup = makeDialogDetail("TEST", layout,list.get(pipePosition));
					dialogGroup.setVisibility(View.VISIBLE);
				}
			}
		});
		if (list.size() > 0) {
			onOffText.setVisibility(View.VISIBLE);
			checkText.setVisibility(View.VISIBLE);
			listLayout01.setVisibility(View.VISIBLE);
			listLayout02.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			onOffText.setVisibility(View.GONE);
			checkText.setVisibility(View.GONE);
			listLayout01.setVisibility(View.GONE);
			listLayout02.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		
	}
	/**
	 * Removes the pipe rows whose uid column matches, through the pipe content URI.
	 */
	public void deletePlan(String uid) {
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		final String where = "uid=" + uid;
		getContentResolver().delete(uri, where, null);
	}
	/**
	 * Android calls this once per id and caches the dialog. The two list dialogs call removeDialog
	 * after a choice, so the next showDialog rebuilds the list from current data and selections.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		final int dialogId = id;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		if(id==ACT_ERROR){//エラー処理
			dialog.setTitle("ERROR");
			dialog.setMessage(mRes.getString(R.string.top_dialog_add_pipe_error));
			dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		}else if(id==EVENT_ADD_APP || id==OUTPUT_ADD_APP){//ADD処理
			TPONAdapter adapter = new TPONAdapter(mActivity);
			dialog.setInverseBackgroundForced(true);

			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
			View mainView = inflater.inflate(R.layout.app_list,(ViewGroup)mActivity.findViewById(R.id.app_list_layout));
			ListView mListView = (ListView) mainView.findViewById(R.id.app_list_view);
			if(id==EVENT_ADD_APP){
				listEvent = mgr.getEvents();
				ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
				mTitleImg.setImageResource(R.drawable.event_add);
				ImageView mTitleMarket = (ImageView) mainView.findViewById(R.id.title_market);
				mTitleMarket.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						Log.i("TPONAdapter", "CLICK");
						Uri uri = Uri.parse("market://search?q=locale");
						Intent i = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(i);
					}
				});
				TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
				mTitleText.setText(mRes.getString(R.string.event_app_dialog_title));
				if( DEBUG ){Log.d(TAG,"アプリ数:" +listEvent.size());}
				int tmpEventId0=-1;
				int tmpEventId1=-1;
				int tmpEventId2=-1;
				int tmpEventId3=-1;
				int tmpEventId4=-1;
				
				// Each event plugin is checked against slots 0 to 4 in order. A match records its
				// list index for that slot and keeps it out of the adapter, so plugins already in
				// the plan are not offered twice. Only non-matching plugins are added as rows.
				for (int i = 0; i < listEvent.size(); i++) {
					Log.i(TAG,"***********************************");
					Log.i(TAG,"TPONSettingActivity#onCreateDialog()");
					Log.i(TAG,"-----------------------------------");
					Log.i(TAG,"listEvent.get(i).packageName:"+listEvent.get(i).packageName);
					Log.i(TAG,"eventPkg[0]:"+eventPkg[0]);
					Log.i(TAG,"eventPkg[1]:"+eventPkg[1]);
					Log.i(TAG,"eventPkg[2]:"+eventPkg[2]);
					Log.i(TAG,"eventPkg[3]:"+eventPkg[3]);
					Log.i(TAG,"eventPkg[4]:"+eventPkg[4]);
					Log.i(TAG, "type:"+listEvent.get(i).appType);
					Log.i(TAG,"-----------------------------------");
					if (listEvent.get(i).packageName.equals(eventPkg[0])) {
						tmpEventId0=i;
					}else
					if (listEvent.get(i).packageName.equals(eventPkg[1])) {
						tmpEventId1=i;
					}else
					if (listEvent.get(i).packageName.equals(eventPkg[2])) {
						tmpEventId2=i;
					}else
					if (listEvent.get(i).packageName.equals(eventPkg[3])) {
						tmpEventId3=i;
					}else
					if (listEvent.get(i).packageName.equals(eventPkg[4])) {
						tmpEventId4=i;
					} else {
						try {
							Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, listEvent.get(i).packageName);
							adapter.addData(listEvent.get(i).name, dImage, listEvent.get(i).introText,listEvent.get(i).url);
						} catch (Exception e) {
						}
					}
				}
				//登録済みアプリをリストから削除（後ろの位置から削除してずれを防ぐ）
				int[] removeIds = {tmpEventId0, tmpEventId1, tmpEventId2, tmpEventId3, tmpEventId4};
				// Sorting and removing from the highest index down keeps earlier removals from
				// shifting later ones. {-1,3,-1,1,-1} sorts to {-1,-1,-1,1,3}, so index 3 is
				// removed before index 1, and the -1 entries are skipped.
				Arrays.sort(removeIds);
				for (int j = removeIds.length - 1; j >= 0; j--) {
					if(removeIds[j]!=-1){listEvent.remove(removeIds[j]);}
				}
			}else if(id==OUTPUT_ADD_APP){
				listOutput = mgr.getOutputs();
				ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
				mTitleImg.setImageResource(R.drawable.output_add);
				TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
				mTitleText.setText(mRes.getString(R.string.output_app_dialog_title));
				ImageView mTitleMarket = (ImageView) mainView.findViewById(R.id.title_market);
				mTitleMarket.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						Log.i("TPONAdapter", "CLICK");
						Uri uri = Uri.parse("market://search?q=locale");
						Intent i = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(i);
					}
				});
				// Every output plugin is offered, with no filtering against the current plan.
				for (int i = 0; i < listOutput.size(); i++) {
					try {
						Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, listOutput.get(i).packageName);
						adapter.addData(listOutput.get(i).name, dImage, listOutput.get(i).introText,"http://www.vendor.example");
					} catch (Exception e) {
					}
				}
			}
			dialog.setView(mainView);
			mListView.setAdapter(adapter);
			mListView.setFocusable(true);

			// dialogId was captured when the dialog was built, so the same handler serves both
			// list types.
			mListView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The event choice is held in the tmp fields until the setting activity
					// returns under EVENT_ADD_APP. The dialog is then dismissed and removed so it
					// is rebuilt next time.
					if (dialogId==EVENT_ADD_APP) {
						TPONEventData data = listEvent.get(position);
						tmpPkgName=data.packageName;
						tmpEventId=data.pid;
						tmpEventFormat=data.formatType;
						Log.i(TAG,"***********************************");
						Log.i(TAG,"### E201 ###");
						Log.i(TAG,"-----------------------------------");
						Log.i(TAG,"package:"+tmpPkgName);
						Log.i(TAG,"pid:"+tmpEventId);
						Log.i(TAG,"type:"+tmpEventFormat);
						Log.i(TAG,"-----------------------------------");
						invokeEventPlugin(data,EVENT_ADD_APP,null);
						dismissDialog(EVENT_ADD_APP);
						removeDialog(EVENT_ADD_APP);
					}
					else if(dialogId==OUTPUT_ADD_APP){
						// An output choice goes straight into the output fields before any result
						// arrives; onActivityResult only adds the command and icon.
						TPONOutputData data = listOutput.get(position);
						outputPkg=data.packageName;
						oAppName=data.activityName;
						outputId=data.pid;
						outputType=data.appType;
						Log.i(TAG,"***********************************");
						Log.i(TAG,"### O201 ###");
						Log.i(TAG,"-----------------------------------");
						Log.i(TAG,"package:"+ePackage);
						Log.i(TAG,"appName:"+eAppName);
						Log.i(TAG,"-----------------------------------");
						invokeOutputPlugin(data,OUTPUT_ADD_APP,null);
						dismissDialog(OUTPUT_ADD_APP);
						removeDialog(OUTPUT_ADD_APP);
					}
				}
			});
		}

		return dialog.create();
	}
	/**
	 * Starts the plugin's SETTING screen for a result under reqNo. When edit is non-null it
	 * carries a saved command as EDIT. Plugins with appType 2 are started by explicit class inside
	 * this app; otherwise setPackage lets Android resolve the action within the plugin's own
	 * package.
	 */
	public void invokeEventPlugin(TPONEventData data,int reqNo,String edit){//プラグイン呼び出し
		Log.i(TAG,"***********************************");
		Log.i(TAG,"TPONSettingActivity#openEventPlugin()");
		Log.i(TAG,"### E201 ###");
		Log.i(TAG,"-----------------------------------");
		Intent intent = new Intent("com.almevex.event.SETTING");
		intent.putExtra("SDK", false);
		intent.putExtra("APPNAME", data.name);
		// 編集時はプランに保存済みのコマンドを渡す
		if(edit != null){
			intent.putExtra("EDIT", edit);
		}
                if(data.appType == 2){
                	intent.setClassName(BLOCCO_PKG, data.activityName);
                }else{
                	intent.setPackage(data.packageName);
                }
		Log.i(TAG,"action:startActivityForResult(intent,EVENT_PLUGIN_APP)");
		Log.i(TAG,"action:"+"jp.tpon.SETTING");
		Log.i(TAG," ");
		Log.i(TAG,"-----------------------------------");


		startActivityForResult(intent, reqNo);
		
	}
	/**
	 * Output counterpart of invokeEventPlugin, with the same EDIT handling and the same appType 2
	 * rule, using the output SETTING action.
	 */
	public void invokeOutputPlugin(TPONOutputData data,int reqNo,String edit){//プラグイン呼び出し
		Log.i(TAG,"***********************************");
		Log.i(TAG,"TPONSettingActivity#openOutputPlugin()");
		Log.i(TAG,"### O201 ###");
		Log.i(TAG,"-----------------------------------");
		Intent intent = new Intent("com.almevex.output.SETTING");
		intent.putExtra("SDK", false);
		intent.putExtra("APPNAME", data.name);
		// 編集時はプランに保存済みのコマンドを渡す
		if(edit != null){
			intent.putExtra("EDIT", edit);
		}
                if(data.appType == 2){
                	intent.setClassName(BLOCCO_PKG, data.activityName);
                }else{
                	intent.setPackage(data.packageName);
                }
		Log.i(TAG,"action:startActivityForResult(intent,EVENT_PLUGIN_APP)");
		Log.i(TAG,"action:"+"com.almevex.output.SETTING");
		Log.i(TAG," ");
		Log.i(TAG,"-----------------------------------");


		startActivityForResult(intent, reqNo);
	}

	/**
	 * Item ids 0 and 1 are the values onOptionsItemSelected switches on.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu){
		super.onCreateOptionsMenu(menu);
		
		menu.add(0,0,0,"ログ設定"); 
		menu.add(0,1,0,"プラグインダウンロード"); 

		return true;
	}
	
	/**
	 * Id 0 opens BloccoSetting and id 1 opens the plugin download page in a browser. Any other id
	 * returns false so the framework handles it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean ret = true;
		switch (item.getItemId()){
			case 0:
				  Intent intent = new Intent(this, com.welvaza.tpon.BloccoSetting.class);
				  startActivity(intent);
				  break; 
			case 1:
			    Uri uri = Uri.parse("http://www.vendor-jp.example/download/");
			    Intent i = new Intent(Intent.ACTION_VIEW,uri);
			    startActivity(i);
			    break;
			default: 
				ret = false; 
				break; 
		}
		
		return ret;
	}
	
	/**
	 * Only the Back key-down is handled here, and it always reports consumed. It finishes on the
	 * top, help and tutorial pages, does nothing on the creater page while an overlay is visible,
	 * and finishes otherwise. Every other event, including the Back key-up, goes to the framework.
	 */
	@Override
	public boolean dispatchKeyEvent( KeyEvent event ) {
		boolean ret = true;
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_DOWN ) {
			
			if( status == DISPLAY_TOP || status == DISPLAY_HELP || status == DISPLAY_TUTORIAL){
				finish();
			}
			else if( status == DISPLAY_CREATER
					&& (dialogGroup !=null&& dialogGroup.getVisibility() == View.VISIBLE) ){
				//Pipe編集画面は閉じない
			}
			else {
				finish();
			}
			
		}
		else {
			ret = super.dispatchKeyEvent( event );
		}
		
		return ret;
	}

	/**
	 * Unbinds only when the connection was made, since the binding happens only on the
	 * version-change path of onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		if(tponService!=null){unbindService(serviceConnection);}
	}
	
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Only RESULT_OK results are acted on; a cancelled setting screen leaves every field
	 * unchanged. Event results index the arrays with eventSelectedNo minus one, so a result for
	 * slot 3 fills index 2 of each array and puts the plugin's icon on addEvent3.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG,"***********************************");
		Log.i(TAG,"TPONSettingActivity#onActivityResult");
		Log.i(TAG,"-----------------------------------");
		
		Log.i(TAG,"requestCode:"+requestCode);
		Log.i(TAG,"resultCode:"+resultCode);
		Log.i(TAG,"-----------------------------------");
		if(requestCode==EVENT_ADD_APP){//イベントアプリ追加
			if (resultCode == RESULT_OK) {
				Log.i(TAG,"requestCode:EVENT_ADD_APP");
				Log.i(TAG,"resultCode:RESULT_OK");
				Log.i(TAG,"action:"+data.getAction());
				Log.i(TAG,"package:"+data.getPackage());
				Log.i(TAG,"EVENT_CMD:"+data.getStringExtra("COMMAND"));
				Log.i(TAG, " ");
				eventCmd[eventSelectedNo-1]=data.getStringExtra("COMMAND");
				eventId[eventSelectedNo-1]=tmpEventId;
				eventPkg[eventSelectedNo-1]=tmpPkgName;
				eventFormat[eventSelectedNo-1]=tmpEventFormat;

				Log.i(TAG, " ");
				Log.i(TAG,"eventCmd["+(eventSelectedNo-1)+"]:"+eventCmd[eventSelectedNo-1]);
				Log.i(TAG,"eventId["+(eventSelectedNo-1)+"]:"+eventId[eventSelectedNo-1]);
				Log.i(TAG,"eventPkg["+(eventSelectedNo-1)+"]:"+eventPkg[eventSelectedNo-1]);
				Log.i(TAG, " ");
				try {
					Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, tmpPkgName);
					if(eventSelectedNo==1){
						addEvent1.setBackgroundDrawable(dImage);
						addEvent1.setScaleType(ScaleType.FIT_XY);
					}
					if(eventSelectedNo==2){
						addEvent2.setBackgroundDrawable(dImage);
						addEvent2.setScaleType(ScaleType.FIT_XY);
					}
					
					if(eventSelectedNo==3){
						addEvent3.setBackgroundDrawable(dImage);
						addEvent3.setScaleType(ScaleType.FIT_XY);
					}
					if(eventSelectedNo==4){
						addEvent4.setBackgroundDrawable(dImage);
						addEvent4.setScaleType(ScaleType.FIT_XY);
					}
				} catch (Exception e) {
				}

				Log.i(TAG,"***********************************");
				Log.i(TAG,"TPONSettingActivity#onActivityResult");
				Log.i(TAG,"-----------------------------------");
				Log.i(TAG,"RSESULT:OK");
				Log.i(TAG,"-----------------------------------");

				// Counted, but only outputNo is checked when saving.
				eventNo++;
			}
		}
		else if(requestCode==EVENT_EDIT_APP){//イベントアプリ編集
			if (resultCode == RESULT_OK) {
				Log.i(TAG,"action:"+data.getAction());
				Log.i(TAG,"package:"+data.getPackage());
				Log.i(TAG,"EVENT_CMD:"+data.getStringExtra("COMMAND"));
				Log.i(TAG, " ");
				// Marks that the detail dialog's OK button must rewrite the event arrays. uid
				// comes from tmpUid, which the list click set, and the returned command fills the
				// edited slot.
				editEvent=true;
				String tmpEventCmd=data.getStringExtra("COMMAND");
				Log.i(TAG, " ");
				Log.i(TAG,"tmpUid:"+tmpUid);
				Log.i(TAG,"tmpEventId:"+tmpEventId);
				Log.i(TAG,"tmpPkgName:"+tmpPkgName);
				Log.i(TAG,"tmpEventType:"+tmpEventFormat);
				Log.i(TAG, " ");
				uid=tmpUid;
				eventCmd[eventSelectedNo-1]=tmpEventCmd;
				eventId[eventSelectedNo-1]=tmpEventId;
				eventPkg[eventSelectedNo-1]=tmpPkgName;
				eventFormat[eventSelectedNo-1]=tmpEventFormat;
				try {
					Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, tmpPkgName);
					if(eventSelectedNo==1){
						addEvent1.setBackgroundDrawable(dImage);
					}
					if(eventSelectedNo==2){
					addEvent2.setBackgroundDrawable(dImage);
					}
					if(eventSelectedNo==3){
					addEvent3.setBackgroundDrawable(dImage);
					}
					if(eventSelectedNo==4){
						addEvent4.setBackgroundDrawable(dImage);
					}
				} catch (Exception e) {
				}

				Log.i(TAG,"***********************************");
				Log.i(TAG,"TPONSettingActivity#onActivityResult");
				Log.i(TAG,"-----------------------------------");
				Log.i(TAG,"RSESULT:OK");
				Log.i(TAG,"-----------------------------------");
			}
		} else if (requestCode == OUTPUT_ADD_APP) {// OUTPUTアプリ追加
			if (resultCode == RESULT_OK) {
				Log.i(TAG,"action:"+data.getAction());
				Log.i(TAG,"package:"+data.getPackage());
				Log.i(TAG,"OUTPUT_CMD:"+data.getStringExtra("COMMAND"));
				Log.i(TAG,"-----------------------------------");
				// The output package and id were already set when the list row was tapped, so only
				// the command and icon are added here; raising outputNo allows the add button to
				// save.
				outputCmd = data.getStringExtra("COMMAND");
				try {
					Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, outputPkg);
					addOutput.setBackgroundDrawable(dImage);
				} catch (Exception e) {
				}

				ListView view = (ListView) findViewById(R.id.widget179);

				outputNo++;

				Log.i(TAG,"RSESULT:OK");
				Log.i(TAG,"-----------------------------------");
			}
		} else if (requestCode == OUTPUT_EDIT_APP) {// OUTPUTアプリ編集
			if (resultCode == RESULT_OK) {
				// Marks the output for rewriting on OK and copies the tmp output id, package and
				// uid into the fields updateOutputPipe receives.
				editOutput=true;
				String tmpOutputCmd=data.getStringExtra("COMMAND");
				Log.i(TAG," OUTPUT_EDIT_APP");
				Log.i(TAG,"action:"+data.getAction());
				Log.i(TAG,"package:"+data.getPackage());
				Log.i(TAG,"OUTPUT_CMD:"+tmpOutputCmd);
				Log.i(TAG,"-----------------------------------");
				Log.i(TAG,"tmpUid:"+tmpUid);
				Log.i(TAG,"tmpOutputId:"+tmpOutputId);
				Log.i(TAG,"tmpPkgName:"+tmpPkgName);
				Log.i(TAG,"-----------------------------------");
				outputCmd = tmpOutputCmd ;
				outputId = tmpOutputId;
				outputPkg = tmpPkgName;
				uid = tmpUid;
				try {
					Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, tmpPkgName);
					addOutput.setBackgroundDrawable(dImage);
				} catch (Exception e) {
				}

				ListView view = (ListView) findViewById(R.id.widget179);

				outputNo++;

				Log.i(TAG,"RSESULT:OK");
				Log.i(TAG,"-----------------------------------");
			}
		}  

	}
	/**
	 * The arrays have five slots, though the screen offers four event buttons.
	 */
	final void initPlan(){
		// New arrays on every call drop the previous plan's choices: string slots start null and
		// int slots 0. Every counter, flag and output field is reset to match.
		eventCmd = new String[5];
		eventFormat = new int[5];
		eventPkg = new String[5];
		eventId = new int[5];
		eventSelectedNo=-1;
		eventTypeId=-1;
		outputId=-1;
		outputCmd="";
		outputPkg="";
		uid="";
		editEvent=false;
		editOutput=false;
		eventNo=0;
		outputNo=0;
		
	}
	/**
	 * Starts a service in package pkg by action, passing the command and plan uid as extras.
	 */
	public void invokeService(String uid, String pkg,String cmd){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"start Service");
		Log.i(TAG,"### E205 ###");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"packageName:"+pkg);
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG," ");
		Intent s_Intent = new Intent("jp.tpon.SERVICE_SETTING");
		s_Intent.setPackage(pkg);
		s_Intent.putExtra("COMMAND", cmd);
		s_Intent.putExtra("UID", uid);

		startService(s_Intent);
	}
	/**
	 * Finds the button by id in the given layout and draws the icon of the app installed under pkg
	 * on it.
	 */
	public void setEventIcon(View layout,int id,String pkg){
		ImageButton eventApp = (ImageButton)layout.findViewById(id);
		Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(this, pkg);
		eventApp.setBackgroundDrawable(dImage);
	}


	/**
	 * Keeps tponService in step with the binding: set through the AIDL stub when connected, null
	 * after a disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className, IBinder service) {
			tponService = ITPONService.Stub.asInterface(service);
			
		}
		
		public void onServiceDisconnected(ComponentName className){
			tponService = null;
		}
	};

	/**
	 * Called by the list adapter when a row is toggled. PLAN_STOPPING stops the plan with
	 * PLAN_ONLY_STOP, unlike the PLAN_DELETE used before rows are deleted; PLAN_RUNNING starts it,
	 * and any other status is ignored.
	 */
	@Override
	public void onClickOnOff(String uid, int status) {
		if(status == BloccoServiceManager.PLAN_STOPPING){
			bsm.stopPlan(uid,BloccoServiceManager.PLAN_ONLY_STOP);
		}else if(status == BloccoServiceManager.PLAN_RUNNING){
			bsm.startPlan(uid);
		}
	}
	
}
