/*
 * Runs user-defined pipes in the background. When an event broadcast arrives, it looks up the
 * pipes registered for the firing package and runs them one after another through eventList and
 * eventIndex. For each pipe, EventChecker asks every event plugin in order whether its event
 * holds. CreateInputData then gathers inputs: fixed values, input plugins, or process plugins run
 * by CreateProcessData. It turns them into an <output> XML broadcast to the output package. Every
 * ending path calls startEventCheck(eventIndex) to move to the next pipe. eventResult,
 * eventFormat, pcFlag, mPlanName and bloccoLog are shared between these stages, so only one pipe
 * can be in flight at a time.
 */
package com.welvaza.tpon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.almevex.plugin.command.InputCommand;
import com.almevex.plugin.format.FormatManager;
import com.almevex.plugin.format.TwitterData;
import com.almevex.plugin.process.BloccoProcessData;
import com.almevex.plugin.process.BloccoProcessServiceManager;
import com.almevex.plugin.process.BloccoProcessServiceManagerListener;
import com.almevex.setting.BloccoData;
import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONEventListener;
import com.welvaza.tpon.plugin.TPONEventServiceManager;
import com.welvaza.tpon.plugin.TPONInputData;
import com.welvaza.tpon.plugin.TPONInputListener;
import com.welvaza.tpon.plugin.TPONInputServiceManager;
import com.welvaza.tpon.plugin.TPONOutputData;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Started through onStart actions to run pipes, and bound through ITPONService so clients can ask
 * for the lists of available input and process plugins.
 */
public class TPONService extends Service {
	public static final String CLASS = "TPONService";
	public static final String ACTION = "TPON Service";
	private static final String TAG = "TPON_SERVICE";
	private static final int PLUGIN_APP_INPUT = 1;
	private static final int PLUGIN_APP_PROCESS = 2;
	private static final boolean DEBUG = true;

	/**
	 * Result XML that input and process plugins send back to report that they could not fetch
	 * data; it is compared with equals, so the whole result must match exactly to count as a
	 * failure.
	 */
	public static final String DATA_FALSE = "<false></false>";

	/**
	 * Trace of the current pipe built up as it runs: event package and command pairs from the
	 * EventChecker constructor, the output target, then process and output results. It is reset
	 * for each new EventChecker and uploaded by sendLog when the log setting is on.
	 */
	private String bloccoLog = "";
	private BloccoServiceManager bsm;

	private Context mContext;
	private TPONPluginManager mgr;
	ArrayList<TPONPlugins.TPONInput> listInput;
	/**
	 * Each callback is registered with its button id as a string cookie; the handler reads the
	 * cookie back to choose which stored lists that callback receives.
	 */
	RemoteCallbackList<ITPONServiceCallback> mCallbacks = new RemoteCallbackList<ITPONServiceCallback>();

	/**
	 * Parallel lists rebuilt on each getInput call: entry i of every list describes the same
	 * candidate plugin.
	 */
	private List<String> appTypeList;
	private List<String> appNameList;
	List<String> pidList;
	private List<String> processIdList;
	private List<String> invokeTypeList;
	private List<String> pkgNameList;
	private List<String> processNameList;
	private List<String> outputFormatList;
	private List<String> activityList;
	/**
	 * These tables map a button id string to the lists built for that button, so a later getInput
	 * for the same button replaces the earlier entry.
	 */
	private Hashtable<String,List<String>> pidListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> appNameListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> appTypeListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> processIdListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> invokeTypeListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> pkgNameListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> processNameListHash = new Hashtable<String, List<String>>();
	private Hashtable<String,List<String>> outputFormatListHash = new Hashtable<String, List<String>>();
	private Hashtable<String, List<String>> activityListHash = new Hashtable<String, List<String>>();

	/**
	 * One slot per event of the running pipe, up to five, holding the event plugin's result with
	 * angle brackets swapped for tokens; recreated by each EventChecker constructor.
	 */
	private static String[] eventResult;
	/**
	 * Event type of each slot of eventResult, at the same index; input plugins whose format type
	 * equals a slot's value receive that slot's result.
	 */
	private static int[] eventFormat = new int[5];
	/**
	 * Set by EventChecker.onSuccess when the output command carries the pc_output marker, and read
	 * and cleared by CreateInputData.onSuccess to decide whether the output goes into the uploaded
	 * log message.
	 */
	private static boolean pcFlag = false;
	/**
	 * Pipes found for the latest fire, and the index of the next pipe to run; startEventCheck
	 * reads and advances the index.
	 */
	public ArrayList<TPONPipeData> eventList = null;
	public int eventIndex = 0;
	/**
	 * Package reported by the fire intent, with the local package appended for this app's own
	 * events; it is passed as the source to every event plugin of the run.
	 */
	private static String mFirePkg = "";
	/**
	 * Title of the pipe being run, sent as the plan name when the log is uploaded.
	 */
	private static String mPlanName = "";
	private TPONReceiver receiver;

	/**
	 * Message code used by both mHandler and EventChecker.nextHandler.
	 */
	public final int MSG_INPUT_TO_OUTPUT = 0x01;

	@Override
	public void onCreate() {
		super.onCreate();
		if(DEBUG){
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONService#onCreate()");
			Log.i(TAG, "-----------------------------------");
		}
		// Kept so that CreateInputData.onSuccess can get the plugin manager again without holding
		// the service instance.
		mContext = getApplicationContext();
		if(receiver == null){
			receiver = new TPONReceiver();
		}

		// Listens for the fire action for the life of the service; onDestroy unregisters the same
		// receiver, so registration and unregistration must stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.tpon.FIRE");
		registerReceiver(receiver, filter);

		Log.i(TAG, "TPONService#onCreate end." );
		Log.i(TAG, "-----------------------------------");
	}
	/**
	 * Replaces any pipe list still running and starts again from the first pipe. A null list
	 * throws from the debug log, which sits before the try block.
	 */
	private void checkEventPlugin(String pkgName,ArrayList<TPONPipeData> list){
			if(DEBUG){
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONService#onCreateService()");
			Log.i(TAG, "### E305, E306, E307, E308 ###");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "list.size()" + list.size());
			Log.i(TAG, "-----------------------------------");
		}

		try{
			Log.i(TAG, "=============================================================");
			Log.i(TAG, "=============================================================");
			Log.i(TAG, "EventChecker checker:" + list.size());
			Log.i(TAG, "=============================================================");
			eventList = list;
			eventIndex = 0;
			// Starts only the first pipe; each later pipe is started when the previous one ends,
			// through startEventCheck(eventIndex).
			startEventCheck(eventIndex);


		}catch(Exception e){
			Log.e(TAG, "TPONService#checkEventPlugin() failed." ,e);
		}
	}

	/**
	 * Runs the pipe at index and sets eventIndex to index + 1, so every later
	 * startEventCheck(eventIndex) from a success or failure path moves on by one. With three
	 * pipes, start(0) sets eventIndex to 1, and so on. Once eventIndex reaches 3, start(3) does
	 * nothing and the run ends. eventIndex is only updated after startCheck returns.
	 */
	public void startEventCheck(int index) {
		if(eventList.size() > index) {
			EventChecker checker = new EventChecker(eventList.get(index));
			checker.startCheck();
			eventIndex = index + 1;
		}
	}

	/**
	 * Posts the fire notification under id 0, which opens TPONActivity when tapped;
	 * notifyFetchFailed also uses id 0, so each notification replaces the one before.
	 */
	private void notifyFire() {
    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notification = new Notification(R.drawable.fire, "FIRE", System.currentTimeMillis());
    	String clazz = "com.welvaza.tpon.TPONActivity";
    	Intent sIntent = new Intent(Intent.ACTION_MAIN);
        // The package passed to setClassName is the text before the last dot of the class name,
        // which is this app's own package.
        int idx = clazz.lastIndexOf('.');
        String pkg = clazz.substring(0, idx);
        sIntent.setClassName(pkg, clazz);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, sIntent, 0);
        notification.setLatestEventInfo(getApplicationContext(), "FIRE", "イベントが発火しました。", contentIntent);
        notificationManager.notify(0, notification);

	}

	/**
	 * Same notification as notifyFire but with a gray icon, and with text naming the app whose
	 * data fetch returned DATA_FALSE.
	 */
	private void notifyFetchFailed(String appName) {
    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notification = new Notification(R.drawable.plugin_event_app_e014_icon_gray, "FIRE", System.currentTimeMillis());
    	String clazz = "com.welvaza.tpon.TPONActivity";
    	Intent sIntent = new Intent(Intent.ACTION_MAIN);
        int idx = clazz.lastIndexOf('.');
        String pkg = clazz.substring(0, idx);
        sIntent.setClassName(pkg, clazz);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, sIntent, 0);
        notification.setLatestEventInfo(getApplicationContext(), "FIRE後、データ取得失敗", "原因となったアプリ:"+appName, contentIntent);
        notificationManager.notify(0, notification);

	}

	/**
	 * Dispatches on the intent action; a null intent, which the system can pass when it restarts
	 * the service, or a null action is ignored.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String action = intent != null ? intent.getAction() : null;
		if(action!=null){
			// The real fire path: finds the pipes for the firing package and runs them.
			if(action.equals("com.almevex.main.EVENTCAST")){
				Log.i(TAG, "***********************************");
				Log.i(TAG, "TPONService#onStart()");
				Log.i(TAG, "### ProcessID: E103,E104,E105,E108 ###");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "action:" + intent.getAction());
				Log.i(TAG, "pkgName:" + intent.getStringExtra("PKGNAME"));
				Log.i(TAG, "localPkg:" + intent.getStringExtra("LOCALPKG"));
				mgr = TPONPluginManager.getInstance(this);

				Log.i(TAG, "### ProcessID: E103 ###");
				Log.i(TAG, "TPONService#onBind(): PIPE一覧問い合わせ");

				String pkgName = intent.getStringExtra("PKGNAME");
				String localPkg = intent.getStringExtra("LOCALPKG");
				// PKGNAME must be present, since equals is called on it. Events raised by this app
				// itself are keyed as "package|localPkg", so pipes registered for a local event
				// plugin are matched. CreateInputData.onSuccess checks the same "|" form when
				// picking the output receiver.
				if(pkgName.equals("com.welvaza.tpon")){
					pkgName =  "com.welvaza.tpon|"+localPkg;
				}

				mFirePkg = pkgName;
				Log.d(TAG, "pkgName:"+pkgName);


				// The manager returns the pipes whose events include this package; the list is
				// handed to checkEventPlugin as is.
				ArrayList<TPONPipeData> list = mgr.getPipesByPkgName(pkgName);
				Log.i(TAG, "### ProcessID: E104 ###");
				Log.i(TAG, "TPONService#onBind(): PIPE一覧結果");
				this.checkEventPlugin(pkgName,list);
			}else if(action.equals("jp.tpon.EVENTCAST.EMU")){
				Log.i(TAG, "***********************************");
				Log.i(TAG, "TPONService#onStart()");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "action:" + intent.getAction());
				Log.i(TAG, "pkgName:" + intent.getStringExtra("PKGNAME"));

				mgr = TPONPluginManager.getInstance(this);

				Log.i(TAG, "### ProcessID: E103 ###");
				Log.i(TAG, "TPONService#onBind(): PIPE一覧問い合わせ");
				String pkgName = intent.getStringExtra("PKGNAME");
				String eventCmd = intent.getStringExtra("COMMAND");

				String toastMsg = "[Blocco SDK]\n\n";
				toastMsg += "Package:" + pkgName + "\n";
				toastMsg += "Command:" + eventCmd + "\n";

				Toast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_LONG).show();

				// The event lookup must find an entry for the package, since its serviceName is
				// read without a null check.
				TPONEventData eData = mgr.getEventByPkgname(pkgName);
				String eventService = eData.serviceName;

				// The package is passed as both the source and the event package, and "0" stands
				// in for the plan uid.
				TPONEventServiceManager tEmuService = new TPONEventServiceManager(getApplication(),pkgName,pkgName,eventCmd,"0",eventService);
				tEmuService.setTponEventListener(new TPONEventListener(){
					public void onResult(boolean check,String result) {
						// Angle brackets are swapped for the same tokens EventChecker uses, so the
						// raw result is shown as text in the toast.
						String s = result.replaceAll("<", "0lt0");
						s = s.replaceAll(">", "0gt0");
						s = s.replaceAll("¥n", "");

						String toastMsg = "[Blocco SDK]\n\n";
						toastMsg += "Result:" + check + "\n";
						toastMsg += "ResultCommand:" + s;

						Toast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_LONG).show();

						// A positive check posts the same notification that notifyFire builds.
						if(check) {
			    	    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			    	    	Notification notification = new Notification(R.drawable.fire, "FIRE", System.currentTimeMillis());
			    	    	String clazz = "com.welvaza.tpon.TPONActivity";
			    	    	Intent sIntent = new Intent(Intent.ACTION_MAIN);
			    	        int idx = clazz.lastIndexOf('.');
			    	        String pkg = clazz.substring(0, idx);
			    	        sIntent.setClassName(pkg, clazz);
			    	        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 0, sIntent, 0);
			    	        notification.setLatestEventInfo(getApplicationContext(), "FIRE", "イベントが発火しました。", contentIntent);
			    	        notificationManager.notify(0, notification);
						}
					}
				});

				Log.i(TAG, "TPONService#checkEventPlugin(): setTPONEventLisner");

				tEmuService.getService();
			}else if(action.equals("jp.tpon.OUTPUT.EMU")){
				String pkgName = intent.getStringExtra("PKGNAME");
				String eventCmd = intent.getStringExtra("COMMAND");

				Intent sIntent = new Intent("com.almevex.output.ACTION");
				sIntent.setPackage(pkgName);
				sIntent.putExtra("OUTPUT_CMD", eventCmd);
				sendBroadcast(sIntent);

			}else if(action.equals("jp.tpon.INSTALL")){
				Log.i(TAG, "***********************************");
				Log.i(TAG, "TPONService#onStart()");
				Log.i(TAG, "### ProcessID: E103 ###");
				Log.i(TAG, "-----------------------------------");
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONService#onDestroy()");
		Log.i(TAG, "-----------------------------------");
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
    }

    @Override
    public void onRebind(Intent intent) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONService#onRebind()");
		Log.i(TAG, "-----------------------------------");
	}

    @Override
    public boolean onUnbind(Intent intent) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONService#onUnbind()");
		Log.i(TAG, "-----------------------------------");

        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONService#onBind()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "action:" + intent.getAction());
        return mTPONServiceBinder;
    }

	/**
	 * Parses <method> elements into InputCommand objects. tmpValue always holds the most recent
	 * text event, so each known child element receives the text that appeared just before its end
	 * tag. Parse and IO errors raised while walking the document are caught and the partial list
	 * is returned; only setInput can throw to the caller.
	 */
	private ArrayList<InputCommand> getInputCommand(String xml) throws XmlPullParserException {
		if(DEBUG){
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONService#getInputCommand(String xml)");
			Log.i(TAG, "xml=:" + xml);
			Log.i(TAG, "-----------------------------------");
		}
		String tmpValue = "";

		ArrayList<InputCommand> list = new ArrayList<InputCommand>();
		InputCommand data = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));

		try{
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_DOCUMENT) {
					if(DEBUG)Log.i(TAG, "Start document");
				} else if(eventType == XmlPullParser.END_DOCUMENT) {
					if(DEBUG)Log.i(TAG, "End document");
				} else if(eventType == XmlPullParser.START_TAG) {
					// A fresh InputCommand is also created after each method ends, so the fields
					// of the next method never overwrite an object already added to the list.
					if (xmlPullParser.getName().equals("method")){
						data = new InputCommand();
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if (xmlPullParser.getName().equals("method")){
						list.add(data);
						data = new InputCommand();
					} else if (xmlPullParser.getName().equals("processId")){
						data.processId=tmpValue;
					} else if (xmlPullParser.getName().equals("name")){
						data.name=tmpValue;
					} else if (xmlPullParser.getName().equals("invokeType")){
						data.invokeType=tmpValue;
					} else if (xmlPullParser.getName().equals("command")){
						data.command=tmpValue;
					} else if (xmlPullParser.getName().equals("pkgname")){
						data.pkgname=tmpValue;
					}
					if(DEBUG) Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
				} else if(eventType == XmlPullParser.TEXT) {
					if(DEBUG) Log.i(TAG, "Text " + xmlPullParser.getText());
					tmpValue = xmlPullParser.getText();
				}
				eventType = xmlPullParser.next();
			}
		}catch (XmlPullParserException e){
			e.printStackTrace();
			Log.i(TAG, "error: " + e);
		}catch (IOException e){
			e.printStackTrace();
			Log.i(TAG, "error: " + e);
		}
		return list;
	}

   /**
    * Binder handed to clients by onBind. Its methods run on binder threads and write the service's
    * list fields.
    */
   private final ITPONService.Stub mTPONServiceBinder = new ITPONService.Stub() {
	   	@Override
	   	public void getInput(int outputFormatType,int pluginType,int buttonId) throws RemoteException {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONService#getInput()");
	   		Log.i(TAG, "outputFormatType:" + outputFormatType);
		   	Log.i(TAG, "-----------------------------------");
		   	Log.i(TAG, " ");
		   	Log.i(TAG, " ");


			// New lists on every call, so the lists already stored in the tables for other buttons
			// are not changed by this call.
			pidList = new ArrayList<String>();
			appNameList = new ArrayList<String>();
			appTypeList = new ArrayList<String>();
			processIdList = new ArrayList<String>();
			invokeTypeList = new ArrayList<String>();
			pkgNameList = new ArrayList<String>();
			processNameList = new ArrayList<String>();
			outputFormatList = new ArrayList<String>();
			activityList = new ArrayList<String>();

			TPONPluginManager manager = TPONPluginManager.getInstance(getApplication());
			ArrayList<TPONInputData> list = manager.getInputs(outputFormatType);

			// count is the shared insert position across both loops. With 2 inputs and 3
			// processes, inputs land at 0 and 1 and processes at 2 to 4.
			int count = 0;
			Log.i(TAG, "inputList.size()" + list.size());
	   		Log.i(TAG, "=======================");
	   		Log.i(TAG, "getInputList");
		   	Log.i(TAG, "-----------------------");
			for (int i= 0; i<list.size(); i++) {
				// The app type "2" marks an input plugin entry and "3" a process plugin entry;
				// CreateInputData.getInput branches on the same codes.
				appTypeList.add(count,"2");
				pidList.add(count, "" + list.get(i).pid);
				appNameList.add(count, list.get(i).name);
				pkgNameList.add(count, list.get(i).pkgname);
				processIdList.add(count, "" + list.get(i).process);
				outputFormatList.add(count, "" + list.get(i).outformat);
				processNameList.add(count, list.get(i).pname);
				invokeTypeList.add(count, "" + list.get(i).invoke);
				activityList.add(count, ""+list.get(i).activity);

			   Log.i(TAG, " ");
			   Log.i(TAG, "appType:" + appTypeList.get(i));
	   		   Log.i(TAG, "pid:" + pidList.get(i));
	   		   Log.i(TAG, "appName(Input):" + appNameList.get(i));
	   		   Log.i(TAG, "processId::" + processIdList.get(i));
	   		   Log.i(TAG, "invokeType:" + invokeTypeList.get(i));
	   		   Log.i(TAG, "pkgname:" + pkgNameList.get(i));
	   		   Log.i(TAG, "processname:" + processNameList.get(i));
	   		   Log.i(TAG, "outputFormat:" + outputFormatList.get(i));
	   		   Log.i(TAG, "activityFormat:" + activityList.get(i));
	   		   Log.i(TAG, " ");

			   count++;
	   		}
	   		Log.i(TAG, "-----------------------");
	   		Log.i(TAG, "=======================");

	   		Log.i(TAG, "getProcessList");
		   	Log.i(TAG, "-----------------------");
	   	// A pluginType of 3 leaves process plugins out, so the lists hold input plugins only.
	   	if(pluginType != 3 ){
		   	ArrayList<BloccoProcessData> bloccoProcessList = manager.getProcess(outputFormatType);
		   	Log.i(TAG, "bloccoProcessList.size()" + bloccoProcessList.size());
		   	for (int i= 0; i<bloccoProcessList.size(); i++) {
		   		appTypeList.add(count,"3");
		   		pidList.add(count, ""+bloccoProcessList.get(i).pid);
		   		appNameList.add(count, bloccoProcessList.get(i).name);

		   		pkgNameList.add(count, bloccoProcessList.get(i).packageName);
		   		// Process entries have no process id or invoke type, so empty strings keep every
		   		// list the same length; their intro text goes into the process name slot.
		   		processIdList.add(count, "");
		   		invokeTypeList.add(count,"");
		   		processNameList.add(count, bloccoProcessList.get(i).introText);
		   		outputFormatList.add(count, ""+bloccoProcessList.get(i).outputFormatType);
		   		activityList.add(count, bloccoProcessList.get(i).activityName);

			   Log.i(TAG, " ");
			   Log.i(TAG, "appType:" + appTypeList.get(count));
	   		   Log.i(TAG, "pid:" + pidList.get(count));
	   		   Log.i(TAG, "appName(Input):" + appNameList.get(count));
	   		   Log.i(TAG, "processId::" + processIdList.get(count));
	   		   Log.i(TAG, "invokeType:" + invokeTypeList.get(count));
	   		   Log.i(TAG, "pkgname:" + pkgNameList.get(count));
	   		   Log.i(TAG, "processname:" + processNameList.get(count));
	   		   Log.i(TAG, "outputFormat:" + outputFormatList.get(count));
	   		   Log.i(TAG, "activity:" + activityList.get(count));
	   		   Log.i(TAG, " ");
			   count++;
	   		}
		   	Log.i(TAG, "-----------------------");
		   	Log.i(TAG, "TPONService#getInput()");
	   		Log.i(TAG, "END");
	   	}

	   	// The key is the button id as a string, matching the cookie given to register in
	   	// registerCallback.
	   	appTypeListHash.put(Integer.toString(buttonId),appTypeList);
	   	pidListHash.put(Integer.toString(buttonId), pidList);
	   	appNameListHash.put(Integer.toString(buttonId), appNameList);
	   	outputFormatListHash.put(Integer.toString(buttonId),outputFormatList);
	   	processNameListHash.put(Integer.toString(buttonId),processNameList);
	   	processIdListHash.put(Integer.toString(buttonId),processIdList);
	   	invokeTypeListHash.put(Integer.toString(buttonId),invokeTypeList);
	   	pkgNameListHash.put(Integer.toString(buttonId),pkgNameList);
	   	activityListHash.put(Integer.toString(buttonId), activityList);
	   	Log.i(TAG, "message");
	   	// arg1 is left at 0; the handler picks lists by each callback's cookie, not by the
	   	// message.
	   	Message msg = new Message();

	   	msg.what = MSG_INPUT_TO_OUTPUT;
		Log.i(TAG, "=================================");
		Log.i(TAG, "Invoke Handler");
		Log.i(TAG, "msg.arg1:" + msg.arg1);
		Log.i(TAG, "msg.what:" + msg.what);
	   	mHandler.sendMessageDelayed(msg,100);


	   	}

		@Override
		public void registerCallback(ITPONServiceCallback cb,int buttonId) throws RemoteException {
			// The button id is stored as a string cookie so the handler can find this callback's
			// lists in the tables.
			if (cb != null) mCallbacks.register(cb,"" + buttonId);
		}

		@Override
		public void unregisterCallback(ITPONServiceCallback cb) throws RemoteException {
			if (cb != null) mCallbacks.unregister(cb);
		}
    };

    // Delivers the lists collected for each button to the callback registered with that button id
    private final Handler mHandler = new Handler() {
    	// Shadows the service's TAG, so the handler's log lines appear under their own tag.
    	private static final String TAG = "HANDLER";

        @Override
        public void handleMessage(Message msg) {
        	Log.i(TAG, "Handler#handleMessage()");
            switch (msg.what) {
                case MSG_INPUT_TO_OUTPUT:{
                	// beginBroadcast must be matched by finishBroadcast. Every registered callback
                	// gets the lists stored for its own button id, and a button with no stored
                	// lists receives nulls. A RemoteException from one callback is logged and the
                	// loop goes on to the next.
                	int N = mCallbacks.beginBroadcast();
                	Log.i(TAG, "N:" + N);
                	for (int i = 0; i < N; i++) {
                		try {
                			Log.i(TAG, "appTypeListHash.get(Integer.toString(msg.arg1)).size():"
                					+ String.valueOf(appTypeListHash.get(Integer.valueOf(i))));
                			String key = (String) mCallbacks.getBroadcastCookie(i);
                			mCallbacks.getBroadcastItem(i).getInputCallback(
                					appTypeListHash.get(key),
                					pidListHash.get(key),
                					appNameListHash.get(key),
                					outputFormatListHash.get(key),
                					processNameListHash.get(key),
                					processIdListHash.get(key),
                					invokeTypeListHash.get(key),
                					pkgNameListHash.get(key),
                					activityListHash.get(key));
                		} catch (RemoteException e) {
                			e.printStackTrace();
                		}
                	}
                	mCallbacks.finishBroadcast();
                	mHandler.removeCallbacksAndMessages(msg);
                	break;
                }
                default:
                	break;
            }
        }
    };

    /**
     * One key and value pair, later written as <key>value</key> in the output or process XML.
     */
    class InputParam{
    	public String key;
    	public String value;

    	InputParam(String key ,String value){
    		this.key = key;
    		this.value = value;
    	}
    }
    /**
     * One event of a pipe: the pipe uid, the event plugin id, its package and its command.
     */
    private class EventParam{
    	public String uid;
    	public int eventId;
    	public String pkg;
    	public String cmd;
    	private EventParam(String uid,int id,String pkg,String cmd){
    		this.uid = uid;
    		this.eventId = id;
    		this.pkg = pkg;
    		this.cmd = cmd;
    	}
    }
    /**
     * Checks a pipe's events strictly in order, with one plugin call in flight at a time. When
     * every event returns true it starts input gathering; the first false, or a failure to start a
     * check, moves on to the next pipe.
     */
    class EventChecker{
    	private final TPONPipeData pipe;
    	private final String outputPkg;
    	private String outputCmd;
    	private int outputId;
		TPONEventServiceManager tService;
        private Handler mHandler = new Handler();

    	ArrayList<EventParam> list = new ArrayList<EventParam>();
    	int index;

       /**
        * On MSG_INPUT_TO_OUTPUT, starts input gathering with the same arguments that onSuccess
        * uses.
        */
       private final Handler nextHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
        		Log.i(TAG, "***********************************");
        		Log.i(TAG, "TPONServicemHandler#handleMessage(Message msg)");
        		Log.i(TAG, " ");
        		Log.i(TAG, "-----------------------------------");
                switch (msg.what) {
                    case MSG_INPUT_TO_OUTPUT:{
                		CreateInputData mInput = new CreateInputData(outputId,outputPkg,outputCmd,eventResult,eventFormat);
                		mInput.startGetInputs();
                    	break;
                    }
                }
            }
        };
    	/**
    	 * Resets the static eventResult, eventFormat and bloccoLog, so a new checker discards the
    	 * previous pipe's results. Events 1 to 5 are kept only when both package and command are
    	 * set, and they are packed together: the format goes into eventFormat[list.size()-1], so a
    	 * slot is the event's position in the list, not its number.
    	 */
    	private EventChecker(TPONPipeData pipe){
    		this.pipe  = pipe;
    		this.index = 0;
    		eventResult = new String[5];
    		eventFormat = new int[5];
    		bloccoLog = "";
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "EventChecker#EventChecker");
	    		Log.i(TAG, "-----------------------------------");
    		}
    		if(pipe.event1_cmd!=null && pipe.event1_pkg != null){
    			list.add(new EventParam(pipe.uid,pipe.event1,pipe.event1_pkg,pipe.event1_cmd));
	    		Log.i(TAG, "event2 -------------");
	    		Log.i(TAG, "uid"+pipe.uid);
	    		Log.i(TAG, "event1_pkg"+pipe.event1_pkg);
	    		Log.i(TAG, "event1_cmd"+pipe.event1_cmd);
	    		// For example, if event1 is missing and event2 is set, event2 becomes list entry 0
	    		// and its type goes into slot 0.
	    		eventFormat[list.size()-1] = pipe.event1_type;
				bloccoLog += "<event1_pkg>"+ pipe.event1_pkg+"</event1_pkg>\n";
    			bloccoLog += "<event1_cmd>"+ pipe.event1_cmd+"</event1_cmd>\n";

    		}
    		if(pipe.event2_cmd!=null && pipe.event2_pkg != null){
    			list.add(new EventParam(pipe.uid,pipe.event2,pipe.event2_pkg,pipe.event2_cmd));
	    		Log.i(TAG, "event2 -------------");
	    		Log.i(TAG, "uid"+pipe.uid);
	    		Log.i(TAG, "event2_pkg"+pipe.event2_pkg);
	    		Log.i(TAG, "event2_cmd"+pipe.event2_cmd);
	    		eventFormat[list.size()-1] = pipe.event2_type;
				bloccoLog += "<event2_pkg>"+ pipe.event2_pkg+"</event2_pkg>\n";
    			bloccoLog += "<event2_cmd>"+ pipe.event2_cmd+"</event2_cmd>\n";

    		}
    		if(pipe.event3_cmd!=null && pipe.event3_pkg != null){
    			list.add(new EventParam(pipe.uid,pipe.event3,pipe.event3_pkg,pipe.event3_cmd));
	    		Log.i(TAG, "event3 -------------");
	    		Log.i(TAG, "uid"+pipe.uid);
	    		Log.i(TAG, "event3_pkg"+pipe.event3_pkg);
	    		Log.i(TAG, "event3_cmd"+pipe.event3_cmd);
	    		eventFormat[list.size()-1] = pipe.event3_type;
				bloccoLog += "<event3_pkg>"+ pipe.event3_pkg+"</event3_pkg>\n";
    			bloccoLog += "<event3_cmd>"+ pipe.event3_cmd+"</event3_cmd>\n";
    		}
    		if(pipe.event4_cmd!=null && pipe.event4_pkg != null){
    			list.add(new EventParam(pipe.uid,pipe.event4,pipe.event4_pkg,pipe.event4_cmd));
	    		Log.i(TAG, "event4 -------------");
	    		Log.i(TAG, "uid"+pipe.uid);
	    		Log.i(TAG, "event4_pkg"+pipe.event3_pkg);
	    		Log.i(TAG, "event4_cmd"+pipe.event3_cmd);
	    		eventFormat[list.size()-1] = pipe.event4_type;
				bloccoLog += "<event4_pkg>"+ pipe.event4_pkg+"</event4_pkg>\n";
    			bloccoLog += "<event4_cmd>"+ pipe.event4_cmd+"</event4_cmd>\n";

    		}
    		if(pipe.event5_cmd!=null && pipe.event5_pkg != null){
    			list.add(new EventParam(pipe.uid,pipe.event5,pipe.event5_pkg,pipe.event5_cmd));
	    		Log.i(TAG, "event5 -------------");
	    		Log.i(TAG, "uid"+pipe.uid);
	    		Log.i(TAG, "event5_pkg"+pipe.event5_pkg);
	    		Log.i(TAG, "event5_cmd"+pipe.event5_cmd);
	    		eventFormat[list.size()-1] = pipe.event5_type;
				bloccoLog += pipe.event5_cmd;
				bloccoLog += "<event5_pkg>"+ pipe.event5_pkg+"</event5_pkg>\n";
    			bloccoLog += "<event5_cmd>"+ pipe.event5_cmd+"</event5_cmd>\n";

    		}
    		Log.d("LOG","LOG_EVENT_CMD="+bloccoLog);
    		Log.d("LOG","LOG_OUTPUT_CMD="+pipe.output_cmd);

    		// Output target of the pipe; outputCmd is not final because onSuccess strips the
    		// pc_output marker from it.
    		outputPkg = pipe.output_pkg;
    		outputCmd = pipe.output_cmd;
    		outputId = pipe.output;
    		// Static, so the plan name belongs to whichever checker was built last.
    		mPlanName = pipe.title;
			bloccoLog += "<output_pkg>"+ pipe.output_pkg+"</output_pkg>\n";
			bloccoLog += "<output_cmd>"+ pipe.output_cmd+"</output_cmd>\n";
    	}

    	/**
    	 * Any exception thrown while setting up the first plugin call, such as a missing event
    	 * entry, is sent to onFail so the run continues with the next pipe.
    	 */
    	public void startCheck(){
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "EventChecker#startCheck");
	    		Log.i(TAG, "### ProcessID: E306 ###");
	    		Log.i(TAG, "-----------------------------------");
	    	}
    		try {
    			check();
    		} catch (Exception e) {
    			Log.e(TAG, "EventChecker#check() failed.", e);
    			this.onFail();
    		}
    	}

    	/**
    	 * Removes the pc_output marker before the command is parsed as output XML and sets pcFlag
    	 * in its place; then starts input gathering with the shared event results and formats.
    	 * outputCmd must not be null, since contains is called on it.
    	 */
    	public void onSuccess(){
    	   Log.i(TAG, " ");
    	   Log.i(TAG, "EventChecker#onSuccess()");
    	   Log.i(TAG, "outputPkg:" + outputPkg);
    	   Log.i(TAG, "outputCmd:" + outputCmd);
    	   Log.i(TAG, " ");
    	   if(outputCmd.contains("<pc_output>true</pc_output>")){
    		   Log.i(TAG, "PC is TRUE");
    		    pcFlag = true;
    		    outputCmd = outputCmd.replace("<pc_output>true</pc_output>", "");
    	   } else{
    		   Log.i(TAG, "PC is FALSE");
    	   }

    	   Log.i(TAG, "Call Input");
    	   Log.i(TAG, "outputPkg:" + outputPkg);
    	   Log.i(TAG, "outputCmd:" + outputCmd);
    	   Log.i(TAG, "eventResult:" + eventResult);
    	   Log.i(TAG, "eventFormat:" + eventFormat);
    		CreateInputData mInput = new CreateInputData(outputId,outputPkg,outputCmd,eventResult,eventFormat);
    		mInput.startGetInputs();
    	}

    	/**
    	 * The pipe's events did not all hold; the next pipe in eventList is started.
    	 */
    	public void onFail(){
    		Log.i(TAG, " ");
    		Log.e(TAG, "EventChecker#onFail() -------------");
    		Log.i(TAG, "outputPkg:" + outputPkg);
    		Log.i(TAG, "outputCmd:" + outputCmd);
    		Log.i(TAG, " ");
			startEventCheck(eventIndex);
    	}

    	/**
    	 * Looks up the event plugin by id, binds to its service through TPONEventServiceManager
    	 * and waits for the listener. The listener stores the result and either checks the next
    	 * event, finishes with onSuccess, or fails with onFail.
    	 */
    	private void check(){
    		String eventCmd = list.get(index).cmd;
    		String eventPkg = list.get(index).pkg;
    		String planUid = list.get(index).uid;
    		int eventId = list.get(index).eventId;

    		Log.i(TAG, "********************************************************************");
    		Log.i(TAG, "[#### Blocco -> Event Plugin ####]");
    		Log.i(TAG, "index:"+index);
    		Log.i(TAG, "planUid:"+planUid);
    		Log.i(TAG, "eventCmd:"+eventCmd);
    		Log.i(TAG, "eventPkg:"+eventPkg);
    		Log.i(TAG, "eventUid:"+eventId);
    		Log.i(TAG, "********************************************************************");

    		// The lookup must find the event, since its fields are read without a null check.
    		TPONEventData eData = mgr.getEventById(eventId);
    		String eventActivity = eData.activityName;
    		String eventService = eData.serviceName;

    		Log.i(TAG, "eventActivity:"+eventActivity);
    		Log.i(TAG, "eventService:"+eventService);
    		tService = null;
    		// mFirePkg is passed as the source package, and the pipe uid identifies the plan to
    		// the event plugin.
    		tService = new TPONEventServiceManager(getApplication(),mFirePkg,eventPkg,eventCmd,planUid,eventService);
    		tService.setTponEventListener(new TPONEventListener() {
				public void onResult(boolean check,String result) {
		    		Log.i(TAG, " ");
		    		Log.i(TAG, "check:"+check);
		    		Log.i(TAG, "eventResult:"+result);
		    		Log.i(TAG, " ");

		    		// The result must not be null. Angle brackets become tokens so the value can
		    		// later be carried inside XML commands; CreateInputData and CreateProcessData
		    		// reverse the tokens.
		    		String s = result.replaceAll("<", "0lt0");
					s = s.replaceAll(">", "0gt0");
					s = s.replaceAll("¥n", "");

					// Stored at the event's list position, matching the slot used for its
					// eventFormat.
					eventResult[index] = s;
		    		// The plugin service is released before moving on, so at most one event plugin
		    		// is bound at a time.
		    		tService.delService();
		    		tService = null;
			        if(check) {
			        	// The last entry finishes the pipe. With three events, results for indices
			        	// 0, 1 and 2 must all be true, and the true at index 2 calls onSuccess;
			        	// otherwise index grows and startCheck runs again.
			        	if(index >= list.size()-1 ){
			        		onSuccess();
			        	}else{
			        		index++;
			        		startCheck();
			        	}
			        }else{
			        	onFail();
			        }
				}
    		});
    		Log.i(TAG, "TPONService#checkEventPlugin(): setTPONEventLisner");

    		tService.getService();

    		Log.i(TAG, "TPONService#checkEventPlugin(): tService.getService()");

    		Log.i(TAG, "-----------------------------------");
    	}
    }
    /**
     * Turns the pipe's output command into an ordered list of input entries and resolves them one
     * by one. Type "1" is a fixed value, "2" calls an input plugin, and "3" runs a process plugin
     * through CreateProcessData. Each result is collected as a key and value, and the full set is
     * broadcast as an <output> command.
     */
    class CreateInputData{
    	private final static String CLASS = "CreateInputData";
    	private ArrayList<Hashtable<String, String>> inputList;
    	private ArrayList<InputParam> list = new ArrayList<InputParam>();
        private Handler mHandler = new Handler();
        private String[] mEventResult;
        private int[] mEventFormat;
        private String mOutputPkg;
        private int mOutputId;
    	private int index;

    	/**
    	 * The fire notification is posted here, as soon as every event of the pipe has passed and
    	 * before any input is fetched.
    	 */
    	private CreateInputData(int outputId,String outputPkg,String outputXml,String[] eventResult,int[] eventFormat){
    		if(DEBUG){
	    		Log.i(TAG, "===================================");
	    		Log.i(TAG, "CreateInputData#CreateInputData()");
	    		Log.i(TAG, "-----------------------------------");
	    		Log.i(TAG, "outputPkg:" + outputPkg);
	    		Log.i(TAG, "outputXml:" + outputXml);
	    		Log.i(TAG, "eventReuslt.length:" + eventResult.length);
	    		Log.i(TAG, "eventType.length:" + eventFormat.length);
	    		Log.i(TAG, "-----------------------------------");
    		}
    		mEventResult = eventResult;
    		mEventFormat = eventFormat;
    		mOutputPkg = outputPkg;
    		mOutputId = outputId;
    		index = 0;
    		try {
				inputList = parseInputCommand(outputXml);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
    		notifyFire();
    	}
    	/**
    	 * Any exception from getInput is caught without a log, and no further step is started
    	 * after it, so the remaining pipes in eventList are not run after such an exception.
    	 */
    	public void startGetInputs(){
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "CreateInputData#startGetInputs");
	    		Log.i(TAG, "-----------------------------------");
	    		Log.i(TAG, "index:" + index);
	    		Log.i(TAG, "inputList.size():" + inputList.size());
	    		Log.i(TAG, "-----------------------------------");
    		}
    		try {
    			getInput();
    		} catch (Exception e) {
    		}
    	}
    	/**
    	 * Called by CreateProcessData when its process plugin returns. It adds the result under
    	 * the entry's key and then either finishes or moves on, like the other branches.
    	 */
    	public void setProcessResult(String keyName,String resultXml){
            list.add(new InputParam(keyName, resultXml));
            if(index >= inputList.size()-1 ){
            	Log.i(TAG, "list.size():"+inputList.size());
                Log.i(TAG, "index:"+index);
                Log.i(TAG, " ");
                Log.i(TAG, "call onSuccess()");
                Log.i(TAG, "-----------------------------------");
    			onSuccess();
    		}else{
    			index++;
            	Log.i(TAG, "list.size():"+inputList.size());
                Log.i(TAG, "index:"+index);
                Log.i(TAG, " ");
                Log.i(TAG, "call startInputCheck()");
                Log.i(TAG, "-----------------------------------");
    			startGetInputs();
    		}

    	}
    	/**
    	 * Branches on the entry's type. Types "1" and "2" resolve the entry and move on directly,
    	 * while "3" hands it to CreateProcessData, which reports back through setProcessResult.
    	 * Any other type starts nothing further.
    	 */
    	private void getInput(){
    		String type = inputList.get(index).get("type");
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "CreateInputData#getInput()");
	    		Log.i(TAG, "type=" +type);
	    		Log.i(TAG, "-----------------------------------");
    		}
			if(type.equals("2")){
				String key = inputList.get(index).get("name");
				String pid = inputList.get(index).get("pid");
				String processId = inputList.get(index).get("processId");


				// Returns the input plugin's package, its input format type and its service name,
				// in that order.
				String[] result = mgr.getInputByPid(pid);

				final String packageName = result[0];
				String inputFormatType = result[1];
				String serviceName = result[2];

				Log.i(TAG, "pckageName:" + packageName);
				Log.i(TAG, "inputFormatType:" + inputFormatType);

				String command = inputList.get(index).get("command");
				// Reverses the token encoding so the stored command becomes markup again; the
				// tokens stand for <, >, / , = and '.
				command = command.replaceAll("0lt0", "<");
				command = command.replaceAll("0gt0", ">");
				command = command.replaceAll("0ltlt0", "<");
				command = command.replaceAll("0gtgt0", ">");
				command = command.replaceAll("0sl0", "/");
				command = command.replaceAll("0eq0", "=");
				command = command.replaceAll("0pt0", "'");

				String inputCommand = "<input>"+command+"</input>";
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "Data of Input App");
				Log.i(TAG, "-----------------------------------");

				Log.i(TAG, "keyName:" + key);
				Log.i(TAG, "pid:" + pid);
				Log.i(TAG, "processId:" + processId);
				Log.i(TAG, "packageName:" + packageName);
				Log.i(TAG, "inputFormatType:" + inputFormatType);
				Log.i(TAG, "command:" + inputCommand);
				Log.i(TAG, "-----------------------------------");
				String eResult = "";
				// Scans all five slots, so eResult ends up as the result of the last event whose
				// format equals this input's format type. For example, with eventFormat
				// {3,5,3,0,0} and input type "3", slot 2 wins. A matched slot with no result gives
				// "-1", and no match leaves the empty string.
				for(int j=0;j<5;j++){

			    	 Log.i(TAG,"inputPlugin:inputFormatType:" + inputFormatType);
					 Log.i(TAG,"eventPlugin:formatType:" + mEventFormat[j]);
					 if(inputFormatType.equals(""+mEventFormat[j])){
						 eResult = "";
						 try {
							 eResult = mEventResult[j];
						 } catch (Exception e) {}

						 Log.i(TAG, "user input:" + eResult);
						 if (eResult == null) {
							 eResult = "-1";
						 }
					 }
		    	}

				// Calls the input plugin with its process id, the command wrapped in <input>, the
				// chosen event result and its service name.
				TPONInputServiceManager iService = new TPONInputServiceManager(
						getApplication(),packageName,processId,inputCommand,eResult, serviceName);
				iService.setInputListener(new TPONInputListener(){
					public void onResult(String resultXml) {
					Log.i(TAG, "***********************************");
					Log.i(TAG, "CreateInputData#onResult");
					Log.i(TAG, "[[[ Input -> Blocco ]]]]");
					Log.i(TAG, "bindService()");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "xml:" + resultXml);
					Log.i(TAG, "-----------------------------------");
					// On a failed fetch, the notification names the app through
					// getAppnameByPkgname, the values collected for this pipe are dropped, and the
					// next pipe starts.
					if(resultXml.equals(DATA_FALSE)){
						notifyFetchFailed(getAppnameByPkgname(packageName));
						startEventCheck(eventIndex);

					}else{
						list.add(new InputParam(key, resultXml));
			    		if(index >= inputList.size()-1 ){
			            	Log.i(TAG, "list.size():"+inputList.size());
			                Log.i(TAG, "index:"+index);
			                Log.i(TAG, " ");
			                Log.i(TAG, "call onSuccess()");
			                Log.i(TAG, "-----------------------------------");
			    			onSuccess();
			    		}else{
			    			index++;
			    			Log.i(TAG, "list.size():"+inputList.size());
			                Log.i(TAG, "index:"+index);
			                Log.i(TAG, " ");
			                Log.i(TAG, "call startInputCheck()");
			                Log.i(TAG, "-----------------------------------");
			    			startGetInputs();
			    		}
					}
			    }});
				iService.getService();
			}else if(type.equals("3")){
				Log.d(TAG, "PLUGIN_RPOCESS");
				String keyName = inputList.get(index).get("name");
				String pid = inputList.get(index).get("pid");
				String processId = inputList.get(index).get("processId");

				String[] result = mgr.getProcessByPid(pid);
				String command = inputList.get(index).get("command");
				command = command.replaceAll("&lt;", "<");
				command = command.replaceAll("&gt;", ">");
				command = "<process>"+command+"</process>";
				Log.d(TAG, "pkgName:" +result[0]);
				Log.d(TAG, "service" +result[1]);
				Log.d(TAG, "keyName" +keyName);
				Log.d(TAG, "pid:" + pid);
				Log.d(TAG, "processId:" + processId);
				Log.d(TAG, "command:" + command);
				// The static eventResult and eventFormat are passed on, so the process plugin's
				// inputs choose from the same event results.
				CreateProcessData mProcess = new CreateProcessData(this,keyName,result[0],result[1],command,eventResult,eventFormat);
				mProcess.startGetProcessInputs();
			}else if(type.equals("1")){
				String key = inputList.get(index).get("name");
				String value = inputList.get(index).get("value");
				Log.i(TAG, "type:INPUT");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "key:" + key);
				Log.i(TAG, "pid:" + value);
				list.add(new InputParam(key,value));
	    		if(index >= inputList.size()-1 ){
	            	Log.i(TAG, "list.size():"+inputList.size());
	                Log.i(TAG, "index:"+index);
	                Log.i(TAG, " ");
	                Log.i(TAG, "call onSuccess()");
	                Log.i(TAG, "-----------------------------------");
	    			onSuccess();
	    		}else{
	    			index++;
	            	Log.i(TAG, "list.size():"+inputList.size());
	                Log.i(TAG, "index:"+index);
	                Log.i(TAG, " ");
	                Log.i(TAG, "call startInputCheck()");
	                Log.i(TAG, "-----------------------------------");
	    			startGetInputs();
	    		}
			}
    	}

        /**
         * Writes each collected pair as <key>value</key> inside <output>, in list order. Angle
         * brackets in values become entities so plugin XML is carried as text. For example, key
         * place with value <a>x</a> gives <place>&lt;a&gt;x&lt;/a&gt;</place>.
         */
        public void onSuccess() {
        	Log.i(TAG, "***********************************");
    		Log.i(TAG, "CreateInputData#onSuccess()");
    		Log.i(TAG, "-----------------------------------");
			String outputCmd = "<output>";
			for(int i=0;i<list.size();i++){
				String key = list.get(i).key;
				String value = list.get(i).value;
				value = value.replaceAll("<", "&lt;");
				value = value.replaceAll(">", "&gt;");
				outputCmd += "<"+key+">"+value+"</"+key+">";
			}
			outputCmd += "</output>";
			bloccoLog += "<output_result>"+ outputCmd+"</output_result>\n";

			String sendMessage = "";
			// pcFlag is cleared once it is read, so the next pipe starts without it.
			if(pcFlag){
				Log.i(TAG, "***********************************");
				Log.i(TAG, "Send to PC");
				Log.i(TAG, "-----------------------------------");
				sendMessage = outputCmd;
				pcFlag = false;
			} else {
				sendMessage = "";
				Log.i(TAG, "***********************************");
				Log.i(TAG, "not Send to PC");
				Log.i(TAG, "-----------------------------------");
			}

			Log.i(TAG, " ");
			Log.i(TAG, "outputCmd:" + outputCmd);
			Log.i(TAG, "mOutputPkg:" + mOutputPkg);
			Log.i(TAG, "log" + bloccoLog);
		    Log.i(TAG, "call mOutputPkg");
			Log.i(TAG, " ");
		    Intent sIntent = new Intent("com.almevex.output.ACTION");
		    // Outputs provided by this app itself use the "package|name" form and are sent to a
		    // named receiver class found through the plugin manager. Any other output is sent to
		    // its package only.
		    if(mOutputPkg.indexOf("com.welvaza.tpon|") != -1){

			    mgr = TPONPluginManager.getInstance(mContext);
			    TPONOutputData oData = mgr.getOutputByPkgname(mOutputPkg);
		    	sIntent.setClassName("com.welvaza.tpon", oData.receiverName);
		    	Log.i(TAG, "sIntent.setClassName(mPkgName,mServiceName)");
		    	Log.i(TAG, "package:com.welvaza.tpon");
		    	Log.i(TAG, "receiver:" + oData.receiverName);
		    }else{
		    	sIntent.setPackage(mOutputPkg);
		    	Log.i(TAG, "sIntent.setPackage(mPkgName)");
		    	Log.i(TAG, "pkgName:" + mOutputPkg);
		    }

		    sIntent.putExtra("OUTPUT_CMD", outputCmd);
		    sendBroadcast(sIntent);
		    Log.d(TAG,"log send");
		    Log.e(TAG, "log" + bloccoLog);
		    // The log is uploaded only when the stored setting has log equal to 1.
		    if (getLogSend()){
			    Log.d(TAG,"SEND LOG to GAE");

		    	sendLog(mPlanName, bloccoLog, sendMessage);
		    }
		    // After the output broadcast the run goes on with the next pipe.
		    startEventCheck(eventIndex);
    		return;
        }
        public boolean getLogSend(){
        	BloccoData bData = mgr.getSetting();
        	return (bData.log == 1);
        }
    	/**
    	 * Reads <input> elements into tables holding type and name, taken from attributes 0 and 1,
    	 * so attribute order matters. The tables also hold the text of their pid, processId, value
    	 * and command children. Entries come back in document order; a parse error while walking
    	 * returns what was read so far.
    	 */
    	public ArrayList<Hashtable<String, String>> parseInputCommand(String xml) throws XmlPullParserException {
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "CreateInputData#pasrseInputCommand()");
	    		Log.i(TAG, "xml=" + xml);
				Log.i(TAG, "-----------------------------------");
	    		Log.i(TAG, "xml=" + xml);
    		}

    		String tmpValue = "";
    		Hashtable<String, String> hasharray = null;
    		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

    		XmlPullParser xmlPullParser = Xml.newPullParser();
    		xmlPullParser.setInput(new StringReader(xml));
    		try{
    			int eventType = xmlPullParser.getEventType();

    			while (eventType != XmlPullParser.END_DOCUMENT){
    				if (eventType == XmlPullParser.START_DOCUMENT) {
    					if(DEBUG)Log.i(TAG, "Start document");
    				} else if(eventType == XmlPullParser.END_DOCUMENT) {
    					if(DEBUG)Log.i(TAG, "End document");
    				} else if(eventType == XmlPullParser.START_TAG) {
    					// The first test adds nothing: a name equal to input can never equal
    					// output.
    					if (!xmlPullParser.getName().equals("output") && xmlPullParser.getName().equals("input")){
    	                	hasharray = new Hashtable<String, String>();
    	                	hasharray.put("type", xmlPullParser.getAttributeValue(0));
    	                	hasharray.put("name", xmlPullParser.getAttributeValue(1));
    						if(DEBUG)Log.i(TAG, "input:type=" + xmlPullParser.getAttributeValue(0));
    						if(DEBUG)Log.i(TAG, "input:name=" + xmlPullParser.getAttributeValue(1));
    	                }
    				} else if(eventType == XmlPullParser.END_TAG) {

    					if (!xmlPullParser.getName().equals("output")){
    						if (xmlPullParser.getName().equals("input")){
    							list.add(hasharray);
    							hasharray = new Hashtable<String, String>();

    						} else if (xmlPullParser.getName().equals("pid")){
    							hasharray.put("pid", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "pid="+tmpValue);
    								// Because DEBUG is true, tmpValue is also cleared here, so a
    								// later child with no text stores an empty string rather than
    								// the text before it.
    								tmpValue = "";
    							}
    						} else if (xmlPullParser.getName().equals("processId")){
    							hasharray.put("processId", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "processId=" + tmpValue);
    								tmpValue = "";
    							}
    						} else if (xmlPullParser.getName().equals("value")){
    							hasharray.put("value", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "value="+ tmpValue);
    								tmpValue = "";
    							}
    						} else if (xmlPullParser.getName().equals("command")){
    							hasharray.put("command", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "command="+tmpValue);
    								tmpValue = "";
    							}
    						}
    					}
    					if(DEBUG)Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
    				} else if(eventType == XmlPullParser.TEXT) {
    					if(DEBUG) Log.i(TAG, "Text=" + xmlPullParser.getText());
    					tmpValue = xmlPullParser.getText();
    				}
    				Log.i(TAG, "Next");
    				eventType = xmlPullParser.next();
    				Log.i(TAG, "eventType:"+eventType);
    			}
    		}catch (XmlPullParserException e){
    			e.printStackTrace();
    			Log.i(TAG, "error: " + e);
    		}catch (IOException e){
    			e.printStackTrace();
    			Log.i(TAG, "error: " + e);
    		}
    		return list;
    	}
    }
    /**
     * Resolves the inputs of one process plugin: fixed values, and input plugins fed by the pipe's
     * event results. It sends them as <process> XML through BloccoProcessServiceManager and passes
     * the plugin's answer back to the owning CreateInputData under mKeyName.
     */
    private class CreateProcessData{
    	private final static String CLASS = "CreateProcessData";
    	private ArrayList<Hashtable<String, String>> processInputList;
    	private ArrayList<InputParam> processList = new ArrayList<InputParam>();
    	private CreateInputData mCreateInputData;
        private String[] mEventResult;
        private int[] mEventFormat;
        private String mProcessPkg;
        private String mProcessService;
        private String mKeyName;
        private boolean first;

    	private int processIndex = 0;

    	private CreateProcessData(CreateInputData createInputData,String keyName,String processPkg,String processService,
    			String commandXml,String[] eventResult,int[] eventFormat){

    		Log.d(TAG, "===================================");
    		Log.d(TAG, "CreateProcessData#CreateInputData()");
    		Log.d(TAG, "-----------------------------------");
    		Log.d(TAG, "processPkg:" + processPkg);
    		Log.d(TAG, "processService:" + processService);
    		Log.d(TAG, "commandXml:" + commandXml);
    		Log.d(TAG, "-----------------------------------");

    		mCreateInputData = createInputData;
    		mEventResult = eventResult;
    		mEventFormat = eventFormat;
    		mProcessPkg = processPkg;
    		mProcessService = processService;
    		mKeyName = keyName;
    		first = true;
    		// Decodes the single tokens before parsing so the command is markup again, including =
    		// and ' for attribute values.
    		commandXml = commandXml.replaceAll("0lt0", "<");
    		commandXml = commandXml.replaceAll("0gt0", ">");
    		commandXml = commandXml.replaceAll("0eq0", "=");
    		commandXml = commandXml.replaceAll("0pt0", "'");
    		commandXml = commandXml.replaceAll("0sl0", "/");
    		Log.d(TAG,"Change:commandXml:" + commandXml);

    		processIndex = 0;
    		try {
				processInputList = parseProcessCommand(commandXml);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
    		Log.d(TAG, "===================================");
    		Log.d(TAG,"processInputList.size():" + processInputList.size());
    		Log.d(TAG, "===================================");

    	}
    	public void startGetProcessInputs(){
    		Log.d(TAG, "***********************************");
    		Log.d(TAG, "CreateProcessData#startGetInputs");
    		Log.d(TAG, "-----------------------------------");
    		Log.d(TAG, "processIndex:" + processIndex);
    		Log.d(TAG, "processInputList.size():" + processInputList.size());
    		Log.d(TAG, "-----------------------------------");
    		// Exceptions are caught without a log, and nothing further runs after one, so neither
    		// the owning CreateInputData nor later pipes continue.
    		try {
    			getProcessInput();
    		} catch (Exception e) {
    		}
    	}

    	private void getProcessInput(){
    		String type = processInputList.get(processIndex).get("type");
    		Log.d(TAG, "***********************************");
    		Log.d(TAG, "CreateProcessData#getProcessInput()");
    		Log.d(TAG, "type="+type);
    		Log.d(TAG, "-----------------------------------");
    		// Input plugin entry. The command is optional, and "-1" is sent when the entry has
    		// none.
    		if(type.equals(Integer.toString(2))){
    			String inKeyName = processInputList.get(processIndex).get("name");
    			String pid = processInputList.get(processIndex).get("pid");
    			String processId = processInputList.get(processIndex).get("processId");

				String[] result = mgr.getInputByPid(pid);
				 String packageName = result[0];
				 String inputFormatType = result[1];
				 String serviceName = result[2];
				 String inputCommand;

				String command = processInputList.get(processIndex).get("command");
				if(command!=null){
					// The doubled tokens are decoded here; the single ones were already decoded in
					// the constructor.
					command = command.replaceAll("0ltlt0", "<");
					command = command.replaceAll("0gtgt0", ">");
					command = command.replaceAll("0slsl0", "/");
					inputCommand = "<input>"+command+"</input>";
				}else{
					inputCommand = "-1";
				}

				Log.d(TAG, "pckageName:" + packageName);
				Log.d(TAG, "inputFormatType:" + inputFormatType);
				Log.d(TAG, "command:" + processInputList.get(processIndex).get("command"));
				Log.d(TAG, "-----------------------------------");
				Log.d(TAG, "Data of Input App");
				Log.d(TAG, "-----------------------------------");
				Log.d(TAG, "keyName:" + inKeyName);
				Log.d(TAG, "pid:" + pid);
				Log.d(TAG, "processId:" + processId);
				Log.d(TAG, "packageName:" + packageName);
				Log.d(TAG, "inputFormatType:" + inputFormatType);
				Log.d(TAG, "command:" + inputCommand);
				Log.d(TAG, "-----------------------------------");

				// Same slot scan as in CreateInputData.getInput, except that an empty result from
				// a matched slot, or no match at all, also becomes "-1".
				String eResult = "";
				for(int j=0;j<5;j++){
					Log.d(TAG,"eventPlugin:eventOutputFormatType:" + mEventFormat[j]);
					Log.d(TAG,"inputPlugin:inputFormatType:" + inputFormatType);
					if(inputFormatType.equals(""+mEventFormat[j])){
						eResult = "";
						try{
							eResult = mEventResult[j];
						} catch (Exception e) {}
						Log.i(TAG, "user input:" + eResult);
					}
				}

				if (eResult == null || eResult.equals("")) {
					eResult = "-1";
				}

				Log.d(TAG,"[Process] Call input");
				TPONInputServiceManager iService = new TPONInputServiceManager(
                		getApplication(),packageName,processId,inputCommand,eResult,serviceName);
				iService.setInputListener(new TPONInputListener(){
					public void onResult(String resultXml) {
						Log.d(TAG, "***********************************");
						Log.d(TAG, "CreateProcessData#onResult");
						Log.d(TAG, "[[[ Input -> Blocco ]]]]");
						Log.d(TAG, "bindService()");
						Log.d(TAG, "-----------------------------------");
						Log.d(TAG, "xml:" + resultXml);
						Log.d(TAG, "-----------------------------------");
						// A failed fetch in a process input ends this pipe: the failure
						// notification is posted and the next pipe starts, without returning to
						// CreateInputData.
						if(resultXml.equals(DATA_FALSE)){
							notifyFetchFailed(getAppnameByPkgname(packageName));
							startEventCheck(eventIndex);
						}else{
							processList.add(new InputParam(inKeyName, resultXml));
				    		if(processIndex >= processInputList.size()-1 ){
				            	Log.d(TAG, "list.size():"+processInputList.size());
				                Log.d(TAG, "index:"+processIndex);
				                Log.d(TAG, " ");
				                Log.d(TAG, "call onSuccess()");
				                Log.d(TAG, "-----------------------------------");
				    			onSuccess();
				    		}else{
				    			processIndex++;
				            	Log.d(TAG, "list.size():"+processInputList.size());
				                Log.d(TAG, "index:"+processIndex);
				                Log.d(TAG, " ");
				                Log.d(TAG, "call startInputCheck()");
				                Log.d(TAG, "-----------------------------------");
				    			startGetProcessInputs();
				    		}
						}
				    }});
				iService.getService();
    		}else if(type.equals(Integer.toString(1))){
    			String key = processInputList.get(processIndex).get("name");
				String value = processInputList.get(processIndex).get("value");
				Log.d(TAG, "type:INPUT");
				Log.d(TAG, "-----------------------------------");
				Log.d(TAG, "key:" + key);
				Log.d(TAG, "pid:" + value);
				processList.add(new InputParam(key,value));
				if(processIndex >= processInputList.size() -1){
					Log.d(TAG, "list.size():"+processInputList.size());
	                Log.d(TAG, "index:"+processIndex);
	                Log.d(TAG, " ");
	                Log.d(TAG, "call onSuccess()");
	                Log.d(TAG, "-----------------------------------");
					onSuccess();
				}else{
					processIndex++;
					Log.d(TAG, "processInputList.size():" + processInputList.size());
	                Log.d(TAG, "processIndex:" + processIndex);
	                Log.d(TAG, " ");
	                Log.d(TAG, "call startInputCheck()");
	                Log.d(TAG, "-----------------------------------");
					startGetProcessInputs();
				}
			}
    	}

    	/**
    	 * Builds <process> from the collected pairs, with brackets escaped the same way as in the
    	 * output, and calls the process plugin. DATA_FALSE from the plugin ends the pipe; any
    	 * other result goes back to CreateInputData.setProcessResult.
    	 */
    	public void onSuccess() {
    		Log.d(TAG, "***********************************");
    		Log.d(TAG, "CreateProcessData#onSuccess()");
    		Log.d(TAG, "-----------------------------------");
			String processCommand = "<process>";
			for(int i=0;i<processList.size();i++){
				String key = processList.get(i).key;
				String value = processList.get(i).value;
				value = value.replaceAll("<", "&lt;");
				value = value.replaceAll(">", "&gt;");
				processCommand += "<"+key+">"+value+"</"+key+">";
			}

			processCommand += "</process>";
			bloccoLog += "<process_result>"+ processCommand+"</process_result>\n";

			 Log.d(TAG, " ");
			 Log.d(TAG, "processCommand:" + processCommand);
			 Log.d(TAG, "mProcessPkg:" + mProcessPkg);
			 Log.d(TAG, "mProcessService:" + mProcessService);
			 Log.d(TAG, "log" + bloccoLog);

			 Log.d(TAG, "=========================");
			 Log.d(TAG, "call BloccoProcessServiceManager");
			 Log.d(TAG, "=========================");
			 BloccoProcessServiceManager iService = new BloccoProcessServiceManager(getApplication(),
					 mProcessPkg,mProcessService,processCommand);
			 iService.setProcessServiceManagerListener(new BloccoProcessServiceManagerListener(){
			    	@Override
			    	public void onResult(String resultXml){
			    		Log.d(TAG, "***********************************");
						Log.d(TAG, "CreateProcessData#onResult");
						Log.d(TAG, "[[[ Input -> Blocco ]]]]");
						Log.d(TAG, "bindService()");
						Log.d(TAG, "-----------------------------------");
						Log.d(TAG, "xml:" + resultXml);
						Log.d(TAG, "-----------------------------------");
						if(resultXml.equals(DATA_FALSE)) {
							notifyFetchFailed(getAppnameByPkgname(mProcessPkg));
							startEventCheck(eventIndex);
						} else {
			    			mCreateInputData.setProcessResult(mKeyName, resultXml);
			    		}
			    	}
			    });
			    iService.getService();

    		return;
        }
    	/**
    	 * Same element layout as CreateInputData.parseInputCommand, but with no output check and
    	 * with tmpValue always cleared after each stored field.
    	 */
    	public ArrayList<Hashtable<String, String>> parseProcessCommand(String xml) throws XmlPullParserException {
    		Log.d(TAG, "***********************************");
    		Log.d(TAG, "CreateProcessData#parseProcessCommand()");
    		Log.d(TAG, "xml:" + xml);
			Log.d(TAG, "-----------------------------------");

    		String tmpValue = "";
    		Hashtable<String, String> hasharray = null;
    		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

    		XmlPullParser xmlPullParser = Xml.newPullParser();
    		xmlPullParser.setInput(new StringReader(xml));
    		try{
    			int eventType = xmlPullParser.getEventType();

    			while (eventType != XmlPullParser.END_DOCUMENT){
    				if(eventType == XmlPullParser.START_TAG) {
    					if (xmlPullParser.getName().equals("input")){
    	                	hasharray = new Hashtable<String, String>();
    	                	hasharray.put("type", xmlPullParser.getAttributeValue(0));
    	                	hasharray.put("name", xmlPullParser.getAttributeValue(1));
    	                	Log.d(TAG, "input:type=" + xmlPullParser.getAttributeValue(0));
    	                	Log.d(TAG, "input:name=" + xmlPullParser.getAttributeValue(1));
    	                }
    				} else if(eventType == XmlPullParser.END_TAG) {
    					if (xmlPullParser.getName().equals("input")){
    	                	list.add(hasharray);
    	                	hasharray = new Hashtable<String, String>();
    	                } else if (xmlPullParser.getName().equals("pid")){
    	                	hasharray.put("pid", tmpValue);
    	                	 Log.d(TAG, "pid=" +tmpValue);
    	                	tmpValue = "";
    	                } else if (xmlPullParser.getName().equals("processId")){
    	                	hasharray.put("processId", tmpValue);
    	                	 Log.d(TAG, "processId=" +tmpValue);
    	                	 tmpValue = "";
    	                } else if (xmlPullParser.getName().equals("value")){
    	                	hasharray.put("value", tmpValue);
    	                	Log.d(TAG, "value=" + tmpValue);
    	                	tmpValue = "";
    	                } else if (xmlPullParser.getName().equals("command")){
    	                	hasharray.put("command", tmpValue);
    	                	Log.d(TAG, "command=" + tmpValue);
    	                	tmpValue = "";
    	                }
    	                Log.d(TAG, xmlPullParser.getName() + "=" + tmpValue);
    				} else if(eventType == XmlPullParser.TEXT) {
    					if(DEBUG)Log.d(TAG, "Text=" + xmlPullParser.getText());
    					tmpValue = xmlPullParser.getText();
    				}
    				eventType = xmlPullParser.next();
    				Log.d(TAG, "xmlPullParser.next()");
    			}
    		}catch (XmlPullParserException e){
    			e.printStackTrace();
    			Log.e(TAG, "error: " + e);
    		}catch (IOException e){
    			e.printStackTrace();
    			Log.e(TAG, "error: " + e);
    		}
    		return list;
    	}
    }
    /**
     * Gathers inputs with the codes swapped: "1" calls an input plugin and "2" takes a fixed
     * value. It broadcasts the result with the "jp.tpon.OUTPUT" action and an XML extra.
     */
    private class InputChecker{
        private Handler mHandler = new Handler();
    	ArrayList<Hashtable<String, String>> inputList;
    	private ArrayList<InputParam> list = new ArrayList<InputParam>();

    	private int index;
    	private String mOutputPkg;

    	private InputChecker(String outputPkg,String xml){
    		mOutputPkg = outputPkg;
    		index = 0;
    		try {
    			inputList = parseInputCommand(xml);
    		} catch (XmlPullParserException e) {
    			e.printStackTrace();
    		}
    		notifyFire();
    	}
    	public void startInputCheck(){
    		Log.i(TAG, "***********************************");
    		Log.i(TAG, "InputChecker#startCheck");
    		Log.i(TAG, "-----------------------------------");
    		Log.i(TAG, "index:" + index);
    		Log.i(TAG, "inputList.size():" + inputList.size());
    		Log.i(TAG, "-----------------------------------");
    		// Each step runs as its own message on mHandler's thread rather than as a nested call.
    		mHandler.post(new Runnable() {
                @Override
                public void run() {
                	try {
            			getInput();
            		} catch (Exception e) {
            		}
                }
            });
    	}
    	private void getInput(){

    		Log.i(TAG, "***********************************");
    		Log.i(TAG, "InputChecker#getInput");
    		Log.i(TAG, "-----------------------------------");

			String type = inputList.get(index).get("type");
			if(type.equals("1")){
				String key = inputList.get(index).get("name");
				String pid = inputList.get(index).get("pid");
				String processId = inputList.get(index).get("processId");


				final String packageName = mgr.getInputByPid(pid)[0];

				TPONInputServiceManager iService = new TPONInputServiceManager(
						getApplication(),packageName,processId);
				iService.setInputListener(new TPONInputListener(){
					// The plugin's value is stored under the entry's name; the last entry triggers
					// onSuccess.
					public void onXML(String value){
					Log.i(TAG, "***********************************");
					Log.i(TAG, "TPONService#executeInputPlugin");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "xml:" + value);
					list.add(new InputParam(key, value));
		    		if(index >= inputList.size()-1 ){
		            	Log.i(TAG, "list.size():"+inputList.size());
		                Log.i(TAG, "index:"+index);
		                Log.i(TAG, " ");
		                Log.i(TAG, "call onSuccess()");
		                Log.i(TAG, "-----------------------------------");
		    			onSuccess();
		    		}else{
		    			index++;
		            	Log.i(TAG, "list.size():"+inputList.size());
		                Log.i(TAG, "index:"+index);
		                Log.i(TAG, " ");
		                Log.i(TAG, "call startInputCheck()");
		                Log.i(TAG, "-----------------------------------");
		    			startInputCheck();

		    		}
			    }});
				iService.getService();
			}else if(type.equals("2")){
				String key = inputList.get(index).get("name");
				String value = inputList.get(index).get("value");

				Log.i(TAG, " ");
				Log.i(TAG, "type=2の場合");
				Log.i(TAG, "TPONService#executeInputPlugin");
				Log.i(TAG, "index="+ index);
				Log.i(TAG, "list.size="+ list.size());
				Log.i(TAG, "key:" + key);
				Log.i(TAG, "value:" + value);
				list.add(new InputParam(key,value));

				if(index >= inputList.size() -1){
					onSuccess();
				}else{
					index++;
					startInputCheck();
				}
			}
    	}

        public void onSuccess() {
    		Log.i(TAG, "***********************************");
    		Log.i(TAG, "InputChecker#onSuccess()");
    		Log.i(TAG, "-----------------------------------");

			String outputCmd = "<output>";
			for(int i=0;i<list.size();i++){
				String key = list.get(i).key;
				String value = list.get(i).value;
				value = value.replaceAll("<", "&lt;");
				value = value.replaceAll(">", "&gt;");
				outputCmd += "<"+key+">"+value+"</"+key+">";
			}

			outputCmd += "</output>";
			Log.i(TAG, " ");
			Log.i(TAG, "outputCmd:" + outputCmd);
			Log.i(TAG, " ");

			Intent sIntent = new Intent("jp.tpon.OUTPUT");
			sIntent.setPackage(mOutputPkg);
			sIntent.putExtra("XML", outputCmd);
			sendBroadcast(sIntent);
    		return;
        }

    	/**
    	 * Same as CreateInputData.parseInputCommand but without the command field.
    	 */
    	public ArrayList<Hashtable<String, String>> parseInputCommand(String xml) throws XmlPullParserException {
    		if(DEBUG){
	    		Log.i(TAG, "***********************************");
	    		Log.i(TAG, "TPONEventManager#pasrseOutput()");
	    		Log.i(TAG, "-----------------------------------");
    		}
    		String tmpValue = "";
    		Hashtable<String, String> hasharray = null;
    		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

    		XmlPullParser xmlPullParser = Xml.newPullParser();
    		xmlPullParser.setInput(new StringReader(xml));
    		try{
    			int eventType = xmlPullParser.getEventType();

    			while (eventType != XmlPullParser.END_DOCUMENT){
    				if (eventType == XmlPullParser.START_DOCUMENT) {
    					if(DEBUG)Log.i(TAG, "Start document");
    				} else if(eventType == XmlPullParser.END_DOCUMENT) {
    					if(DEBUG)Log.i(TAG, "End document");
    				} else if(eventType == XmlPullParser.START_TAG) {
    					if (!xmlPullParser.getName().equals("output") && xmlPullParser.getName().equals("input")){
    	                	hasharray = new Hashtable<String, String>();
    	                	hasharray.put("type", xmlPullParser.getAttributeValue(0));
    	                	hasharray.put("name", xmlPullParser.getAttributeValue(1));
    						if(DEBUG)Log.i(TAG, "input:type=" + xmlPullParser.getAttributeValue(0));
    						if(DEBUG)Log.i(TAG, "input:name=" + xmlPullParser.getAttributeValue(1));
    	                }
    				} else if(eventType == XmlPullParser.END_TAG) {
    					if (!xmlPullParser.getName().equals("output")){
    						if (xmlPullParser.getName().equals("input")){
    							list.add(hasharray);
    							hasharray = new Hashtable<String, String>();
    						} else if (xmlPullParser.getName().equals("pid")){
    							hasharray.put("pid", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "pid="+tmpValue);
    								tmpValue = "";
    							}
    						} else if (xmlPullParser.getName().equals("processId")){
    							hasharray.put("processId", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "processId=" + tmpValue);
    								tmpValue = "";
    							}
    						} else if (xmlPullParser.getName().equals("value")){
    							hasharray.put("value", tmpValue);
    							if(DEBUG){
    								Log.i(TAG, "value="+ tmpValue);
    								tmpValue = "";
    							}
    						}
    					}
    					if(DEBUG)Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
    				} else if(eventType == XmlPullParser.TEXT) {
    					if(DEBUG) Log.i(TAG, "Text=" + xmlPullParser.getText());
    					tmpValue = xmlPullParser.getText();
    				}
    				eventType = xmlPullParser.next();
    			}
    		}catch (XmlPullParserException e){
    			e.printStackTrace();
    			Log.i(TAG, "error: " + e);
    		}catch (IOException e){
    			e.printStackTrace();
    			Log.i(TAG, "error: " + e);
    		}
    		return list;
    	}
    }
	/**
	 * Returns the SIM serial number, or whatever the telephony service reports when there is none;
	 * the results of the other getter calls are not kept. Reading these needs the phone state
	 * permission.
	 */
	public String getSim(){
		TelephonyManager mTelephonyMgr;
		String simID;
		mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.getDeviceId();
		mTelephonyMgr.getLine1Number();
		mTelephonyMgr.getDeviceSoftwareVersion();
		simID = mTelephonyMgr.getSimSerialNumber();
		mTelephonyMgr.getSubscriberId();
		return simID;
	}

	/**
	 * POSTs the log as UTF-8 form fields on the calling thread, so it must run off the main
	 * thread, as sendLog arranges. A status below 400 returns the response body with line breaks
	 * removed, 400 or above returns "", and an IOException returns null. An empty or null key is
	 * sent as "nosim".
	 */
	public String sendLogData(String sUrl,String planName,String key,String pindex,String xdata,String msg){
		if(DEBUG){
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONService#postJsonData(String sUrl, String sData)");
			Log.i(TAG, new StringBuilder("sUrl").append(sUrl).toString());
			Log.i(TAG, new StringBuilder("key").append(key).toString());
			Log.i(TAG, new StringBuilder("pindex").append(pindex).toString());
			Log.i(TAG, new StringBuilder("xdata").append(xdata).toString());

			Log.i(TAG, new StringBuilder("msg").append(msg).toString());
			Log.i(TAG, "-----------------------------------");
		}

		if((key == null) || key.equals("")){
			key = "nosim";
		}


		HttpClient objHttp = new DefaultHttpClient();
		HttpResponse objResponse;
		String sReturn = "";
		try{
			HttpPost objPost = new HttpPost(sUrl);
			List<NameValuePair> objValuePairs = new ArrayList<NameValuePair>(2);
	        objValuePairs.add(new BasicNameValuePair("uid",key));
	        objValuePairs.add(new BasicNameValuePair("name",planName));
	        objValuePairs.add(new BasicNameValuePair("pid", pindex));
	        objValuePairs.add(new BasicNameValuePair("xdata", xdata));
	        // The same log text is sent under both field names.
	        objValuePairs.add(new BasicNameValuePair("data", xdata));

	        if ((msg != "") || (msg != null)) {
	        	objValuePairs.add(new BasicNameValuePair("message", msg));
	        }

	        objPost.setEntity(new UrlEncodedFormEntity(objValuePairs, "UTF-8"));
			objResponse = objHttp.execute(objPost);

	        Log.i(TAG, "response code:" + objResponse.getStatusLine().getStatusCode());
			if(objResponse.getStatusLine().getStatusCode() < 400){
		        Log.i(TAG, "Connecting");
		        InputStream objStream = objResponse.getEntity().getContent();
		        InputStreamReader objReader = new InputStreamReader(objStream);
		        BufferedReader objBuf = new BufferedReader(objReader);
		        StringBuilder objResult = new StringBuilder();
				String sLine;
				while((sLine = objBuf.readLine()) != null){
					objResult.append(sLine);
				}
				sReturn = objResult.toString();
				objStream.close();
				Log.i(TAG, "return:" + sReturn);
				return sReturn;
			} else{
				return "";
			}
		}catch(IOException e){
			Log.e(TAG, "Error", e);
		}
		return null;
	}

	/**
	 * When an output command is given, it takes the first element through FormatManager and
	 * unescapes the entities. If the format tag is twitter, the tweet text becomes the message
	 * sent with the log. The upload itself runs on a new thread.
	 */
	public void sendLog(final String planName,final String bloccoLog,final String outputCmd) {
        String pcMsg="";
        Log.d(TAG, "send to PC:" + outputCmd);
        if(outputCmd == null || outputCmd == "" || outputCmd.equals(null)){
        	pcMsg = "";
        } else {
          String inputXml = (String) FormatManager.getArrayListXml(outputCmd).get(0);
          inputXml = inputXml.replaceAll("&lt;", "<");
          inputXml = inputXml.replaceAll("&gt;", ">");

          Log.d(TAG, "inputList.get(0):"+inputXml);
          String tag = FormatManager.getFormatTag(inputXml);

          Log.d(TAG, "tag:" + tag);
          if((tag!=null) && !tag.equals("") && (tag.equals("twitter"))){
        	  TwitterData tData = (TwitterData) FormatManager.createTwitterFormat(inputXml).get(0);
        	  pcMsg = tData.text;
        	  Log.d(TAG, "pcMsg:"+tData.text);
          }
        }


		// The SIM lookup happens on the caller's thread; only the HTTP request runs on the new
		// thread.
		final String key = getSim();
		final String sendMessage = pcMsg;
		final String sendLog = bloccoLog;
		Log.d("LOG","SENDLOG="+bloccoLog);
	    Log.i(TAG, "CONNECT Server and Send Log");
		new Thread(new Runnable(){
	      @Override
	      public void run(){

	          try{
	        	  Log.i(TAG, "Sending");
	        	  // The tpon.log.url system property can replace the default upload endpoint;
	        	  // failures are only logged.
	        	  sendLogData(System.getProperty("tpon.log.url", "http://applog.example/upload"),planName,key,"1",sendLog,"Bloccoから送付されてきたコマンド:"+sendMessage);
	          } catch (Exception e) {
	              Log.e(TAG, "EventChecker#check() failed.", e);
	          }
	      }
		}).start();
	}



	/**
	 * Maps known plugin packages to the labels shown in the fetch-failure notification. Input
	 * plugins are matched by substring, so longer names that contain the id still match. Process
	 * plugins must match exactly. Anything else is returned unchanged, and a null name throws.
	 */
	public String getAppnameByPkgname(String pkgname){
    	String appName;
    	if(pkgname.indexOf("com.almevex.plugin.apps.input.i001") != -1){
    		appName = "GPSから緯度経度";
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i002") != -1){
    		appName = "発火した時刻";
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i003") != -1){
    		appName = "GPSから地名";
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i004") != -1){
    		appName = "発火したスケジュールから場所";
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i005") != -1){
    		appName = pkgname;
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i006") != -1){
        	appName = "発火したスケジュールの時間";
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i007") != -1){
    		appName = pkgname;
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i008") != -1){
    		appName = pkgname;
    	}else if(pkgname.indexOf("com.almevex.plugin.apps.input.i009") != -1){
    		appName = "発火したメールの本文";
    	}else if(pkgname.equals("com.almevex.plugin.apps.process.P002Service")){
    		appName = "文章から駅名抽出";
    	}else if(pkgname.equals("com.almevex.plugin.apps.process.P004Service")){
    		appName = "文字列を結合";
    	}else if(pkgname.equals("com.almevex.plugin.apps.process.P005Service")){
    		appName = "文章から時間抽出";
    	}else if(pkgname.equals("com.almevex.plugin.apps.process.P007Service")){
    		appName = "URL抽出&短縮";
    	}else{
    		appName = pkgname;
    	}
    	return appName;
    }
}
