/*
 * Connects a plugin setting screen to a separate pipe service, and builds the command text that
 * the screen returns. getInput binds the service, whose callback fills parallel lists of plugin
 * entries and then arms the spinner button. A tap on that button opens showDialogBox, where the
 * user picks user input, an input plugin or a process plugin; the choice is reported through
 * BloccoServiceListener.onPipe and may start a setting activity for result. Fragments stored by
 * key through setCommand are joined by save into the activity result, with angle brackets written
 * as 0lt0 and 0gt0, and parseInputCommand and pasrseCommand read such text back. serviceInput
 * exposes a binder that forwards to a shared static listener, and result sends a value back to the
 * first registered remote callback.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.almevex.plugin.format.FormatManager;
import com.almevex.plugin.format.TimeData;
import com.almevex.plugin.process.IBloccoProcessServiceManager;
import com.almevex.plugin.process.IBloccoProcessServiceManagerCallback;
import com.almevex.plugin.resource.BloccoResource;
import com.welvaza.tpon.ITPONService;
import com.welvaza.tpon.ITPONServiceCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements View.OnClickListener only for the spinner button: setSpinner registers this instance
 * and onClick opens the plugin chooser. Apart from FORMAT_TYPE_NONE (0), each FORMAT_TYPE_
 * constant is a distinct power of two from 1 up to 2097152, but this class only compares them for
 * equality, often against their decimal string form such as "32768". mContext, mCallbacks and
 * listener are static, so every instance shares them and the latest assignment wins.
 */
public final class BloccoProcessManager implements View.OnClickListener{
	
// Blocco Format Type	
	/**
	 * format type(None)
	 */
	public static final int FORMAT_TYPE_NONE = 0;
	
	/**
	 * format type(RSS)
	 */
	public static final int FORMAT_TYPE_RSS = 1;
	
	/**
	 * format type(Location)
	 */
	public static final int FORMAT_TYPE_LOCATION = 2;
	
	/**
	 * format type(Station)
	 */
	public static final int FORMAT_TYPE_STATION = 8;
	
	/**
	 * format type(Weather)
	 */
	public static final int FORMAT_TYPE_WEATHER = 16;
	
	/**
	 * format type(Stock)
	 */
	public static final int FORMAT_TYPE_STOCK = 4;
	
	/**
	 * format type(E-Mail)
	 */
	public static final int FORMAT_TYPE_MAIL = 32;
	
	/**
	 * format type(Schedule)
	 */
	public static final int FORMAT_TYPE_SCHEDULE = 128;
	
	/**
	 * format type(Status)
	 */
	public static final int FORMAT_TYPE_STATUS = 64;
	
	/**
	 * format type(Web)
	 */
	public static final int FORMAT_TYPE_WEB = 2048;
	
	/**
	 * format type(Contact)
	 */
	public static final int FORMAT_TYPE_CONTACT = 1024;
	
	/**
	 * format type(URL)
	 */
	public static final int FORMAT_TYPE_URL = 16384;
	
	/**
	 * format type(Person)
	 */
	public static final int FORMAT_TYPE_PERSON = 65536;
	
	/**
	 * format type(Geo)
	 */
	public static final int FORMAT_TYPE_GEO = 262144;
	
	/**
	 * format type(Tel)
	 */
	public static final int FORMAT_TYPE_TEL = 131072;
	
	/**
	 * format type(Text)
	 */
	public static final int FORMAT_TYPE_TEXT = 8192;
	
	/**
	 * format type(Time)
	 */
	public static final int FORMAT_TYPE_TIME = 32768;
	
	/**
	 * format type(Date)
	 */
	public static final int FORMAT_TYPE_DATE = 524288;
	
	/**
	 * format type(Date & Time)
	 */
	public static final int FORMAT_TYPE_DATETIME = 1048576;
	
	/**
	 * format type(Image)
	 */
	public static final int FORMAT_TYPE_IMAGE = 2097152;
	
	private static final String CLASS = "BloccoOutputManager";
	
	
	/**
	 * Same value as PLUGIN_TYPE_TEXT; it is the starting value of pluginType, the type attribute
	 * written by setTextCommand and the branch value for text in setCommand.
	 */
	private static final int INPUT_PLUGIN_TEXT = 1;
	
	/**
	 * invoke type
	 */
	public static final int INVOKE_TYPE_BYMYSELF = 0;
	
	/**
	 * invoke type
	 */
	public static final int INVOKE_TYPE_PLUGIN = 1;
	
	/**
	 * invoke type
	 */
	public static final int INVOKE_TYPE_PLUGIN_SETTING = 2;
	
	/**
	 * Holds command text with real angle brackets after parseInputCommand, or whatever
	 * setCommandForEdit stored; showDialogBox sends it as the CMD extra when it starts an edit
	 * activity.
	 */
	private String mCommandXml;
	/**
	 * Created anew by each parseInputCommand call that gets past its null and "-1" check;
	 * getFormatType and getData read it and need such a call first.
	 */
	private FormatManager mFormatManager; 
	private static final boolean VISIBLE_HEADER = true;

	/**
	 * Static, so each constructor call replaces it for all instances; it supplies resources, the
	 * locale display name and the package manager.
	 */
	private static Context mContext;
	/**
	 * Receives onSave and onCancel from the buttons that buildUi creates;
	 * setProcessActivityListener must set it before either button is tapped.
	 */
	private BloccoProcessManagerListener activityListener;
	/**
	 * Created by serviceInput and replaced on each of its calls; mHandler broadcasts results into
	 * it, so serviceInput must run before result.
	 */
	private static RemoteCallbackList<IBloccoProcessServiceManagerCallback> mCallbacks;


	/**
	 * The plugin chooser built by showDialogBox; its item handler dismisses it once a row leads to
	 * an action.
	 */
	private AlertDialog dialog;
	/**
	 * Gets every choice made in the dialogs through onPipe(name, pid, processId, formatType,
	 * pluginType, value).
	 */
	private BloccoServiceListener serviceListener;
	/**
	 * Static and shared; the binder returned by serviceInput forwards getResult to its onCall.
	 */
	private static BloccoProcessServiceListener listener;
	private static final String TAG = "BLOCCO_PROCESS_MANAGER";
	/**
	 * Set when the pipe service connects and cleared on disconnect; getInputCallback uses it to
	 * unregister mCallback.
	 */
	private ITPONService mService = null;
	/**
	 * mType is the type passed to getInput and forwarded to the service; numOfInput counts the
	 * entries copied into the mInput lists by the last callback.
	 */
	private int mType, numOfInput=0;
	/**
	 * View id of the Button acting as the spinner; it is also the id sent with registerCallback
	 * and getInput, and the request code for startActivityForResult.
	 */
	private int mSpinnerId;
	/**
	 * False from construction and from each getInput until the plugin list has arrived and the
	 * spinner has its click handler; onClick opens the chooser only while it is true.
	 */
	private boolean loading = false;
	
	/**
	 * Parallel lists filled by getInputCallback: index i in every list describes the same plugin,
	 * and showDialogBox reads them all with one pointer. mSetting holds package names and
	 * mSettingActivity activity class names.
	 */
	private List<String> mAppType,mPid,mProcessId,mName, mIntro,mInvoke,mSetting, mFormatType, mSettingActivity;
	/**
	 * Entries whose app type is "2", copied from the full lists in the order received.
	 */
	private List<String> mInputPid, mInputProcessId, mInputName, mInputIntro, mInputInvoke, mInputSetting, mInputFormatType, mInputSettingActivity;
	/**
	 * Entries whose app type is "3", copied the same way.
	 */
	private List<String> mProcessPid, mProcessProcessId, mProcessName, mProcessIntro, mProcessInvoke, mProcessSetting, mProcessFormatType, mProcessSettingActivity;
	private int numOfProcess = 0;
	/**
	 * Sent to the service by onServiceConnected. getInput sets it to PLUGIN_TYPE_INPUT and
	 * setProcessPlugin to PLUGIN_TYPE_PROCESS, so whichever of the two runs last before the
	 * connection completes decides the request.
	 */
	private int pluginType = INPUT_PLUGIN_TEXT;
	/**
	 * Plugin type values, also sent as strings through onPipe and written as the type attribute of
	 * command fragments.
	 */
	public static final int PLUGIN_TYPE_TEXT = 1;
	public static final int PLUGIN_TYPE_INPUT = 2;
	public static final int PLUGIN_TYPE_PROCESS = 3;
	
	/**
	 * Used to bind the service, find the spinner button, show dialogs and start setting
	 * activities; only the two-argument constructor sets it.
	 */
	private Activity mActivity;
	/**
	 * Icons drawn on the left and right of the spinner button for the chosen input plugin and
	 * process plugin; each keeps its last value when a new icon cannot be loaded.
	 */
	private Drawable inputIcon;
	private Drawable processIcon;
	
	//Process Plugin
	
	private String mProcessResult="";
	
	/**
	 * Connection for a one-shot list request: on connect it registers mCallback and asks for the
	 * list, and getInputCallback unbinds it once the answer arrives.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			Log.i(TAG,"***********************************");
			Log.i(TAG,"BloccoOutputManager#onServiceConnected()");
			Log.i(TAG,"-----------------------------------");
			
			// asInterface returns the local object when the binder lives in this process and a
			// proxy otherwise.
			mService = ITPONService.Stub.asInterface(service);
			try {
				// The callback is registered before the request so the answer has a receiver. A
				// failure here is only logged; loading then stays false and the spinner does not
				// open the chooser.
				mService.registerCallback(mCallback,mSpinnerId);
				mService.getInput(mType,pluginType,mSpinnerId);
				
				}catch (Exception e){
					Log.i(TAG,"Error"+e);
					e.printStackTrace();
				}
			
			
		}
		public void onServiceDisconnected(ComponentName className) {
			
			Log.i(TAG,"***********************************");
			Log.i(TAG,"BloccoOutputManager#onServiceDisconnected()");
			Log.i(TAG,"-----------------------------------");
			
			// Only the reference is dropped; a later getInput binds again.
			mService = null;
		}

		
	};
	
	/**
	 * Receives the plugin list from the service as nine parallel lists, one entry per plugin at
	 * the same index.
	 */
	private ITPONServiceCallback mCallback = new ITPONServiceCallback.Stub() {
		
		@Override
		public void getInputCallback(List<String> appType, List<String> pid, List<String> name, List<String> formatType, List<String> intro, List<String> processId, List<String> invoke, List<String> pkgName, List<String> activity)
				throws RemoteException {
			
			
			
			Log.i(TAG,"***********************************");
			Log.i(TAG,"BloccoOutputManager#getInputCallback()");
			Log.i(TAG,"-----------------------------------");
			
				// The received lists are kept as given rather than copied, and showDialogBox reads
				// them later.
				mAppType = appType;
				mPid = pid;
				mProcessId=processId;
				mName = name;
				mIntro = intro;
				mInvoke=invoke;
				mSetting=pkgName;
				mFormatType = formatType;
				mSettingActivity = activity;
					
					// The counters restart at zero for each answer, and entries are inserted at
					// those counter positions in the mInput and mProcess lists.
					numOfInput=0;
					numOfProcess=0;
					
				// Splits entries by app type: "2" goes to the mInput lists and "3" to the mProcess
				// lists, while other types stay only in the full lists. Example: app types
				// ["2","3","2"] end with numOfInput 2 and numOfProcess 1.
				for(int i=0;i<mPid.size();i++){
					if(mAppType.get(i).equals("2")){
						
						mInputPid.add(numOfInput, mPid.get(i));
						mInputProcessId.add(numOfInput, mProcessId.get(i));
						mInputName.add(numOfInput, mName.get(i));
						mInputIntro.add(numOfInput, mIntro.get(i));
						mInputInvoke.add(numOfInput, mInvoke.get(i));
						mInputSetting.add(numOfInput, mSetting.get(i));
						mInputFormatType.add(numOfInput, mFormatType.get(i));
						mInputSettingActivity.add(numOfInput, mSettingActivity.get(i));
						numOfInput++;
						
						Log.i(TAG,"mInputPid:"+mInputPid.get(numOfInput-1));
						Log.i(TAG,"mInputProcessId:"+mInputProcessId.get(numOfInput-1));
						Log.i(TAG,"mInputName:"+mInputName.get(numOfInput-1));
						Log.i(TAG,"mInputMethod:"+mInputIntro.get(numOfInput-1));
						Log.i(TAG,"mInputInvoke:"+mInputInvoke.get(numOfInput-1));
						Log.i(TAG,"mInputSetting:"+mInputSetting.get(numOfInput-1));
						Log.i(TAG,"mInputFormatType:"+mInputFormatType.get(numOfInput-1));
						Log.i(TAG,"mInputSettingActivity:"+mInputSettingActivity.get(numOfInput-1));
					}else if(mAppType.get(i).equals("3")){
						
						mProcessPid.add(numOfProcess, mPid.get(i));
						mProcessProcessId.add(numOfProcess, mProcessId.get(i));
						mProcessName.add(numOfProcess, mName.get(i));
						mProcessIntro.add(numOfProcess, mIntro.get(i));
						mProcessInvoke.add(numOfProcess, mInvoke.get(i));
						mProcessSetting.add(numOfProcess, mSetting.get(i));
						mProcessFormatType.add(numOfProcess, mFormatType.get(i));
						mProcessSettingActivity.add(numOfProcess, mSettingActivity.get(i));
						numOfProcess++;
						
						Log.i(TAG,"mProcessPid:"+mProcessPid.get(numOfProcess-1));
						Log.i(TAG,"mProcessProcessId:"+mProcessProcessId.get(numOfProcess-1));
						Log.i(TAG,"mProcessName:"+mProcessName.get(numOfProcess-1));
						Log.i(TAG,"mProcessMethod:"+mProcessIntro.get(numOfProcess-1));
						Log.i(TAG,"mProcessInvoke:"+mProcessInvoke.get(numOfProcess-1));
						Log.i(TAG,"mProcessSetting:"+mProcessSetting.get(numOfProcess-1));
						Log.i(TAG,"mProcessFormatType:"+mProcessFormatType.get(numOfProcess-1));
						Log.i(TAG,"mProcessSettingActivity:"+mProcessSettingActivity.get(numOfProcess-1));
						
					}
					
				}


				// The answer is handled once: the callback is unregistered and the service unbound
				// straight away. A failed unregister is only logged and the unbind still runs.
				try {
					
				mService.unregisterCallback(mCallback);
				}catch (Exception e){
					Log.i(TAG,"Error2"+e);
					e.printStackTrace();
				}
				
				mActivity.unbindService(mConnection);
				
				// The spinner gets its click handler only now, on the main thread (across
				// processes this callback arrives on a binder thread), and loading is set after
				// it. Until then a tap on the spinner does not open the plugin list.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						setSpinner();
						loading = true;
					}
				});
	
		}
	};
	
	/**
	 * True when setUserInput got TIME, TEXT or NONE; showDialogBox then puts a user input section
	 * above the plugin groups.
	 */
	private Boolean userInputFlag;
	/**
	 * The format given to setUserInput; it decides whether tapping the user input row opens the
	 * time picker, the text box or sends an empty event.
	 */
	private int userInputFormat;
	public static final String DATA_FALSE = "<false></false>";
	/**
	 * Command fragments by key; a later set call with the same key replaces the fragment, and save
	 * joins all values.
	 */
	private HashMap<String,String> mHashCommand;
	
	/**
	 * Full constructor: creates every list and the command map that the service callback and the
	 * set command methods write into.
	 */
	public BloccoProcessManager(Activity activity, Context context){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#BloccoProcessManager()");
		Log.i(TAG,"-----------------------------------");
		
		mContext = context;
		userInputFlag = false;
		mActivity = activity;
		mHashCommand = new HashMap<String,String>();
		loading=false;
		
		mInputPid=new ArrayList<String>();
		mInputProcessId = new ArrayList<String>();
		mInputName = new ArrayList<String>();
		mInputIntro = new ArrayList<String>();
		mInputInvoke=new ArrayList<String>();
		mInputSetting=new ArrayList<String>();
		mInputFormatType = new ArrayList<String>();
		mInputSettingActivity = new ArrayList<String>();
		
		mProcessPid = new ArrayList<String>();
		mProcessProcessId = new ArrayList<String>();
		mProcessName = new ArrayList<String>();
		mProcessIntro = new ArrayList<String>();
		mProcessInvoke=new ArrayList<String>();
		mProcessSetting=new ArrayList<String>();
		mProcessFormatType = new ArrayList<String>();
		mProcessSettingActivity = new ArrayList<String>();
		
	}
	/**
	 * Sets only the shared context; the lists, mHashCommand and mActivity stay null, so getInput,
	 * showDialogBox, setCommand and save need the other constructor.
	 */
	public BloccoProcessManager(Context context){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#BloccoProcessManager()");
		Log.i(TAG,"-----------------------------------");
		mContext = context;
	}
	
	
	/**
	 * @param commandXml command by XML
	 */
	public int parseInputCommand(String commandXml){
		// Returns FORMAT_TYPE_NONE (0) for null or "-1" and leaves mCommandXml and mFormatManager
		// as they were. Otherwise it restores the brackets, so "0lt0text0gt0hi0lt0/text0gt0"
		// becomes "<text>hi</text>", hands that text to a new FormatManager and returns its format
		// type.
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#parseInputCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"commandXml:"+commandXml);
		
		int formatType = 0;
		
		if(commandXml == null || commandXml.equals("-1")) return formatType;
		
		mCommandXml = commandXml;
		// replaceAll takes a regular expression, but these tokens hold no special characters, so
		// the swap is literal; it reverses the escaping done by save and createOutputData.
		mCommandXml = mCommandXml.replaceAll("0lt0", "<");
		mCommandXml = mCommandXml.replaceAll("0gt0", ">");
		Log.i(TAG,"mCommandXml:"+mCommandXml);
		
		mFormatManager = new FormatManager();
		mFormatManager.setCommand(mCommandXml);
		formatType = getFormatType();
	
		
		return formatType;
		
	}
	
	/**
	 * @return	format type of the parsed command
	 */
	public int getFormatType(){
		
		// Reads the FormatManager built by the last parseInputCommand call that got past its null
		// and "-1" check.
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#getFormatType()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"formatType:"+mFormatManager.getFormatType());
		
		return mFormatManager.getFormatType();
		
	}
	
	/**
	 * Returns the data list of the same FormatManager, so it needs the same prior
	 * parseInputCommand call as getFormatType.
	 */
	public ArrayList<?> getData(){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#getData()");
		Log.i(TAG,"-----------------------------------");
		
		return mFormatManager.getData();
	}
	
	
	/**
	 * Starts the asynchronous fetch of the plugin list: it disarms the chooser and binds the pipe
	 * service, and the rest happens in mConnection and mCallback.
	 */
	public void getInput(int spinnerId,int type){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#getInput()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"type:"+type);
		
		// Cleared first so a tap during the fetch does not open a chooser built from an older
		// list.
		loading=false;
		
		mType = type;
		// Always resets to the input type, replacing any earlier setProcessPlugin call.
		pluginType = PLUGIN_TYPE_INPUT;
		final String TPON_PACKAGE = "com.welvaza.tpon";
		final String TPON = TPON_PACKAGE + ".TPONService";
	    Intent sIntent = new Intent("jp.tpon.PIPE");
	    int idx = TPON.lastIndexOf('.');
		String pkg = TPON.substring(0, idx);
		sIntent.setClassName(pkg,TPON);
		// The service class is bound explicitly. The package is the part of the class name before
		// its last dot: "com.welvaza.tpon.TPONService" gives "com.welvaza.tpon".
		mActivity.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);
		// Assigned after bindService returns; onServiceConnected runs later on the main thread, so
		// it already sees this value when getInput is called there.
		mSpinnerId = spinnerId;
	}
	
	/**
	 * Only changes what onServiceConnected sends; because getInput overwrites it, it counts only
	 * when called after getInput.
	 */
	public void setProcessPlugin(){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setProcessPlugin()");
		Log.i(TAG,"-----------------------------------");
		pluginType = PLUGIN_TYPE_PROCESS;
	}
	
	
	/**
	 * Example: FORMAT_TYPE_TIME (32768) turns the flag on and a later tap opens the time picker,
	 * while FORMAT_TYPE_RSS (1) turns it off and the chooser lists plugins only.
	 */
	public void setUserInput(int format){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setUserInput()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"format:"+format);
		
		if(format == FORMAT_TYPE_TIME ) userInputFlag = true;
		else if(format == FORMAT_TYPE_TEXT ) userInputFlag = true;
		else if(format == FORMAT_TYPE_NONE ) userInputFlag = true;
		else userInputFlag = false;
		userInputFormat = format;
	}
	
	
	/**
	 * Free text prompt: on OK the raw text, neither escaped nor wrapped, goes to onPipe with pid
	 * and process id "0", format TEXT and plugin type TEXT. The dialog title is also the name
	 * passed to onPipe.
	 */
	protected void showInputDialogbox(){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#showInputDialogbox()");
		Log.i(TAG,"-----------------------------------");
		
		final EditText editView = new EditText(mActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		final String s;
        // The label follows the display name of the current locale, which is written in the
        // default locale's language; a name that contains neither English nor 日本語 falls back to
        // English.
        String working = mContext.getResources().getConfiguration().locale.getDisplayName();
        if (working.indexOf("English") != -1) {
            s = "Your Input";
        } else if (working.indexOf("日本語") != -1) {
        	s = "任意入力";
        } else {
            s = "Your Input";
        }
        
		builder.setTitle(s);
		builder.setView(editView);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						String value =""+editView.getText();
						serviceListener.onPipe(s, "0", "0", ""+FORMAT_TYPE_TEXT, ""+PLUGIN_TYPE_TEXT, value);
						return;
					}
		});
		
		builder.create();
		builder.show();
		
		return;	
	}
	/**
	 * Opens a 24-hour time picker set to the current time; the chosen time goes to onPipe as
	 * escaped TIME format data.
	 */
	protected void showTimeDialogbox(){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#showTimeDialogbox()");
		Log.i(TAG,"-----------------------------------");
		
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
	    
	    TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity,new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourOfDay, int minute){
				
				// The hour is not padded but the minutes always have two digits: 7:05 gives hour
				// "7" and min "05", and 18:42 gives "18" and "42".
				TimeData tData = new TimeData();
				tData.hour = ""+hourOfDay;
				if(minute==0) tData.min = "00";
				else if (minute<10) tData.min = "0"+minute;
				else tData.min = ""+minute;
				
				// Uses the Object overload of createOutputData, which wraps tData in a one-element
				// list, so the result already has 0lt0 and 0gt0 in place of brackets.
				String resultXml = createOutputData(FORMAT_TYPE_TIME, tData);
				final String s;
				
				String working = mContext.getResources().getConfiguration().locale.getDisplayName();
		        if (working.indexOf("English") != -1) {
		            s = "Your Input";
		        } else if (working.indexOf("日本語") != -1) {
		        	s = "任意入力";
		        } else {
		            s = "Your Input";
		        }
		        
				serviceListener.onPipe(s, "0", "0", ""+FORMAT_TYPE_TIME, ""+PLUGIN_TYPE_TEXT, resultXml);
				
			}
	    }, hour, minute, true);
	    
	    timePickerDialog.show();
	    return;
	    
	}
	
	/**
	 * Picks a built-in image by format type string. TEXT gets the same image as the fallback
	 * branch, so getIcon("-1") and any unlisted type look like text.
	 */
	private Drawable getIcon(String type){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#getIcon()");
		Log.i(TAG,"-----------------------------------");
		
		return type.equals(""+FORMAT_TYPE_TIME) ? BloccoResource.getBloccoImage(104):
			   type.equals(""+FORMAT_TYPE_LOCATION) ? BloccoResource.getBloccoImage(102):
			   type.equals(""+FORMAT_TYPE_STATION) ? BloccoResource.getBloccoImage(102):
			   type.equals(""+FORMAT_TYPE_GEO) ? BloccoResource.getBloccoImage(102):
			   type.equals(""+FORMAT_TYPE_TEXT) ? 
					   BloccoResource.getBloccoImage(101):BloccoResource.getBloccoImage(101);

	}
	
	/**
	 * Maps a format type string such as "32768" to a section title, in English or Japanese by the
	 * locale display name; a type not listed gives "N/D" or 不明.
	 */
	private String getTitleName(String type) {
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#getTitleName()");
		Log.i(TAG,"type : " + type);
		Log.i(TAG,"-----------------------------------");
		String working = mContext.getResources().getConfiguration().locale.getDisplayName();
		return type.equals(""+FORMAT_TYPE_TIME) ? 
				( working.indexOf("English") != -1 ) ? "Time" :
				( working.indexOf("日本語") != -1 ) ? "時間": "Time" :
			   type.equals(""+FORMAT_TYPE_DATE) ? 
				( working.indexOf("English") != -1 ) ? "Date" :
				( working.indexOf("日本語") != -1 ) ? "年月日": "Date" :
			   type.equals(""+FORMAT_TYPE_IMAGE) ? 
				( working.indexOf("English") != -1 ) ? "Image" :
				( working.indexOf("日本語") != -1 ) ? "画像": "Image" :
			   type.equals(""+FORMAT_TYPE_DATETIME) ? 
				( working.indexOf("English") != -1 ) ? "DateTime" :
				( working.indexOf("日本語") != -1 ) ? "日時": "DateTime" :
			   type.equals(""+FORMAT_TYPE_LOCATION) ? 
				( working.indexOf("English") != -1 ) ? "Address" :
				( working.indexOf("日本語") != -1 ) ? "住所": "Address" :
			   type.equals(""+FORMAT_TYPE_STATION) ? 
				( working.indexOf("English") != -1 ) ? "Station" :
				( working.indexOf("日本語") != -1 ) ? "駅": "Station" :
			   type.equals(""+FORMAT_TYPE_GEO) ? 
				( working.indexOf("English") != -1 ) ? "Lat/Lon" :
				( working.indexOf("日本語") != -1 ) ? "緯度/経度": "Lat/Lon" :
			   type.equals(""+FORMAT_TYPE_RSS) ? 
				( working.indexOf("English") != -1 ) ? "RSS" :
				( working.indexOf("日本語") != -1 ) ? "RSS": "RSS" :
				type.equals(""+FORMAT_TYPE_SCHEDULE) ? 
				( working.indexOf("English") != -1 ) ? "Schedule" :
				( working.indexOf("日本語") != -1 ) ? "スケジュール": "Schdule" :
			   type.equals(""+FORMAT_TYPE_TEXT) ? 
				( working.indexOf("English") != -1 ) ? "Text" :
				( working.indexOf("日本語") != -1 ) ? "テキスト": "Text" :
			   type.equals(""+FORMAT_TYPE_WEATHER) ? 
				( working.indexOf("English") != -1 ) ? "Weather" :
				( working.indexOf("日本語") != -1 ) ? "天気": "Weather" :	   
			   type.equals(""+FORMAT_TYPE_STOCK) ? 
				( working.indexOf("English") != -1 ) ? "Stock" :
				( working.indexOf("日本語") != -1 ) ? "株価": "Stock" :
			   type.equals(""+FORMAT_TYPE_MAIL) ? 
				( working.indexOf("English") != -1 ) ? "EMail" :
				( working.indexOf("日本語") != -1 ) ? "メール": "Email" :			   			   			   			
			   type.equals(""+FORMAT_TYPE_CONTACT) ? 
				( working.indexOf("English") != -1 ) ? "Contact" :
				( working.indexOf("日本語") != -1 ) ? "コンタクト": "Contact" :
			   type.equals(""+FORMAT_TYPE_STATUS) ? 
				( working.indexOf("English") != -1 ) ? "Status" :
				( working.indexOf("日本語") != -1 ) ? "ステータス": "Status" :
			   type.equals(""+FORMAT_TYPE_WEB) ? 
				( working.indexOf("English") != -1 ) ? "Web" :
				( working.indexOf("日本語") != -1 ) ? "ウェブ": "Web" :
			   type.equals(""+FORMAT_TYPE_URL) ? 
				( working.indexOf("English") != -1 ) ? "URL" :
				( working.indexOf("日本語") != -1 ) ? "URL": "URL" :			   			   			   			
			   type.equals(""+FORMAT_TYPE_PERSON) ? 
				( working.indexOf("English") != -1 ) ? "Person" :
				( working.indexOf("日本語") != -1 ) ? "人称": "Person" :			   	
			   type.equals(""+FORMAT_TYPE_TEL) ? 
				( working.indexOf("English") != -1 ) ? "Telephone" :
				( working.indexOf("日本語") != -1 ) ? "電話番号": "Telephone" :
			   ( working.indexOf("English") != -1 ) ? "N/D" :
			   ( working.indexOf("日本語") != -1 ) ? "不明": "N/D";	
	}
	
	
	/**
	 * Builds the chooser from the lists last filled by getInputCallback. Rows are added to the
	 * adapter in order, and appPointer maps each row position to its meaning: -2 for a header row
	 * that does nothing when tapped, -1 for the user input row, and 0 or more for an index into
	 * mPid and its parallel lists.
	 */
	protected void showDialogBox() {
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#showDialogBox()");
		Log.i(TAG,"-----------------------------------");

		BloccoProcessManagerAdapter inputAdapter = new BloccoProcessManagerAdapter(
				mActivity);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final Hashtable<Integer, Integer> appPointer = new Hashtable<Integer, Integer>();

		// Positions are counted here; it must advance exactly once for each addData call so that a
		// tap resolves to the right row.
		int pointerCount = 0;
		TextView titleView = new TextView(mContext);
		titleView.setBackgroundColor(Color.WHITE);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("データ入力");
		titleView.setMinHeight(50);

		LinearLayout layout = new LinearLayout(mContext);
		ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		TextView inputTextView = new TextView(mContext);
		inputTextView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		inputTextView.setBackgroundColor(Color.GRAY);
		inputTextView.setTextColor(Color.WHITE);
		inputTextView.setGravity(Gravity.CENTER);
		inputTextView.setText("Input");
		inputTextView.setMinHeight(50);
		layout.addView(inputTextView);

		ListView mInputListView = new ListView(mContext);

		mInputListView.setCacheColorHint(Color.rgb(12, 176, 224));
		mInputListView.setBackgroundColor(Color.WHITE);
		mInputListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		/* User Input data */
		String s = "";
		// With user input enabled the list starts with a header row and one tappable row, which
		// fires an event for FORMAT_TYPE_NONE and asks for text or a time otherwise.
		if (userInputFlag) {
			String working = mContext.getResources().getConfiguration().locale.getDisplayName();
	        if (working.indexOf("English") != -1) {
	            s = "User Input";
	        } else if (working.indexOf("日本語") != -1) {
	        	s = "ユーザインプット";
	        } else {
	            s = "User Input";
	        }
			
			inputAdapter.addData(s, "-1", null, "");
			appPointer.put(pointerCount++, -2);
			if (userInputFormat == FORMAT_TYPE_NONE) {

				 if (working.indexOf("English") != -1) {
			            s = "Fire Event";
			        } else if (working.indexOf("日本語") != -1) {
			        	s = "イベントが発火";
			        } else {
			            s = "Fire Event";
			        }
				inputAdapter.addData(s, "0", getIcon("-1"), "イベントが発火");
			} else {
				
				if (working.indexOf("English") != -1) {
		            s = "Your Input";
		        } else if (working.indexOf("日本語") != -1) {
		        	s = "任意入力";
		        } else {
		            s = "Your Input";
		        }
				// ユーザインプット入力(任意・時間)
				inputAdapter.addData(s, "0", getIcon("-1"), s);
			}
			appPointer.put(pointerCount++, -1);
		}
		// Groups plugins by format type: each table maps a format string to a list of one field,
		// and noTable keeps each plugin's index in mPid so a tap can find it again.
		Hashtable<String, ArrayList<Object>> nameTable = new Hashtable<String, ArrayList<Object>>();
		Hashtable<String, ArrayList<Object>> pidTable = new Hashtable<String, ArrayList<Object>>();
		Hashtable<String, ArrayList<Object>> imgTable = new Hashtable<String, ArrayList<Object>>();
		Hashtable<String, ArrayList<Object>> introTable = new Hashtable<String, ArrayList<Object>>();
		Hashtable<String, ArrayList<Object>> noTable = new Hashtable<String, ArrayList<Object>>();

		String tmpFormat = "-1";
		// A format seen again later, after another format, adds to its existing group instead of
		// making a new one. Example: formats ["1","1","32","1"] give group "1" with indices 0, 1
		// and 3, and group "32" with index 2.
		for (int i = 0; i < mPid.size(); i++) {
			if (!mFormatType.get(i)
					.equals("" + tmpFormat)) {
				appPointer.put(pointerCount, -2);
				tmpFormat = mFormatType.get(i);
				if (nameTable.get(tmpFormat) == null) {
					nameTable.put(tmpFormat, new ArrayList<Object>());
					pidTable.put(tmpFormat, new ArrayList<Object>());
					imgTable.put(tmpFormat, new ArrayList<Object>());
					introTable.put(tmpFormat, new ArrayList<Object>());
					noTable.put(tmpFormat, new ArrayList<Object>());
				}
			}
			Drawable dImage = BloccoPluginUtils.getDrawableFromPackageName(
					mContext, mSetting.get(i));
			nameTable.get(tmpFormat).add(mName.get(i));
			pidTable.get(tmpFormat).add(mPid.get(i));
			imgTable.get(tmpFormat).add(dImage);
			introTable.get(tmpFormat).add(mIntro.get(i));
			noTable.get(tmpFormat).add("" + i);
		}

		// Set Data listed...
		Iterator<String> keyIte = nameTable.keySet().iterator();
		while (keyIte.hasNext()) {
			Object key = keyIte.next();
			String mFormat = key.toString();
			inputAdapter.addData(getTitleName(mFormat), "-1", null, "");
			appPointer.put(pointerCount++, -2);
			for (int j = 0; j < nameTable.get(mFormat).size(); j++) {
				String name = (String) nameTable.get(mFormat).get(j);
				String pid = (String) pidTable.get(mFormat).get(j);
				String intro = (String) introTable.get(mFormat).get(j);
				String no = (String) noTable.get(mFormat).get(j);
				
				// Turns the index stored as a string in noTable back into the mPid index for this
				// row.
				appPointer.put(pointerCount++, Integer.parseInt(no));
				inputAdapter.addData(name, pid, getIcon(mFormat), intro);
			}
		}

		mInputListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i(TAG,"***********************************");
				Log.i(TAG,"BloccoOutputManager#onItemClick()");
				Log.i(TAG,"-----------------------------------");
				Log.i(TAG,"position:"+position);
				Log.i(TAG,"id:"+id);
				
				int pointer = appPointer.get(position);
				if (pointer == -1) { // ユーザインプット
					
					// The chooser closes before any follow-up dialog opens; FORMAT_TYPE_NONE sends
					// an empty value with format "0" straight to onPipe.
					dialog.dismiss();
					if( userInputFormat == FORMAT_TYPE_TIME ) showTimeDialogbox();
					else if( userInputFormat == FORMAT_TYPE_TEXT ) showInputDialogbox();
					else if( userInputFormat == FORMAT_TYPE_NONE ) {
						
						final String s;
				        String working = mContext.getResources().getConfiguration().locale.getDisplayName();
				        if (working.indexOf("English") != -1) {
				            s = "Fire Event";
				        } else if (working.indexOf("日本語") != -1) {
				        	s = "イベントが発火";
				        } else {
				            s = "Fire Event";
				        }
				        
						serviceListener.onPipe(s, "0", "0", "0", ""+PLUGIN_TYPE_TEXT, "");
					}
					
				} else if (pointer >= 0) { // データが選択された場合
					
					// Every field is read at the same pointer, which relies on the lists being
					// parallel.
					String pid = mPid.get(pointer);
					String processId = mProcessId.get(pointer);
					String invokeType = mInvoke.get(pointer);
					String pkgName = mSetting.get(pointer);
					String outputFormatType = mFormatType.get(pointer);
					String pluginType = mAppType.get(pointer);
					String activity = mSettingActivity.get(pointer);
					String appName = mName.get(pointer);
					
					// App type "2" is treated as an input plugin; any other app type takes the
					// process plugin branch below.
					if(mAppType.get(pointer).equals("2")){
						
						Button button = (Button) mActivity.findViewById(mSpinnerId);
						
						// Draw the plugin's application icon into a 50x50 bitmap
						try{
							// ARGB_8888 keeps transparency when the icon is not opaque, and
							// RGB_565 is used otherwise. The icon's bounds are saved and restored
							// around the draw so the drawable keeps its original bounds for other
							// users.
							PackageManager pm = mContext.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(pkgName, 0);
							Drawable icon = pm.getApplicationIcon(pi.applicationInfo);
							
							Bitmap.Config c;
					        if (icon.getOpacity() != PixelFormat.OPAQUE)
					          c = Bitmap.Config.ARGB_8888;
					        else
					          c = Bitmap.Config.RGB_565;
					      
					        Bitmap thumb = Bitmap.createBitmap(50, 50, c);
					      
					        Canvas canvas = new Canvas(thumb);
					        canvas.setDrawFilter (new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
					        Rect oldBounds = new Rect();
							oldBounds.set(icon.getBounds());
					        icon.setBounds(0, 0, 50, 50);
							icon.draw(canvas);
							icon.setBounds(oldBounds);
							

					        inputIcon = new BitmapDrawable(thumb);
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// If the lookup failed, inputIcon keeps its earlier value, which may still
						// be null; the right side always shows the current processIcon so both
						// choices stay visible.
						button.setCompoundDrawablesWithIntrinsicBounds(inputIcon, null, processIcon, null);

						Log.i(TAG,"pid:"+pid);
						Log.i(TAG,"processId:"+processId);
						Log.i(TAG,"invokeType:"+invokeType);
						Log.i(TAG,"pkgName:"+pkgName);
						Log.i(TAG,"activity:"+activity);
						Log.i(TAG,"ourputFormatType:"+outputFormatType);
						Log.i(TAG,"pluginType:"+pluginType);
						
						
						// Invoke type "1" (INVOKE_TYPE_PLUGIN) only reports the choice, and "2"
						// (INVOKE_TYPE_PLUGIN_SETTING) reports it and also opens the plugin's
						// setting screen. Any other value does nothing and leaves the chooser
						// open.
						if (invokeType
								.equals(""+INVOKE_TYPE_PLUGIN)) {

							serviceListener.onPipe(appName, pid, processId, outputFormatType, pluginType, "");
							
							dialog.dismiss();
							
						} else if (invokeType.equals(""+INVOKE_TYPE_PLUGIN_SETTING)) {
							//
							// プラグインの設定画面が必要な場合  ( Send StartActivity )
							//
							
							serviceListener.onPipe(appName, pid, processId, outputFormatType, pluginType, "");
							
							
							Intent intent;
							// The edit action, with the current command as CMD, is used only in
							// edit mode when the previous setting was not a process command.
							// Otherwise the plain setting action is sent. The single & evaluates
							// both booleans but gives the same result as &&.
							if(editMode&!previousSettingIsProcess){
								intent = new Intent(INPUT_EDIT_ACTION);
								intent.putExtra("CMD", mCommandXml);
							}else intent = new Intent(INPUT_SETTING_ACTION);
							
							// A package string containing "com.welvaza.tpon|" names an activity
							// inside that package, which is targeted explicitly. Any other string
							// is used as the package for intent resolution.
							if(pkgName.indexOf("com.welvaza.tpon|")!= -1) intent.setClassName("com.welvaza.tpon", activity);
							else intent.setPackage(pkgName);
							
							// The result comes back to the activity with mSpinnerId as its request
							// code.
							mActivity.startActivityForResult(intent,
									mSpinnerId);

							dialog.dismiss();
						}
					}else{
						
						Button button = (Button) mActivity.findViewById(mSpinnerId);
						
						// Draw the plugin's application icon into a 50x50 bitmap
						try{
							PackageManager pm = mContext.getPackageManager();
							PackageInfo pi = pm.getPackageInfo(pkgName, 0);
							Drawable icon = pm.getApplicationIcon(pi.applicationInfo);
							
							Bitmap.Config c;
					        if (icon.getOpacity() != PixelFormat.OPAQUE)
					          c = Bitmap.Config.ARGB_8888;
					        else
					          c = Bitmap.Config.RGB_565;
					      
					        Bitmap thumb = Bitmap.createBitmap(50, 50, c);
					      
					        Canvas canvas = new Canvas(thumb);
					        canvas.setDrawFilter (new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0));
					        Rect oldBounds = new Rect();
							oldBounds.set(icon.getBounds());
					        icon.setBounds(0, 0, 50, 50);
							icon.draw(canvas);
							icon.setBounds(oldBounds);
							

					        // processIcon keeps its earlier value if the lookup above fails.
					        processIcon = new BitmapDrawable(thumb);
							
						}catch(Exception e){
							e.printStackTrace();
						}
						
						button.setCompoundDrawablesWithIntrinsicBounds(inputIcon, null, processIcon, null);
						
						// プロセスプラグイン
						serviceListener.onPipe(appName, pid, processId, outputFormatType, pluginType, "");
						
						Intent intent;
						// For process plugins the activity class is always set explicitly. Only
						// editMode decides between the edit action and the setting action.
						if (editMode) {
							intent = new Intent(PROCESS_EDIT_ACTION);
							intent.putExtra("CMD", mCommandXml);
						} else
								intent = new Intent(PROCESS_SETTING_ACTION);
						// Unlike the input branch, the package and activity come straight from
						// mSetting and mSettingActivity, with no package-only fallback.
						intent.setClassName(pkgName, activity);
						mActivity.startActivityForResult(intent,
								mSpinnerId);							
			
						dialog.dismiss();
					
					}
					
					
				}
			}
		});

		mInputListView.setAdapter(inputAdapter); // ここで表示

		layout.setLayoutParams(mLayoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.LEFT);
		layout.addView(mInputListView);

		builder.setView(layout);
		String s1;
		String working = mContext.getResources().getConfiguration().locale.getDisplayName();
        if (working.indexOf("English") != -1) {
            s1 = "Back";
        } else if (working.indexOf("日本語") != -1 || working.indexOf("Japanese") != -1) {
        	s1 = "戻る";
        } else {
            s1 = "Back";
        }
		// The handler is empty; pressing the button just closes the dialog, as an AlertDialog
		// button does by default.
		builder.setPositiveButton(s1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		// Kept in the dialog field so the item handler can dismiss it.
		dialog = builder.create();
		dialog.show();

		return;

	}
	
	/**
	 * Set by isProcessCommand; with editMode it decides whether an input plugin gets the edit
	 * action or the setting action.
	 */
	private boolean previousSettingIsProcess=false;
	/**
	 * Set by isEditMode; when true, the edit actions carry mCommandXml as CMD.
	 */
	private boolean editMode = false;
	/**
	 * Intent actions for plugin setting screens: input plugins use the first pair and process
	 * plugins the second.
	 */
	private static final String INPUT_SETTING_ACTION = "com.almevex.input.SETTING";
	private static final String INPUT_EDIT_ACTION = "com.almevex.input.EDIT";
	private static final String PROCESS_SETTING_ACTION = "jp.tpon.SETTING";
	private static final String PROCESS_EDIT_ACTION = "jp.tpon.EDIT";
	public void isProcessCommand(boolean flg){
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#isProcessCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"flg:"+flg);
		
		previousSettingIsProcess = flg;
	}
	
	/**
	 * Adds a header and a bottom bar with SAVE and CANCEL buttons to the activity's window; the
	 * buttons only forward to activityListener.
	 */
	public void buildUi(Activity activity,Context context){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#buildUi()");
		Log.i(TAG,"-----------------------------------");
		
		// The header title comes from the APPNAME extra, or from the app_name string resource of
		// the shared context's package when the extra is missing.
		Intent intent = activity.getIntent();
		String appName = intent.getStringExtra("APPNAME");
		if (appName == null) {
			Resources appR = mContext.getResources();
			appName = "" + appR.getText(appR.getIdentifier("app_name",
					"string", mContext.getPackageName()));
		}

		Window win = activity.getWindow();

		int height = 0;
		int width = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		BloccoBaseManager.BloccoHeader(context, win, BloccoBaseManager.PLUGIN_APP_TYPE_PROCESS, appName, width, 40);
		LinearLayout mLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		Log.i(TAG,"height="+height);
		Log.i(TAG,"width="+width);
		
		// Places the bar near the bottom with a top margin of the screen height minus the button
		// height: height 854 gives a margin of 714 with 140 px buttons, and height 480 gives 360
		// with 120 px buttons.
		if(height >= 800) layoutParams.setMargins(1, height - 140, 0, 0);
		else layoutParams.setMargins(1, height - 120, 0, 0);
		
		
		final Button button = new Button(context);
		button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		if (height >= 800)
			button.setHeight(140);
		else
			button.setHeight(120);

		button.setBackgroundColor(Color.argb(255, 51, 51, 51));
		// Each button takes half the screen width, and both share the same layoutParams object, so
		// both get the same margins.
		button.setWidth(width / 2);
		button.setTextSize(10);
		button.setTextColor(Color.WHITE);
		button.setLayoutParams(layoutParams);
		button.setText("SAVE");
		Drawable dr = context.getResources().getDrawable(
				android.R.drawable.ic_menu_save);
		button.setCompoundDrawablesWithIntrinsicBounds(null, dr, null,
				null);

		final Button cancelButton = new Button(context);
		if (height >= 800)
			cancelButton.setHeight(140);
		else
			cancelButton.setHeight(120);

		cancelButton.setTextSize(10);
		cancelButton.setWidth(width / 2);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setBackgroundColor(Color.argb(255, 51, 51, 51));
		cancelButton.setText("CANCEL");
		Drawable cancelDraw = context.getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(null,
				cancelDraw, null, null);

		mLayout.addView(button);
		mLayout.addView(cancelButton);

		// addContentView lays the bar over whatever content the activity has already set, filling
		// the window.
		win.addContentView(mLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onSave()");
				activityListener.onSave();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View cancelButton) {
				Log.i(TAG,"***********************************");
				Log.i(TAG,"BloccoOutputManager#onClick()");
				Log.i(TAG,"-----------------------------------");
				
				activityListener.onCancel();
			}
		});
		
	}

	/**
	 * Makes this object the spinner button's click listener. It touches a view, so it has to run
	 * on the main thread, and getInputCallback posts it there.
	 */
	private void setSpinner(){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setSpinner()");
		Log.i(TAG,"-----------------------------------");
		
		Button bt = (Button)mActivity.findViewById(mSpinnerId);
		bt.setOnClickListener(this);
		
	}
	
    public void setBloccoServiceListener(BloccoServiceListener serviceListener) {
    	
    	Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setBloccoServiceListener()");
		Log.i(TAG,"-----------------------------------");
		
    	this.serviceListener = serviceListener;
    }
    
    public void setProcessActivityListener(BloccoProcessManagerListener activityListener) {
    	
    	Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setProcessActivityListener()");
		Log.i(TAG,"-----------------------------------");
		
    	this.activityListener = activityListener;
    }
    
    /**
     * Static field: the listener applies to every instance and to the binder from serviceInput.
     */
    public void setProcessServiceListener(BloccoProcessServiceListener listener) {
    	
    	Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setProcessServiceListener()");
		Log.i(TAG,"-----------------------------------");
		
    	BloccoProcessManager.listener = listener;
    }
    
    
    
	/**
	 * Only the spinner button, and only after the plugin list has arrived, opens the chooser;
	 * other views and early taps are ignored.
	 */
	public void onClick(View v) {
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#onClick()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"id:"+v.getId());
		
		if( v.getId() == mSpinnerId ){
			if(loading) showDialogBox();
		}
		
	}
	
	/**
	 * Returns a new binder on each call and replaces the static callback list, so callbacks
	 * registered through an earlier binder are no longer reached by result.
	 */
	public static IBinder serviceInput() {
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#serviceInput()");
		Log.i(TAG,"-----------------------------------");
		
		mCallbacks = new RemoteCallbackList<IBloccoProcessServiceManagerCallback>();
		return new IBloccoProcessServiceManager.Stub() {
			
			//
			// Blocco call service plugin
			//
			@Override
			public void getResult(String processCommand) throws RemoteException {
				
				Log.i(TAG,"***********************************");
				Log.i(TAG,"BloccoOutputManager#getResult()");
				Log.i(TAG,"-----------------------------------");
				Log.i(TAG,"processCommand:"+processCommand);
				
				Log.i(TAG,"Blocco call onCall() of the process plugin.");
				// Forwards to the static listener, which setProcessServiceListener must have set.
				// When the call comes from another process it runs on a binder thread, so onCall
				// must not touch views directly.
				listener.onCall(processCommand);
				
			}
			
			@Override
			public void registerCallback(
					IBloccoProcessServiceManagerCallback cb)
					throws RemoteException {
				Log.i(TAG,"***********************************");
				Log.i(TAG,"BloccoOutputManager#registerCallback()");
				Log.i(TAG,"-----------------------------------");
				
				// Null callbacks are ignored rather than registered.
				if (cb != null) {
					mCallbacks.register(cb);
				}
				
			}
			
			@Override
			public void unregisterCallback(
					IBloccoProcessServiceManagerCallback cb)
					throws RemoteException {
				
				Log.i(TAG,"***********************************");
				Log.i(TAG,"BloccoOutputManager#unregisterCallback()");
				Log.i(TAG,"-----------------------------------");
				
				if (cb != null){
					mCallbacks.unregister(cb);
				}
				
			}
		};
					
	}
	
	
	/**
	 * Stores a text input fragment under key. Example: key "city" and value "Tokyo" give <input
	 * type='1' name='city'><value>Tokyo</value></input>. Key and value are inserted as they are,
	 * with no XML escaping.
	 */
	public void setTextCommand(String key,String value){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setTextCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"key:"+key);
		Log.i(TAG,"value:"+value);
		
		String inputCommand = "<input type='"+INPUT_PLUGIN_TEXT+"' name='"+(key)+"'><value>"+(value)+"</value></input>";

		Log.i(TAG,"inputCommand:"+inputCommand);
		
		mHashCommand.put(key, inputCommand);
		 
	}
	
	/**
	 * Same shape with type 2 and pid, processId and command elements. It is keyed by name, so it
	 * replaces any fragment stored under that name, a text fragment included.
	 */
	public void setInputCommand(String name,String pid,String processId,String command){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setInputCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"name:"+name);
		Log.i(TAG,"pid:"+pid);
		Log.i(TAG,"processId:"+processId);
		Log.i(TAG,"command:"+command);
		
		String inputCommand = "<input type='"+PLUGIN_TYPE_INPUT+"' name='"+name+"'>"
				+ "<pid>"+pid+"</pid>"+"<processId>"+processId+"</processId>"+"<command>"+command+"</command>"+"</input>";
		 
		Log.i(TAG,"inputCommand:"+inputCommand);
		
		mHashCommand.put(name, inputCommand);
		 
	}
	/**
	 * Process plugin fragment with type 3; the element name is still input.
	 */
	public void setProcessCommand(String name,String pid,String processId,String command){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setProcessCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"name:"+name);
		Log.i(TAG,"pid:"+pid);
		Log.i(TAG,"processId:"+processId);
		Log.i(TAG,"command:"+command);
		
		String inputCommand = "<input type='"+PLUGIN_TYPE_PROCESS+"' name='"+name+"'>"
				+ "<pid>"+pid+"</pid>"+"<processId>"+processId+"</processId>"+"<command>"+command+"</command>"+"</input>";
		Log.i(TAG,"inputCommand:"+inputCommand);
		mHashCommand.put(name, inputCommand);
		
	}
	
	/**
	 * Dispatches on invokePluginType: 1 (text) uses key and value, while 2 and 3 use key, pid,
	 * processId and command. Any other value stores nothing.
	 */
	public void setCommand(int invokePluginType,String key,String pid,String processId,String value,String command){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"invokePluginType:"+invokePluginType);
		Log.i(TAG,"key:"+key);
		Log.i(TAG,"pid:"+pid);
		Log.i(TAG,"processId:"+processId);
		Log.i(TAG,"value:"+value);
		Log.i(TAG,"command:"+command);
		if (invokePluginType == INPUT_PLUGIN_TEXT ) {
			setTextCommand(key, value);
		} else if (invokePluginType == PLUGIN_TYPE_INPUT) {
			setInputCommand(key,pid,processId,command);
		} else if (invokePluginType == PLUGIN_TYPE_PROCESS) {
			
			setProcessCommand(key,pid,processId,command);
		
		}
		
	}
	
	/**
	 * プロセスコマンド保存
	 * @param activity plugin process Activity
	 */
	public void save(Activity activity){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#save()");
		Log.i(TAG,"-----------------------------------");
		
		// Joins all fragments in the HashMap's iteration order, which is not insertion order, then
		// escapes the brackets so <input ...> becomes 0lt0input ...0gt0. The text goes back as the
		// COMMAND extra with RESULT_OK and the activity finishes.
		StringBuilder processCommand = new StringBuilder(256);
		Set<String> keySet = mHashCommand.keySet();
		Iterator<String> keyIte = keySet.iterator();
		while(keyIte.hasNext()){
			String key = keyIte.next();
			String value = mHashCommand.get(key);
			processCommand.append(value);
		}	
		String processCommandString = processCommand.toString();
		Log.i(TAG,"processCommand(before):"+processCommand);
		
		// String.replace is literal, so every bracket is swapped, including any inside values.
		processCommandString = processCommandString.replace("<", "0lt0");
		processCommandString = processCommandString.replace(">", "0gt0");
		Log.i(TAG,"processCommand(after):"+processCommand);
		
		Intent oIntent = new Intent();
		oIntent.putExtra("COMMAND", processCommandString);
		/* Activityの終了 */
		activity.setResult(Activity.RESULT_OK, oIntent);
		activity.finish();
	}
	
	/**
	 * プロセスコマンド破棄
	 * @param activity plugin process Activity
	 */
	public void cancel(Activity activity){
		// Returns RESULT_CANCELED with an empty intent, so the caller gets no COMMAND extra.
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#cancel()");
		Log.i(TAG,"-----------------------------------");
		
			/* Activityの終了 */
			activity.setResult(Activity.RESULT_CANCELED, new Intent());
			activity.finish();
			
	}
	
	public void result(String resultXml){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#result()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"resultXml:"+resultXml);
		
		
		// Stores the result and leaves delivery to mHandler 100 ms later, so the callback call
		// runs on the handler's thread rather than the caller's.
		mProcessResult = resultXml;
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessageDelayed(msg,100L);
		mHandler.removeCallbacksAndMessages(msg);
		
		
	}
	
	/**
	 * Created with the looper of the thread that constructs this object, so the manager must be
	 * built on a thread that has a looper, normally the main thread. For message 1 it sends
	 * mProcessResult to the first registered callback only, inside the beginBroadcast and
	 * finishBroadcast pair that RemoteCallbackList requires.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Log.i(TAG,"***********************************");
			Log.i(TAG,"BloccoOutputManager#handleMessage()");
			Log.i(TAG,"-----------------------------------");
			Log.i(TAG,"msg:"+msg);
			
			switch (msg.what) {
			case 1:
				
		        mCallbacks.beginBroadcast();
		         IBloccoProcessServiceManagerCallback callback = mCallbacks.getBroadcastItem(0);
		         try {
		        	 Log.i(TAG,"mProcessResult:"+mProcessResult);
		             callback.getResultCallback(mProcessResult);
			             
		         } catch (RemoteException e) {
		        	 // A remote failure is only printed; finishBroadcast still runs afterwards, so
		        	 // the list can be broadcast again later.
		        	 e.printStackTrace();
		         }
		         mCallbacks.finishBroadcast();
		       
				break;
			}
		}
	};
	
	/**
	 * FormatManager builds the data for the given type, and the brackets are then escaped the same
	 * way save escapes them so the text can travel as a plain string; parseInputCommand reverses
	 * this.
	 */
	public static String createOutputData(int type, ArrayList<Object> obj) {
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#createOutputData()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"type:"+type);
		Log.i(TAG,"obj.size():"+obj.size());
		
		String commandString = FormatManager.createOutputData(type, obj);
		commandString = commandString.replace("<", "0lt0");
		commandString = commandString.replace(">", "0gt0");
		
		return commandString;
	}
	
	public static String createOutputData(int type, Object obj) {
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#createOutputData()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"type:"+type);
		
		String commandString;
		// TEXT is wrapped directly: "hi" becomes <text>hi</text>, escaped to
		// 0lt0text0gt0hi0lt0/text0gt0. String concatenation turns a null obj into "null". Other
		// types go through FormatManager as a one-element list.
		if( type == FORMAT_TYPE_TEXT ) commandString = "<text>" + obj + "</text>";
		else {
			ArrayList<Object> oList = new ArrayList<Object>();
			oList.add(obj);
			commandString = FormatManager.createOutputData(type, oList);
		}
		
		commandString = commandString.replace("<", "0lt0");
		commandString = commandString.replace(">", "0gt0");
		return commandString;
	}
	
	/**
	 * Reads a <process> element into a map from child tag name to text. Example:
	 * <process><city>Tokyo</city><n>3</n></process> gives {city=Tokyo, n=3}. Returns null when no
	 * <process> start tag is met, and a parse error stops the walk and returns what was collected
	 * so far.
	 */
	public static Hashtable<String,String> pasrseCommand(String xml){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#pasrseCommand()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"xml:"+xml);
		
		Hashtable<String,String> hasharray = null;
		XmlPullParser xmlPullParser=Xml.newPullParser();
		
		try {
			// Every & is swapped for 0amp0 first, so text with bare ampersands still parses, and
			// names and texts are swapped back when stored. The input needs real angle brackets,
			// so 0lt0 and 0gt0 escapes must be undone before this call.
			xmlPullParser.setInput(new StringReader(xml.replaceAll("&", "0amp0")));															// 解析するxmlセット
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		int eventType;
		Log.i(TAG,"Start Parse Command");
		
		try {
			eventType = xmlPullParser.getEventType();	//xmlPullParserからイベントタイプ取得
			String tmpValue = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_DOCUMENT) {	//ドキュメントの始まり

					Log.i(TAG,"Start document");
					
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					
					Log.i(TAG,"End document");
					
				} else if (eventType == XmlPullParser.START_TAG) {

					Log.i(TAG, "Start tag");
					Log.i(TAG, "tag name:" + xmlPullParser.getName());
					
					if( "process".equals(xmlPullParser.getName()) ) {
						// A new <process> start tag starts a fresh table and drops the entries
						// from an earlier one.
						hasharray = new Hashtable<String,String>();
					}
					
				} else if (eventType == XmlPullParser.END_TAG){	//end-tagだった場合
					Log.i(TAG,"End tag");
					
					// Each closing tag after a <process> start tag, other than </process>, stores
					// the most recent text under that tag's name. A repeated name overwrites the
					// earlier value.
					if( hasharray != null && !"process".equals(xmlPullParser.getName()) ) {
						hasharray.put(xmlPullParser.getName().replaceAll("0amp0", "&"), tmpValue);
						Log.i(TAG,"put data:"+xmlPullParser.getName().replaceAll("0amp0", "&")+"="+tmpValue);
					}
					
					// Resetting after every end tag means a wrapper element that closes right
					// after a child stores "": <process><a><b>x</b></a></process> gives {b=x, a=}.
					tmpValue = "";
					
				} else if (eventType == XmlPullParser.TEXT) {
					
					// getText returns the text event unchanged, including whitespace between tags,
					// which becomes the value of the next closing tag if no other text comes
					// before it.
					tmpValue = xmlPullParser.getText().replaceAll("0amp0", "&");
					Log.i(TAG, "TEXT:" + tmpValue);
					
				}
				eventType = xmlPullParser.next();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG,"error: "+ e);
			
		}catch (XmlPullParserException e1){
			e1.printStackTrace();
			Log.i(TAG,"error: "+ e1);
		}

		
		Log.i(TAG,"Finish Parse Command");
		Log.i(TAG,"hasharray:"+hasharray);
		
		return hasharray;
		
	}
	
	/**
	 * Stores the command as given, without unescaping; showDialogBox forwards it as the CMD extra
	 * in edit intents.
	 */
	public void setCommandForEdit(String command){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#setCommandForEdit()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"command:"+command);
		
		mCommandXml = command;
		
	}
	
	/**
	 * Switches showDialogBox between the setting actions and the edit actions for the next plugin
	 * chosen.
	 */
	public void isEditMode(boolean flg){
		
		Log.i(TAG,"***********************************");
		Log.i(TAG,"BloccoOutputManager#isEditMode()");
		Log.i(TAG,"-----------------------------------");
		Log.i(TAG,"flg:"+flg);
		
		editMode = flg;
	}
	
}
