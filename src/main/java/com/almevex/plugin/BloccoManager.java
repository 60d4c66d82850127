/*
 * Builds and parses the XML command strings passed between plugin activities, announces a plugin
 * install by broadcast, and fills a Spinner with inputs fetched from a bound service. getInput
 * binds; the connection registers mCallback and asks for the list. The callback copies the lists
 * into static fields, unbinds, and posts setSpinner to the main thread. A selection stores pid,
 * processId, invokeType and pkgname in static fields and reports them to the listener from
 * setServiceListener. setCommand and the setOutputCommand overloads fill one command map, which
 * saveEvent, saveOutputEvent and createInputCommand serialize.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welvaza.tpon.ITPONService;
import com.welvaza.tpon.ITPONServiceCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The command map and context belong to each instance. The input lists, selection values, spinner,
 * adapter and pipe type are static, so all instances share them and the latest getInput or
 * callback overwrites what an earlier one set.
 */
public final class BloccoManager {

    /**
     * A compile-time constant that guards most logging; several Log calls sit outside the guards
     * and run either way.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "BLOCCO_MANAGER";

    public String inputCommand = "";
    public String activityName = "", serviceName = "", packageName = "", receiverName = "";
    /**
     * Holds the last string built by saveEvent or saveOutputEvent; until one of them runs it is
     * only the opening pipe tag.
     */
    public String eventCommand = "<pipe>";
    public String methodCommand = "";

    private final static String CLASS = "BloccoManager";

    // mType(pipe type)
    public static final int INPUT = 2;
    /**
     * Values for the type passed to getInput; this class only forwards the value to the service's
     * getInput.
     */
    public static final int PLUGIN = 1;
    public static final int PLUGIN_SETTING = 3;

    // invoketype(invocation)
    public static final int INVOKE_INTENT = 0;
    /**
     * Values for invokeIntentFromReceiver's invokeType. Any other value leaves msg.what at 0,
     * which MyHandler treats as starting an activity.
     */
    public static final int INVOKE_BROADCAST = 1;
    /**
     * Compared as decimal strings with the invoke entry the service sent, so the plugin entry must
     * carry "2" to open the settings screen.
     */
    public static final int INVOKE_TYPE_BYMYSELF = 0;
    public static final int INVOKE_TYPE_NORMAL = 1;
    public static final int INVOKE_TYPE_PLUGIN = 2;

    /**
     * Static, so it holds the value from the latest getInput on any instance and is read when that
     * connection comes up.
     */
    private static int mType;

    /**
     * Maps command name to value. A repeated name replaces the earlier value, and HashMap
     * iteration order decides the order of the serialized elements.
     */
    private HashMap<String, String> mHashCommand;
    private Context mContext;
    /**
     * Layout id of the Spinner to fill; it is also passed to the service as the id under which
     * mCallback is registered.
     */
    private int mSpinnerId;
    Activity mActivity;

    private static Spinner inputSpinner;
    private static ArrayAdapter<String> adapter;
    /**
     * Text of the last selected spinner entry, such as "Camera>shoot", or the fixed first entry.
     */
    CharSequence startPoint;

    /**
     * Null until the connection is up, and null again after a disconnect.
     */
    private ITPONService mService = null;

    /**
     * Parallel lists filled by getInputCallback. Index i of each list describes the spinner entry
     * at position i+1, because position 0 is the fixed first entry.
     */
    static List<String> mPid;
    static List<String> mProcessId;
    static List<String> mInvoke;
    static List<String> mSetting;
    private static List<String> mMethod;
    static List<String> mName;

    /**
     * Values of the current selection. Position 0 sets pid and processId to "-1" and invokeType to
     * "0" but leaves pkgname as the previous selection left it.
     */
    static String pid = "", processId = "", invokeType = "", pkgname = "";

    /**
     * Every handled invoke type calls this listener, so it has to be set through
     * setServiceListener before the spinner reports a selection.
     */
    BloccoServiceListener listener;

    public void setServiceListener(BloccoServiceListener l) {
        listener = l;
    }

    /**
     * When connected, it registers mCallback under the spinner id and then requests the input
     * list, and the reply arrives in getInputCallback. A failure here is only logged, and the
     * spinner then stays unfilled.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#mConnection#onServiceConnected");
            Log.i(TAG, "-----------------------------------");

            // asInterface gives a direct reference for a local binder and a proxy for a remote
            // one, so the calls below work either way.
            mService = ITPONService.Stub.asInterface(service);
            try {
                /** Register Callback */
                mService.registerCallback(mCallback, mSpinnerId);
                /** Pipeの流れ (pluginType 3: process plugins are left out of this input list) */
                mService.getInput(mType, BloccoBaseManager.PLUGIN_TYPE_PROCESS, mSpinnerId);
            } catch (Exception e) {
                Log.i(TAG, "Error1" + e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Service情報を受け取る
     */
    private ITPONServiceCallback mCallback = new ITPONServiceCallback.Stub() {
        // Receives the input list from the service. Each list used here is read at the same
        // index up to pid.size(), so all must be at least that long; extra elements in the others
        // are ignored.
        public void getInputCallback(List<String> appType, List<String> pid, List<String> name, List<String> type,
                                     List<String> method, List<String> processId,
                                     List<String> invoke, List<String> setting, List<String> activity) throws RemoteException {

            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#mCallback#getInputCallback");
            Log.i(TAG, "-----------------------------------");

            // The lists are created fresh on each reply, so a second reply replaces the entries
            // instead of appending. An empty pid list leaves the spinner with only its fixed first
            // entry.
            mPid = new ArrayList<String>();
            mProcessId = new ArrayList<String>();
            mName = new ArrayList<String>();
            mMethod = new ArrayList<String>();
            mInvoke = new ArrayList<String>();
            mSetting = new ArrayList<String>();
            Log.i(TAG, " ");
            Log.i(TAG, "pid.size():" + pid.size());
            Log.i(TAG, "name.size():" + name.size());
            Log.i(TAG, "method.size():" + method.size());
            Log.i(TAG, "processId.size():" + processId.size());
            Log.i(TAG, "setting.size():" + setting.size());
            Log.i(TAG, " ");
            // Example: pid ["7","9"] and name ["A","B"] give spinner positions 1 and 2, read back
            // through indices 0 and 1.
            for (int i = 0; i < pid.size(); i++) {
                Log.i(TAG, " ");
                Log.i(TAG, "i=" + i);
                Log.i(TAG, "pid=" + pid.get(i));
                Log.i(TAG, "name=" + name.get(i));
                Log.i(TAG, "method=" + method.get(i));
                Log.i(TAG, "processId=" + processId.get(i));
                Log.i(TAG, "setting=" + setting.get(i));
                Log.i(TAG, " ");

                // Adding at index i to a list of size i is the same as appending, so the copy
                // keeps the service's order.
                mPid.add(i, pid.get(i));
                mProcessId.add(i, processId.get(i));
                mName.add(i, name.get(i));
                mMethod.add(i, method.get(i));
                mInvoke.add(i, invoke.get(i));
                mSetting.add(i, setting.get(i));
            }

            /** Unregister Callback */
            try {
                // The list is fetched once per getInput, so the callback unregisters after the
                // first reply. A failure is only logged, and unbinding still follows.
                mService.unregisterCallback(mCallback);
            } catch (Exception e) {
                Log.i(TAG, "Error2" + e);
            }
            /** ServiceConnectionを破棄 */
            mActivity.unbindService(mConnection);

            // Must stay after the copy loop, because setSpinner reads mName and mMethod. It runs on
            // the main thread (across processes this callback arrives on a binder thread).
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    setSpinner();
                }
            });

        }
    };

    /**------------------------------------------------------------------------------------------
     *
     * TPON Library
     *
     -----------------------------------------------------------------------------------------*/

    public BloccoManager() {
        // mContext stays null here until getInput sets it; installPlugin and installOutputPlugin
        // call through it.
        mHashCommand = new HashMap<String, String>();
    }

    /**
     * スタートイベント
     *
     * @param intent   Intent
     * @param ctx Context
     */
    public BloccoManager(Intent intent, Context ctx) {
        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager");
            Log.i(TAG, " ");
            Log.i(TAG, "-----------------------------------");
        }

        // getPackage returns null when the launching intent names no package, and the install
        // methods then look up and send that null name.
        mHashCommand = new HashMap<String, String>();

        /** MAIN */
        String pkgName = intent.getPackage();
        setPackage(pkgName);

        mContext = ctx;
    }



    /**
     * Set Command
     *
     * @param cmd     Command
     * @param value Value
     */
    public void setCommand(String cmd, String value) {

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#setCommand()");
            Log.i(TAG, "### E202 ###");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "cmd:" + cmd);
            Log.i(TAG, "value:" + value);
            Log.i(TAG, " ");
            Log.i(TAG, "-----------------------------------");
        }

        // The value is stored raw. saveEvent escapes it when writing, while saveOutputEvent and
        // createInputCommand insert it as stored.
        mHashCommand.put(cmd, value);
    }

    /**
     * Builds "<pipe><key>value</key>...</pipe>" from every stored command and sets it as the
     * COMMAND extra of act's OK result. Values are escaped (&, <, >) and pasrseCommand reads them
     * back as given; keys go in as they are, and HashMap order decides element order. Example:
     * setCommand("a", "1") gives "<pipe><a>1</a></pipe>"; with no commands, "<pipe></pipe>".
     */
    public void saveEvent(Activity act) {
        // Reset on each call so repeated saves don't pile up.
        eventCommand = "<pipe>";
        Set ts = mHashCommand.keySet();// KeyのSetを取得
        Iterator ite = ts.iterator();// Setからイテレータを取得

        while (ite.hasNext()) {// kを一つずつ取り出す・・・
            Object key = ite.next();
            Object value = mHashCommand.get(key);// valueを取得
            eventCommand = eventCommand + "<" + key + ">"
                    + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + key + ">";
        }
        eventCommand = eventCommand + "</pipe>";

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#saveEvent()");
            Log.i(TAG, "### E203 ###");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "xml:" + eventCommand);
            Log.i(TAG, " ");
            Log.i(TAG, "-----------------------------------");
        }

        Intent oIntent = new Intent();
        oIntent.putExtra("COMMAND", eventCommand);
        // This only sets the result; the activity must still finish for its caller to receive it.
        act.setResult(Activity.RESULT_OK, oIntent);
    }

    /**
     * Ready Intent
     *
     * @param className Activity Name
     */
    public void setActivity(String className) {
        // Sent as the ACTNAME extra by both install methods.
        activityName = className;
    }

    /**
     * Ready Service
     *
     * @param className Service Name
     */
    public void setService(String className) {
        // Sent as the SERNAME extra by installPlugin.
        serviceName = className;
    }

    /**
     * Ready Receier
     *
     * @param className Receiver Name
     */
    public void setReceiver(String className) {
        // Sent as the RECNAME extra by installOutputPlugin.
        this.receiverName = className;
    }

    /**
     * Set Package
     *
     * @param pkgName Package Name
     */
    private void setPackage(String pkgName) {
        packageName = pkgName;
    }

    /**
     * Install Plugin
     */
    public void installPlugin() {

        // ApplicationInfoから名前を取得
        String appName = "";
        // If the package is not installed, the lookup throws, the error is logged, and APPNAME
        // goes out empty while the broadcast is still sent.
        try {
            final PackageManager pm = mContext.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            appName = (String) appInfo.loadLabel(pm);
        } catch (Exception e) {
            Log.i(TAG, "ERROR" + e);
        }

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#installPlugin()");
            Log.i(TAG, "### ProcessID: E102");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "pkgName:" + packageName);
            Log.i(TAG, "appName:" + appName);
            Log.i(TAG, "activityName:" + activityName);
            Log.i(TAG, "seviceName:" + serviceName);
            Log.i(TAG, "-----------------------------------");
        }

        // Limited to the com.welvaza.tpon package, so only that app receives the announcement.
        Intent sIntent = new Intent("jp.tpon.INSTALL");
        sIntent.setPackage("com.welvaza.tpon");
        sIntent.putExtra("PKGNAME",
                packageName); // パッケージ名
        sIntent.putExtra("APPNAME", appName); // アプリ名
        sIntent.putExtra("ACTNAME", activityName); // Activity名
        sIntent.putExtra("SERNAME",
                serviceName); // Service名
        mContext.sendBroadcast(sIntent);

    }


    /**
     * Concatenates every stored value, with no keys and no escaping, inside an output element and
     * sets it as the COMMAND extra of act's OK result. Example: setOutputCommand("x","v") gives
     * "<output><input type='2' name='x'><value>v</value></input></output>", and an empty map gives
     * "<output></output>".
     */
    public void saveOutputEvent(Activity act) {

        eventCommand = "<output>";
        Set ts = mHashCommand.keySet();
        Iterator ite = ts.iterator();
        while (ite.hasNext()) {
            Object key = ite.next();
            Object value = mHashCommand.get(key);
            // Keys are dropped here, so each value has to carry its own markup, as the
            // setOutputCommand overloads build it.
            eventCommand = eventCommand + value;
        }
        eventCommand = eventCommand + "</output>";

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#saveEvent()");
            Log.i(TAG, "### E203 ###");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "xml:" + eventCommand);
            Log.i(TAG, " ");
            Log.i(TAG, "-----------------------------------");
        }

        Intent oIntent = new Intent();
        oIntent.putExtra("COMMAND", eventCommand);
        act.setResult(Activity.RESULT_OK, oIntent);
    }

    /**
     * Install Plugin
     */
    public void installOutputPlugin() {
        // ApplicationInfoから名前を取得
        String appName = "";
        // Same label lookup as installPlugin. A failure leaves APPNAME empty and the broadcast
        // still follows.
        try {
            final PackageManager pm = mContext.getPackageManager();
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            appName = (String) appInfo.loadLabel(pm);
        } catch (Exception e) {
            Log.i(TAG, "ERROR" + e);
        }

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#installPlugin()");
            Log.i(TAG, "### O102 ###");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "pkgName:" + packageName);
            Log.i(TAG, "appName:" + appName);
            Log.i(TAG, "activityName:" + activityName);
            Log.i(TAG, "receiverName:" + receiverName);
            Log.i(TAG, "action:jp.tpon.OUTPUT_INSTALL");
            Log.i(TAG, "-----------------------------------");
        }
        Intent sIntent = new Intent(
                "jp.tpon.OUTPUT_INSTALL");
        // Targets the same package as installPlugin, with a different action and the receiver name
        // in place of the service name.
        sIntent.setPackage("com.welvaza.tpon");
        sIntent.putExtra("PKGNAME", packageName); // パッケージ名
        sIntent.putExtra("APPNAME", appName); // アプリ名
        sIntent.putExtra("ACTNAME", activityName); // Activity名
        sIntent.putExtra("RECNAME", receiverName); // Receiver名
        mContext.sendBroadcast(sIntent);

    }

    /**
     * Stores under name an input element of type 1 holding the pid and process id, with its
     * attributes in double quotes. Example: ("a",3,5) gives <input type="1"
     * name="a"><pid>3</pid><processId>5</processId></input>. The name is inserted unescaped, and a
     * later overload called with the same name replaces this entry.
     */
    public void setOutputCommand(String name,
                                 int pid, int processId) {
        String output = "<input type=\"1\" name=\"" + name + "\"><pid>" + pid + "</pid><processId>"
                + processId + "</processId></input>";

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#setOutputCommand(String name, int pid, int processId)");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "outputCommand:" + output);
            Log.i(TAG, "-----------------------------------");
        }

        mHashCommand.put(name, output);
    }

    /**
     * Type 2 holds a literal value instead of ids, with single-quoted attributes. Example:
     * ("b","hi") gives <input type='2' name='b'><value>hi</value></input>. The value goes in
     * unescaped.
     */
    public void setOutputCommand(String name,
                                 String value) {
        String output = "<input type='2' name='" + name + "'><value>" + value + "</value></input>";

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#setOutputCommand(String name,  String value)");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "outputCommand:" + output);
            Log.i(TAG, "-----------------------------------");
        }

        mHashCommand.put(name, output);
    }

    /**
     * Type 3 is type 1 plus a command element holding method. Example: ("c",3,5,"run") ends in
     * <command>run</command></input>.
     */
    public void setOutputCommand(String name,
                                 int pid, int processId, String method) {
        String output = "<input type='3' name='" + name + "'><pid>" + pid + "</pid><processId>"
                + processId + "</processId><command>" + method + "</command></input>";
        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#setOutputCommand(String name,  int pid, int processId, String command)");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "outputCommand:" + output);
            Log.i(TAG, "-----------------------------------");
        }

        mHashCommand.put(name, output);
    }

    /**
     * TPONServiceにバインドしてインプット一覧を取得する
     */
    public void getInput(Activity act, Context ctx, int spinnerId, int type) {

        // Called with the activity that owns the spinner. The fields set here are read later by
        // the connection, the callback and setSpinner.
        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#getPipe()");
            Log.i(TAG, "-----------------------------------");
        }

        mActivity = act;
        mContext = ctx;
        mType = type;

        // The service is bound explicitly by package and class name, and the action is set on the
        // same intent as well.
        final String tponServiceClassName = "com.welvaza.tpon.TPONService";
        Intent sIntent = new Intent("jp.tpon.PIPE");
        // The package is the class name without its last segment: "com.welvaza.tpon.TPONService"
        // gives "com.welvaza.tpon".
        int idx = tponServiceClassName.lastIndexOf('.');
        String pkg = tponServiceClassName.substring(0, idx);
        sIntent.setClassName(pkg, tponServiceClassName);
        // BIND_AUTO_CREATE starts the service if it is not running. The matching unbind happens in
        // getInputCallback once the list arrives.
        act.bindService(sIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Set after bindService returns. The connection callback is delivered on the main thread,
        // so when getInput runs there, onServiceConnected still sees this value.
        mSpinnerId = spinnerId;
    }

    /**
     * Spinner設定
     */
    public void setSpinner() {

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "#setSpinner");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "mName.size():" + mName.size());
        }

        // Looks up the spinner in the activity given to getInput. mName, mMethod and the other
        // lists must already be filled by getInputCallback.
        inputSpinner = (Spinner) mActivity.findViewById(mSpinnerId);

        // A new adapter is built on each call, so entries never accumulate across calls.
        adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This fixed entry sits at position 0 and has no list index behind it, which is why the
        // handlers subtract 1 from every other position.
        adapter.add("任意入力");

        for (int i = 0; i < mName.size(); i++) {

            if (DEBUG) {
                Log.i(TAG, "mName.get(" + i + "):" + mName.get(i));
                Log.i(TAG, "mMethod.get(" + i + "):" + mMethod.get(i));
            }

            // The entry text is the name and the method joined by '>', for example "Camera>shoot".
            adapter.add(mName.get(i) + ">" + mMethod.get(i));

            if (DEBUG) {
                Log.i(TAG, " ");
                Log.i(TAG, " ");
            }
        }

        // Once the adapter is set, the spinner usually reports position 0 as selected after
        // layout. That runs this handler with the free-entry values, and onPipe is called with pid
        // "-1".
        inputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /*
             * OnItemSelectedListener が実装するメソッド
             */
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The cast holds because the adapter contains only Strings.
                startPoint = (CharSequence) parent.getSelectedItem();

                if (DEBUG) {
                    Log.i(TAG, "***********************************");
                    Log.i(TAG, CLASS + "#setSpinner#onItemSelected");
                    Log.i(TAG, "-----------------------------------");
                }

                // Position 0 gives invokeType "0", which matches INVOKE_TYPE_BYMYSELF below, so
                // onPipe still runs for the fixed entry.
                if (position == 0) {
                    pid = "-1";
                    processId = "-1";
                    invokeType = "0";
                } else {
                    if (DEBUG) {
                        Log.i(TAG, "mName.size():" + mName.size());
                        Log.i(TAG, "position=" + position);
                        Log.i(TAG, "mPid=" + mPid.get(position - 1));
                        Log.i(TAG, "mProcessId=" + mProcessId.get(position - 1));
                        Log.i(TAG, "mInvoke=" + mInvoke.get(position - 1));
                        Log.i(TAG, "mSetting=" + mSetting.get(position - 1));
                    }

                    // Position p reads index p-1 of each parallel list; for example, position 2
                    // reads index 1.
                    pid = mPid.get(position - 1);
                    processId = mProcessId.get(position - 1);
                    invokeType = mInvoke.get(position - 1);
                    pkgname = mSetting.get(position - 1);

                }

                // invokeType is compared as a decimal string. Any value other than "0", "1" or "2"
                // matches no branch, and nothing is reported.
                if (invokeType.equals(INVOKE_TYPE_BYMYSELF + "")) {

                    if (DEBUG) {
                        Log.i(TAG, "bymyself");
                    }

                    listener.onPipe(pid, processId, invokeType, pkgname);

                } else if (invokeType.equals(INVOKE_TYPE_NORMAL + "")) {

                    if (DEBUG) {
                        Log.i(TAG, "normal");
                    }

                    listener.onPipe(pid, processId, invokeType, pkgname);

                } else if (invokeType.equals(INVOKE_TYPE_PLUGIN + "")) {

                    if (DEBUG) {
                        Log.i(TAG, "plugin");
                    }

                    // The listener is told first, then the plugin's settings screen is opened by
                    // action inside pkgname. Its result returns to mActivity with request code 1.
                    listener.onPipe(pid, processId, invokeType, pkgname);

                    // Setting Activity
                    Intent intent = new Intent("jp.tpon.SETTING");
                    intent.setPackage(pkgname);
                    mActivity.startActivityForResult(intent, 1);

                }
            }

            public void onNothingSelected(AdapterView parent) {
            }
        });
        inputSpinner.setAdapter(adapter);
    }

    /**
     * Analysis Define of Input
     *
     * @param xml XML
     */
    public static ArrayList<Hashtable<String, String>> pasrseCommand(String xml) throws XmlPullParserException {

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#pasrseCommand()");
            Log.i(TAG, "### ProcessID: E107--3 ###");
            Log.i(TAG, "-----------------------------------");
        }

        // Returns one table per pipe element, mapping each child element's name to its text.
        // Example: "<pipe><a>1</a><b>x</b></pipe>" gives [{a=1, b=x}], and saveEvent output reads
        // back with the original values.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // setInput sits outside the try, so only this step can throw the declared
        // XmlPullParserException.
        xmlPullParser.setInput(new StringReader(xml));

        ArrayList<Hashtable<String, String>> hashInputDefineArray = new ArrayList<Hashtable<String, String>>();
        // Null until the first pipe start tag, so the input has to start with a pipe element.
        Hashtable<String, String> hasharray = null;
        int eventType;
        // tmpValue holds the most recent text and is cleared at each start tag, so an element with
        // no text of its own (such as <a/>) gets an empty value.
        String tmpValue = "";
        try {
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "Start document");
                    }

                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "End document");
                    }

                } else if (eventType == XmlPullParser.START_TAG) {
                    tmpValue = "";
                    if ("pipe".equals(xmlPullParser.getName())) {
                        hasharray = new Hashtable<String, String>();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("pipe".equals(xmlPullParser.getName())) {
                        hashInputDefineArray.add(hasharray);
                        // A fresh table follows each closing pipe tag, so several pipe elements
                        // give several list entries.
                        hasharray = new Hashtable<String, String>();
                    } else {
                        // Nested elements are flattened into one table by name, and a repeated
                        // name keeps the last value. Because the end tag does not clear tmpValue,
                        // "<pipe><a><b>1</b></a></pipe>" gives {b=1, a=1}.
                        hasharray.put(xmlPullParser.getName(), tmpValue);
                    }
                    if (DEBUG) {
                        Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if (DEBUG) {
                        Log.i(TAG, "Text " + xmlPullParser.getText());
                    }
                    // getText returns the text with entities decoded, which undoes the &, < and >
                    // escaping that saveEvent applies.
                    tmpValue = xmlPullParser.getText();
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        }
        return hashInputDefineArray;
    }

    /**
     * Analysis Define of Output
     *
     * @param xml XML
     */
    public static ArrayList<Hashtable<String, String>> pasrseOutputCommand(String xml) throws XmlPullParserException {

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#pasrseCommand()");
            Log.i(TAG, "### ProcessID: E107--3 ###");
            Log.i(TAG, "-----------------------------------");
        }

        // Walks the input the same way as pasrseCommand but groups by output elements and decodes
        // once more. Example: "<output><v>&amp;lt;b&amp;gt;</v></output>" gives [{v=<b>}]: the
        // parser yields "&lt;b&gt;" and the replacements below turn it into "<b>".
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));

        ArrayList<Hashtable<String, String>> hashInputDefineArray = new ArrayList<Hashtable<String, String>>();
        // Null until the first output start tag, so the input has to start with an output element.
        Hashtable<String, String> hasharray = null;
        int eventType;
        String tmpValue = "";
        try {
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "Start document");
                    }

                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "End document");
                    }

                } else if (eventType == XmlPullParser.START_TAG) {
                    tmpValue = "";
                    if ("output".equals(xmlPullParser.getName())) {
                        hasharray = new Hashtable<String, String>();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("output".equals(xmlPullParser.getName())) {
                        hashInputDefineArray.add(hasharray);
                        hasharray = new Hashtable<String, String>();
                    } else {
                        // The parser has already decoded entities once. This turns any &lt; and
                        // &gt; that remain (doubly escaped text) into angle brackets. Neither
                        // pattern holds a regex metacharacter, so replaceAll matches them
                        // literally.
                        tmpValue = (tmpValue.replaceAll("&lt;", "<")).replaceAll("&gt;", ">");
                        hasharray.put(xmlPullParser.getName(), tmpValue);
                    }
                    if (DEBUG) {
                        Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if (DEBUG) {
                        Log.i(TAG, "Text " + xmlPullParser.getText());
                    }
                    tmpValue = xmlPullParser.getText();
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        }
        return hashInputDefineArray;
    }

    /**
     * Analysis Define of Output
     *
     * @param xml XML
     */
    public static ArrayList<Hashtable<String, String>> pasrseOutputFormat(String xml) throws XmlPullParserException {

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, "TPONEventManager#pasrseOutputFormat()");
            Log.i(TAG, "-----------------------------------");
        }

        // Walks the input the same way, grouped by location elements and without the extra
        // unescaping. Example: "<location><lat>1</lat></location>" gives [{lat=1}].
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));

        ArrayList<Hashtable<String, String>> hashInputDefineArray = new ArrayList<Hashtable<String, String>>();
        Hashtable<String, String> hasharray = null;
        int eventType;
        String tmpValue = "";
        try {
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "Start document");
                    }

                } else if (eventType == XmlPullParser.END_DOCUMENT) {
                    if (DEBUG) {
                        Log.i(TAG, "End document");
                    }

                } else if (eventType == XmlPullParser.START_TAG) {
                    tmpValue = "";
                    if ("location".equals(xmlPullParser.getName())) {
                        hasharray = new Hashtable<String, String>();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("location".equals(xmlPullParser.getName())) {
                        hashInputDefineArray.add(hasharray);
                        hasharray = new Hashtable<String, String>();
                    } else {
                        hasharray.put(xmlPullParser.getName(), tmpValue);
                    }
                    if (DEBUG) {
                        Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if (DEBUG) {
                        Log.i(TAG, "Text " + xmlPullParser.getText());
                    }
                    tmpValue = xmlPullParser.getText();
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.i(TAG, "error: " + e);
            }
        }

        return hashInputDefineArray;
    }

    /**
     * Set Output Commands
     */
    public String createInputCommand() {
        // Builds the same key/value elements as saveEvent, without the pipe wrapper and with every
        // angle bracket written as &lt; or &gt;, so the result can sit as text inside another
        // element. Example: {a=1} gives "&lt;a&gt;1&lt;/a&gt;"; an empty map gives "".
        String command = "";
        Set ts = mHashCommand.keySet();
        Iterator ite = ts.iterator();
        while (ite.hasNext()) {
            Object key = ite.next();
            Object value = mHashCommand.get(key);
            // Values are inserted as stored. Markup inside a value, such as a setOutputCommand
            // entry, stays as raw angle brackets between the escaped tags.
            command = command + "&lt;" + key + "&gt;" + value + "&lt;/" + key + "&gt;";
        }

        if (DEBUG) {
            Log.i(TAG, "***********************************");
            Log.i(TAG, CLASS + "createInputCommand()");
            Log.i(TAG, "-----------------------------------");
            Log.i(TAG, "inputCommand:" + command);
            Log.i(TAG, " ");
            Log.i(TAG, "-----------------------------------");
        }

        return command;
    }

    /**
     * Intentを少し遅らせて起動またはブロードキャストする
     */
    public void invokeIntentFromReceiver(final Context context,
                                         final Intent intent,
                                         final int invokeType) {

        // The Handler binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. Otherwise the constructor throws.
        MyHandler handler = new MyHandler(context, intent);

        // obtainMessage sets this handler as the target and starts what at 0, the start-activity
        // code. An unknown invokeType therefore still starts the activity.
        Message msg = handler.obtainMessage();

        switch (invokeType) {

            case BloccoManager.INVOKE_INTENT:
                msg.what = MyHandler.HANDLER_EVENT_START_ACTIVITY;
                break;

            case BloccoManager.INVOKE_BROADCAST:
                msg.what = MyHandler.HANDLER_EVENT_SEND_BROADCAST;
                break;
            default:
                break;
        }
        try {
            // Runs the message 10 ms later on the handler's thread. The catch only logs a failure
            // to queue it.
            handler.sendMessageDelayed(msg, 10);

        } catch (Exception e) {
            Log.e(TAG, "installPlugin:", e);
        }

    }

    /**
     * MyHandler class
     */
    private class MyHandler extends Handler {

        /**
         * Held until the delayed message runs. Each invokeIntentFromReceiver call creates its own
         * handler, so calls don't share these fields.
         */
        private Context context;
        private Intent intent;

        /**
         * These codes equal INVOKE_INTENT and INVOKE_BROADCAST (0 and 1), and the switch above
         * maps one set onto the other.
         */
        private static final int HANDLER_EVENT_START_ACTIVITY = 0;
        private static final int HANDLER_EVENT_SEND_BROADCAST = 1;

        /**
         * constructor
         *
         * @param context Context
         * @param intent  Intent
         */
        public MyHandler(final Context context,
                         final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) {
                Log.i(TAG, "***********************************");
                Log.i(TAG, "MyHandler#handleMessage");
                Log.i(TAG, "-----------------------------------");
            }
            switch (msg.what) {
                case HANDLER_EVENT_START_ACTIVITY:
                    // A null context or intent skips the message without a trace. Start failures,
                    // such as no matching activity, are logged instead of thrown.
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
                            // A failed broadcast is only logged, so the caller gets no signal.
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
