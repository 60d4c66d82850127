/*
 * Helps an Android plugin exchange commands and results with a host app. parseInputCommand()
 * decodes command XML from the host and hands it to a FormatManager, which getFormatType() and
 * getData() then read. install() broadcasts the plugin's registration details, and serviceInput()
 * returns a binder that forwards host calls to a listener and collects remote callbacks. result()
 * sends a result to the first collected callback. For settings screens, buildUi() adds Save and
 * Cancel buttons, setCommand() and save() return the chosen settings in escaped form, and
 * setInput() or setInputForEdit() decode earlier settings for getCommand().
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
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.Button;
import android.widget.LinearLayout;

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
 * Instances hold per-plugin registration values, but the listeners, callback list, last result,
 * parsed settings, context and developer ID are static, so a value set through one instance is
 * seen through every other.
 */
public final class BloccoInputManager {
	private static final String TAG = "BLOCCO_INPUT_MANAGER";
	private static final String CLASS = "BloccoInputManager";
	private static final boolean DEBUG = true;
    
	public static final int FORMAT_TYPE_NONE = 0x00000000;

	/**
	 * Each format type is a distinct single bit, so types combine with bitwise OR into one mask;
	 * for example FORMAT_TYPE_RSS | FORMAT_TYPE_WEATHER gives 0x11.
	 */
	public static final int FORMAT_TYPE_RSS = 0x00000001;
	public static final int FORMAT_TYPE_LOCATION = 0x00000002;
	public static final int FORMAT_TYPE_STOCK = 0x00000004;
	public static final int FORMAT_TYPE_STATION = 0x00000008;
	public static final int FORMAT_TYPE_WEATHER = 0x00000010;
	public final static int FORMAT_TYPE_MAIL = 0x00000020;
	public final static int FORMAT_TYPE_SCHEDULE = 0x00000080;
	public final static int FORMAT_TYPE_STATUS = 0x00000040;

	public final static int FORMAT_TYPE_CONTACT = 0x00000400;
	public final static int FORMAT_TYPE_WEB = 0x00000800;
	public final static int FORMAT_TYPE_TEXT = 0x00002000;
	public final static int FORMAT_TYPE_URL = 0x00004000;
	public final static int FORMAT_TYPE_TIME = 0x00008000;
	public final static int FORMAT_TYPE_PERSON = 0x00010000;
	public final static int FORMAT_TYPE_GEO = 0x00040000;
	public final static int FORMAT_TYPE_TEL = 0x00020000;
	public final static int FORMAT_TYPE_DATE = 0x00080000;
	public final static int FORMAT_TYPE_DATETIME = 0x00100000;

	public final static int FORMAT_TYPE_IMAGE = 0x00200000;

	/**
	 * Values for setInvokeType(); install() sends the chosen one as a decimal string.
	 */
	public final static int INVOKE_TYPE_BYMYSELF = 0;
	public final static int INVOKE_TYPE_PLUGIN = 1;
	public final static int INVOKE_TYPE_PLUGIN_SETTING = 2;

	public static final String DATA_FALSE = "<false></false>";
	
	/**
	 * The format masks, invoke type and intro are only stored by their setters and read by
	 * install(), which writes them into the install command XML and also as separate extras.
	 */
	private int mOutputFormatType;
	private int mInputFormatType;
	private int mInvokeType;
	private String mIntro;
	
	/**
	 * Static, so the binder and handler code and every instance use the context of the most
	 * recently constructed manager; install() and buildUi() read it.
	 */
	private  static Context mContext;
	/**
	 * Created anew by each parseInputCommand() call and unset before the first one.
	 */
	private FormatManager mFormatManager;
	/**
	 * Receives the host's getResult calls made through the binder from serviceInput().
	 */
	private static BloccoInputListener listener;
	/**
	 * Receives the Save and Cancel clicks from the buttons added by buildUi().
	 */
	private static BloccoInputManagerListener managerListener;
	
	/**
	 * install() overwrites the package and application names with values looked up from the stored
	 * context.
	 */
	private String mPkgName;
	private String mServiceName;
	private String mActivityName;
	private String mAppName;
	/**
	 * Static and sent by install() as the DEVID extra.
	 */
	private static String developerId;
	private String mCommandXml;
	/**
	 * Sent by install() as the URL extra; nothing here parses it.
	 */
	private String pluginUrl;
	
	/**
	 * Settings collected by setCommand() and encoded by save(); a repeated key keeps only its last
	 * value, and iteration order is not fixed.
	 */
	private HashMap<String, String> mHashCommand;
	/**
	 * Replaced by each serviceInput() call and read by the handler when it delivers a result.
	 */
	private static RemoteCallbackList<IBlockInputCallback> mCallbacks;	
	/**
	 * Holds the result most recently passed to result(), read when the handler message runs.
	 */
	private static String mResultXml = "";
	
	/**
	 * Filled by setInput() and read by getCommand().
	 */
	private static Hashtable<String, String> mInputCommandList = null;
	private static final boolean VISIBLE_HEADER = true;
	
	/**
	 * Names start as empty strings, so install() sends "" rather than null for an activity or
	 * service that was never set.
	 */
	public BloccoInputManager(Context context) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#BloccoInputManager()");
		Log.i(TAG, "-----------------------------------");
		mContext = context;
		mPkgName = "";
		mServiceName = "";
		mActivityName = "";
		mAppName = "";
		mHashCommand = new HashMap<String, String>();
	}
	

	/**
	 * parse InputCommand data of the output plugin.
	 *
	 * @param commandXml
	 *        InputCommand data of the output plugin.
	 * @return
	 *        format Type.
	 */
	public int parseInputCommand(String commandXml) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS +"#parseInputCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "commandXml:" + commandXml);
			
		// The host escapes angle brackets as the tokens 0lt0 and 0gt0; they are turned back before
		// parsing, so 0lt0rss0gt0 becomes <rss>. The tokens hold no regex metacharacters, so
		// replaceAll matches them literally.
		mCommandXml = commandXml;
		mCommandXml  = mCommandXml.replaceAll("0lt0", "<");
		mCommandXml  = mCommandXml.replaceAll("0gt0", ">");
		Log.i(TAG, "mCommandXml:" + mCommandXml);		
		// A new FormatManager per call means getFormatType() and getData() reflect only the most
		// recent command.
		mFormatManager = new FormatManager();
		mFormatManager.setCommand(mCommandXml);
		return getFormatType();
	}
	
	/**
	 * get formatType of the input plugin.
	 *
	 * @return
	 *        format Type.
	 */
	public int getFormatType() {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS +"#getFormatType()");
		Log.i(TAG, "-----------------------------------");

		// Requires parseInputCommand() to have run first, since that is where mFormatManager is
		// created.
		return mFormatManager.getFormatType();
	}
	
	/**
	 * get data of the input plugin.
	 *
	 * @return
	 *        ArrayList.
	 */
	public ArrayList<?> getData() {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#getData()");
		Log.i(TAG, "-----------------------------------");

		return mFormatManager.getData();
	}
	
	/**
	 * set outputFormatType.
	 *
	 * @param outputFormatType
	 *        number of 0x00000000 - 0xFFFFFFFF
	 */
	public void setOutputFormatType(int outputFormatType) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setOutputFormatType()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "outputFormatType:" + outputFormatType);
		
		mOutputFormatType = outputFormatType;
	}

	/**
	 * set inputFormatType.
	 *
	 * @param inputFormatType
	 *        number of 0x00000000 - 0xFFFFFFFF
	 */
	public void setInputFormatType(int inputFormatType) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setInputFormatType()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "inputFormatType:" + inputFormatType);
		
		mInputFormatType = inputFormatType;
	}

	/**
	 * set intro.
	 *
	 * @param intro
	 *        Describe an input plug-in.
	 */
	public void setIntro(String intro) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setIntro()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "intro:" + intro);
		
		mIntro = intro;
	}

	/**
	 * Stores the URL that install() sends as the URL extra.
	 */
	public void setUrl(String url) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setUrl()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "url:" + url);
		
		pluginUrl = url;
	}

	/**
	 * set developer ID for a broadcast.
	 *
	 * @param devid
	 *        Developer  ID.
	 */
	public void setDevid(String devid) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setDevid()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "developerId:" + devid);
		
		developerId = devid;
	}
	
	/**
	 * set class name of invoked activity for plug-in.
	 *
	 * @param activity
	 *        class name of invoked activity for plug-in.
	 */
	public void setActivity(String activity) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setActivity()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "activity:" + activity);
		
		// The activity and service names go out only as install() extras, not inside the install
		// command XML.
		mActivityName = activity;
    }

    /**
     * set service class name.
     *
     * @param service
     *        service class name.
     */
    public void setService(String service) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setService()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "service:" + service);
		
		mServiceName = service;
    }
    
    /**
     * set invoke type.
     *
     * @param invokeType
     *        invoke type. INVOKE_TYPE_BYMYSELF or INVOKE_TYPE_PLUGIN or INVOKE_TYPE_PLUGIN_SETTING 
     */
    public void setInvokeType(int invokeType) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setInvokeType()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "invokeType:" + invokeType);
		
		mInvokeType = invokeType;
    }
    
    /**
     * Each call replaces the shared callback list with a new empty one, so callbacks registered
     * through an earlier binder are no longer reached by result(). The returned stub forwards
     * getResult to the static input listener and keeps the callback list through register and
     * unregister.
     */
    public static IBinder serviceInput() {	
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#serviceInput()");
		Log.i(TAG, "-----------------------------------");
		mCallbacks = new RemoteCallbackList<IBlockInputCallback>();
        return new IBlockInput.Stub() {
			
			@Override
			public void getResult(String processId, String command, String eventResult)
					throws RemoteException {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#getResult()");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "Blocco call onCall() of the input plugin.");
				// For a call from another process this runs on a binder thread, so the listener's
				// code runs off the main thread.
				listener.onCall(processId, command, eventResult);
			}
			
			@Override
			public void registerCallback(IBlockInputCallback cb)
					throws RemoteException {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#registerCallback()");
				Log.i(TAG, "-----------------------------------");
				// Null callbacks are ignored rather than registered.
				if(cb != null) {
					mCallbacks.register(cb);
				}
			}
			
			@Override
			public void unregisterCallback(IBlockInputCallback cb)
					throws RemoteException {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#unregisterCallback()");
				Log.i(TAG, "-----------------------------------");
				if(cb != null) {
					mCallbacks.unregister(cb);
				}
				
			}
		};
	}
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this manager, so
     * results queued by result() are delivered on that thread.
     */
    private final Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#handleMessage()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "msg:" + msg);
    		// Message 1 is the only kind handled, sent by result().
    		switch(msg.what) {
    		case 1:
	        	IBlockInputCallback callback = null;
	        	
	        	// Only the first registered callback receives the result. With no callback
	        	// registered through the binder from serviceInput(), the result is dropped.
	        	if (mCallbacks.beginBroadcast() == 0) {
	        		mCallbacks.finishBroadcast();
	        		break;
	        	}
	        	callback = mCallbacks.getBroadcastItem(0);
	        	
	            try {
					Log.i(TAG, "mResultXml:" + mResultXml);
	            	// Sends whatever mResultXml holds when the message runs, which is the latest
	            	// value given to result().
	            	callback.getResultCallback(mResultXml);
	            } catch(RemoteException e) {
	            	// A failed remote call is only logged; the broadcast is still finished below,
	            	// which must pair with beginBroadcast().
	            	e.printStackTrace();
	            }
        		//コールバックの終了
        		mCallbacks.finishBroadcast();
        		break;
    		default:
    			break;
    		}
    	}
    };
    
	/**
	 * send input result data.
	 *
	 * @param resultXml
	 *        input result data(XML).
	 */
    public void result(String resultXml) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#result()");
		Log.i(TAG, "resultXml:" + resultXml);
		Log.i(TAG, "-----------------------------------");
    	// Only the latest result within 100 ms is sent. Each call cancels any pending message, so
    	// result("a") followed 50 ms later by result("b") delivers only "b", 100 ms after the
    	// second call.
    	mResultXml = resultXml;
    	Message msg = new Message();
    	msg.what = 1;
		mHandler.removeMessages(1);
		mHandler.sendMessageDelayed(msg, 100);
    }

	/**
	 * build SettingUi.
	 *
	 * @param activity
	 *        activity of the plugin to use for the setting screen.
	 *        (example: activity of plugin setting activity. this)
	 * @param context
	 *        context of the application to use basic configuration manager for the setting screen.
	 *        (example: application's context)
	 */
    public void buildUi(Activity activity, Context context) {

		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#buildUi()");
		Log.i(TAG, "-----------------------------------");

		String appName = "";

		Intent intent = activity.getIntent();
		// The APPNAME extra wins; the app_name string resource is used only when the extra is
		// absent.
		appName = intent.getStringExtra("APPNAME");

		if (appName == null) {

			Resources appR = mContext.getResources();
			// When the extra is absent, the package of the stored context needs a string resource
			// named app_name.
			appName = "" + appR
					.getText(appR.getIdentifier("app_name", "string",
							mContext.getPackageName()));
		}

		Window win = activity.getWindow();

		int height = 0;
		int width = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		// Uses the full pixel size of the default display for the layout arithmetic below.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;

		if (VISIBLE_HEADER) {
			// Adds a header 40 pixels high across the full display width, labelled with the app
			// name.
			BloccoBaseManager.BloccoHeader(context, win, BloccoBaseManager.PLUGIN_APP_TYPE_OUTPUT, appName, width, 40);
		}

		LinearLayout mLayout = new LinearLayout(context);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Log.i(TAG, "height=" + height);
		Log.i(TAG, "width=" + width);

		// The top margin pushes the buttons toward the bottom; a display 800 pixels tall gets a
		// margin of 640, one 480 tall gets 360. Both buttons share this same params object, so
		// both get these margins.
		if (height >= 700) {
			layoutParams.setMargins(1, height - 160, 0, 0);
		} else {
			layoutParams.setMargins(1, height - 120, 0, 0);
		}

		Button button = new Button(context);

		button.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Buttons are 140 pixels tall on displays at least 800 pixels tall, otherwise 120.
		if (height >= 800) {
			button.setHeight(140);
		} else {
			button.setHeight(120);
		}
		button.setBackgroundColor(Color.argb(255, 51, 51, 51));
		// Each button takes half the display width, so with 480 pixels each is 240 wide.
		button.setWidth(width / 2);
		button.setTextSize(10);
		button.setTextColor(Color.WHITE);

		button.setLayoutParams(layoutParams);
		button.setText("SAVE");
		Drawable dr = context.getResources().getDrawable(
				android.R.drawable.ic_menu_save);
		button.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);

		Button cancelButton = new Button(context);

		if (height >= 800) {
			cancelButton.setHeight(140);
		} else {
			cancelButton.setHeight(120);
		}
		cancelButton.setTextSize(10);
		cancelButton.setWidth(width / 2);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setBackgroundColor(Color.argb(255, 51, 51, 51));
		cancelButton.setText("CANCEL");
		Drawable cancelDraw = context.getResources().getDrawable(
				android.R.drawable.ic_menu_close_clear_cancel);
		cancelButton.setCompoundDrawablesWithIntrinsicBounds(null, cancelDraw,
				null, null);

		// A LinearLayout is horizontal by default, so Save and Cancel sit side by side.
		mLayout.addView(button);
		mLayout.addView(cancelButton);

		// addContentView places the buttons over the activity's existing content instead of
		// replacing it.
		win.addContentView(mLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The manager listener must be set through setInputManagerListener() before either
				// button is clicked.
				managerListener.onSave();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				managerListener.onCancel();
			}
		});
	}

	/**
	 * save the command.
	 *
	 */
    public void save(Activity activity) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#save()");
		Log.i(TAG, "-----------------------------------");
		//INPUTコマンドを作成	
    	StringBuilder inputCommand = new StringBuilder(128);
		
		// Each pair is written as an escaped element, so key city with value Tokyo becomes
		// 0lti0city0gti0Tokyo0lti00sli0city0gti0. Keys and values are appended as given, and pairs
		// follow the map's iteration order.
		Set<String> keySet = mHashCommand.keySet();
		Iterator<String> keyIte = keySet.iterator();
		while (keyIte.hasNext()) {
			Object  key   = keyIte.next();
			String  value = mHashCommand.get(key);
			inputCommand.append("0lti0").append(key).append("0gti0").append(value).append("0lti00sli0").append(key).append("0gti0");
		}
		Log.i(TAG, "COMMAND:" + inputCommand);
		Intent oIntent = new Intent();
		oIntent.putExtra("COMMAND", inputCommand.toString());
    	
		// The caller receives RESULT_OK with the encoded settings in the COMMAND extra, and the
		// activity closes.
		activity.setResult(Activity.RESULT_OK, oIntent);
		
		activity.finish(); 
		
	}
    
	/**
	 * Reads a flat XML fragment into a map from element name to text. Ampersands are swapped for
	 * the token 0amp0 before parsing and restored in names and values, so
	 * <input><city>A&B</city></input> yields {city=A&B}. The map stays null until an input start
	 * tag is seen. A parse error is logged, and the entries read so far are returned.
	 */
	public static Hashtable<String, String> parseCommand(String xml) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#parseCommand()");
		Log.i(TAG, "-----------------------------------");

		Log.i(TAG, "xml:" + xml);

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xml = xml.replaceAll("&", "0amp0");
			xmlPullParser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		Hashtable<String, String> hasharray = null;
		Log.i(TAG, "Start Parse Command");
		try {
			String tmpValue = "";
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					Log.i(TAG, "Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					Log.i(TAG, "End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					Log.i(TAG, "Start tag");
					Log.i(TAG, "tag name:" + xmlPullParser.getName());
					// An element's value is only the text inside it, so an empty element stores "".
					tmpValue = "";
					if ("input".equals(xmlPullParser.getName()))
					{
						// Each input start tag begins a fresh map, dropping entries from any
						// earlier one.
						hasharray = new Hashtable<String, String>();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					Log.i(TAG, "End tag");
					// Nesting is not tracked: for <method><name>x</name></method> both name and
					// method map to x, since tmpValue is reset only at start tags.
					if (!"input".equals(xmlPullParser.getName())) {
						hasharray.put(xmlPullParser.getName().replaceAll(
								"0amp0", "&"), tmpValue);
						Log.i(TAG, "put data:"
								+ xmlPullParser.getName().replaceAll("0amp0",
										"&") + "=" + tmpValue);
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text, like names, has 0amp0 turned back into an ampersand.
					tmpValue = xmlPullParser.getText()
							.replaceAll("0amp0", "&");
					Log.i(TAG, "TEXT:" + tmpValue);
				}
				eventType = xmlPullParser.next();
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
	 * Register the command's key and value that uses in the processing.
	 *
	 * @param key
	 *        key of the command.
	 * @param value
	 *        value of the command.
	 */
    public void setCommand(String key, String value) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "key:" + key);
		Log.i(TAG, "value:" + value);
		Log.i(TAG, "-----------------------------------");
		// A repeated key overwrites its earlier value.
		mHashCommand.put(key, value);
	}
    
    /**
     * Wraps a command saved earlier in an input element and passes it through setInput(), so the
     * tokens written by save() are decoded and getCommand() can read the old values back.
     */
    public void setInputForEdit(String command) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setInputForEdit()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "command:" + command);
		    	
    	String s = "<input>" + command + "</input>";
    	Intent intent = new Intent();
    	intent.putExtra("INPUT_CMD", s);
    	setInput(intent);
    }
    
    public void setInput(Intent intent) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setInput()");
		Log.i(TAG, "-----------------------------------");
		
		// The intent needs an INPUT_CMD extra.
		String inputCommandXml = intent.getStringExtra("INPUT_CMD");
		// Reverses save()'s encoding with literal replacements, so
		// 0lti0city0gti0Tokyo0lti00sli0city0gti0 becomes <city>Tokyo</city>.
		inputCommandXml = inputCommandXml.replace("0lti0", "<");
		inputCommandXml = inputCommandXml.replace("0gti0", ">");
		inputCommandXml = inputCommandXml.replace("0sli0", "/");
		Log.i(TAG, "INPUT_CMD" + inputCommandXml);

		mInputCommandList = parseCommand(inputCommandXml);
    }
    
	/**
	 * Returns "" for a null or empty key or for a key with no entry. Otherwise 0lt0 and 0gt0
	 * inside the value are decoded, so 0lt0b0gt0 becomes <b>. Requires setInput() or
	 * setInputForEdit() to have run first.
	 */
	public String getCommand(String key) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#getCommand()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "key:" + key);
		
		String value = "";
		if (key != null && !key.equals("")) {
			if (mInputCommandList.get(key) != null) {
				value = mInputCommandList.get(key);
				value = value.replaceAll("0lt0", "<");
				value = value.replaceAll("0gt0", ">");
				Log.i(TAG, "value:" + value);
			}
		}

		return value;
	}

    
    /**
     * 
     * install a plugin to Blocco.
     *
     */
    public void install() {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#install()");
		Log.i(TAG, "-----------------------------------");
		// If the label lookup fails, mAppName keeps its earlier value, "" from the constructor
		// unless a previous call set it.
		mPkgName = mContext.getPackageName();
		try {
		    PackageManager pm = mContext.getPackageManager();
		    ApplicationInfo appInfo = pm.getApplicationInfo(mPkgName, 0);
		    mAppName = (String) appInfo.loadLabel(pm);
		} catch(Exception e) {
			Log.i(TAG, "ERROR" + e);
			e.printStackTrace();
		}		
		StringBuilder installCommand = new StringBuilder(256);
		installCommand.append("<input>");
		installCommand.append("<method>");
		// The process ID is fixed at 0, both in this XML and in the PROCESS_ID extra; field values
		// are appended without escaping.
		installCommand.append("<processId>").append("0").append("</processId>");
		installCommand.append("<name>").append(mAppName).append("</name>");
		installCommand.append("<inFormat>").append(mInputFormatType).append("</inFormat>");
		installCommand.append("<outFormat>").append(mOutputFormatType).append("</outFormat>");
		installCommand.append("<invokeType>").append(mInvokeType).append("</invokeType>");
		installCommand.append("<pkgname>").append(mPkgName).append("</pkgname>");
		installCommand.append("<intro>").append(mIntro).append("</intro>");
		installCommand.append("</method>");
		installCommand.append("</input>");
		
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "pkgName:"+mPkgName);
		Log.i(TAG, "appName:"+mAppName);
		Log.i(TAG, "activityName:"+mActivityName);
		Log.i(TAG, "serviceName:"+mServiceName);
		Log.i(TAG, "command:"+installCommand);
		Log.i(TAG, "ProcessId:"+"0");
		Log.i(TAG, "InvokeType:"+ mInvokeType);
		Log.i(TAG, "URL:"+ pluginUrl);
		Log.i(TAG, "-----------------------------------");
		
		// setPackage limits the broadcast to one receiving package, so only that app gets it.
		Intent sIntent = new Intent("com.almevex.main.INPUT_INSTALL");
		sIntent.setPackage("com.welvaza.tpon");
		sIntent.putExtra("PACKAGE_NAME",mPkgName);
		sIntent.putExtra("INTRO",mIntro);
		sIntent.putExtra("APPLICATION_NAME",mAppName);
		sIntent.putExtra("ACTIVITY_NAME",mActivityName);
		sIntent.putExtra("SERVICE_NAME",mServiceName);
		// Format masks travel as decimal strings, so a mask of 0x11 is sent as "17".
		sIntent.putExtra("IN_FORMAT", Integer.toString(mInputFormatType));
		sIntent.putExtra("OUT_FORMAT", Integer.toString(mOutputFormatType));
		sIntent.putExtra("INPUT_COMMAND",installCommand.toString());
		sIntent.putExtra("PROCESS_ID","0");
		sIntent.putExtra("DEVID",developerId);
		sIntent.putExtra("INVOKE_TYPE",Integer.toString(mInvokeType));
		sIntent.putExtra("URL",pluginUrl);
		mContext.sendBroadcast(sIntent);
		
    }
    
    /**
     * create output data.
     *
     * @param type
     *        This is the output type of data.
     * @param obj
     *        ArrayList of FORMAT_XX_(type) .
     * @return
     *        Output data.
     */
    public static String createOutputData (int type, ArrayList<Object> obj)
    {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#createOutputData()");
		Log.i(TAG, "-----------------------------------");
    	// Delegates the building of the output to FormatManager.
    	return FormatManager.createOutputData(type, obj);
    }
    
    /**
     * create output data.
     *
     * @param type
     *        This is the output type of data.
     * @param obj
     *        Object of FORMAT_XX_(type) .
     * @return
     *        Output data.
     */
    public static String createOutputData (int type, Object obj)
    {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#createOutputData()");
		Log.i(TAG, "-----------------------------------");
    	ArrayList<Object> oList = new ArrayList<Object>();
    	// Wraps the single object in a one-element list so it takes the same path as the list
    	// overload.
    	oList.add(obj);
    	return FormatManager.createOutputData(type, oList);
    }
    
    /**
     * create output data.
     *
     * @param type
     *        This is the output type of data.
     * @param text
     *        output text.
     * @return
     *        Output data.
     */
    public  static String createOutputData (int type, String text)
    {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#createOutputData()");
		Log.i(TAG, "-----------------------------------");
    	// The type argument does not affect the result; createOutputData(FORMAT_TYPE_TEXT, "hi")
    	// returns <text>hi</text>, with the text unescaped.
    	return "<text>" + text + "</text>";
    }
   
	/**
	 * set listener for the manager of input.
	 *
	 * @param listener
	 *        listener for the manager of input.
	 */
    public void setInputManagerListener(BloccoInputManagerListener listener) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#setInputManagerListener()");
		Log.i(TAG, "-----------------------------------");
    	// Static, so the last listener set through any instance is the one used.
    	BloccoInputManager.managerListener = listener;
    }
    
	/**
	 * set listener for calls to the input plugin.
	 *
	 * @param listener
	 *        listener for call in input plugin.
	 */
    public void setInputListener(BloccoInputListener listener) {
		Log.i(TAG, CLASS + "#setInputListener()");
    	// Static; the binder from serviceInput() forwards getResult calls to whichever listener
    	// was set last.
    	BloccoInputManager.listener = listener;
    }
    
    public void cancel(Activity activity) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, CLASS + "#cancel()");
		Log.i(TAG, "-----------------------------------");
		// Returns RESULT_CANCELED with an empty intent, so the caller gets no COMMAND extra.
		activity.setResult(Activity.RESULT_CANCELED, new Intent());
		activity.finish();
    	
    }
 
}
