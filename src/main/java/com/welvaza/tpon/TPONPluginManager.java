/*
 * Reads and writes plugin, pipe, setting and OAuth records through Android content providers, and
 * turns cursor rows into plain data objects. Callers share one instance from getInstance, and the
 * Context it holds supplies the ContentResolver for every query and update. Each query names one
 * of the projection arrays below, and the row mappers read columns by position, so each array's
 * order must match the indexes its mapper reads. Pipe rows are filled by updateEventPipe,
 * updateOutputPipe and updateTitlePipe, and switched by pipeOn and pipeOff through event_result,
 * which getActivePipes and getPipesByPkgName then filter on. getInputs and getProcess turn a bit
 * mask into an OR of format matches.
 */
package com.welvaza.tpon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.almevex.plugin.process.BloccoProcessData;
import com.almevex.setting.Blocco;
import com.almevex.setting.BloccoData;
import com.welvaza.tpon.oauth.OAuthData;
import com.welvaza.tpon.oauth.OAuths;
import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONInputData;
import com.welvaza.tpon.plugin.TPONOutputData;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.util.ArrayList;

/**
 * All access goes through getInstance, and every method makes a synchronous ContentResolver call
 * on the calling thread.
 */
public class TPONPluginManager {
	
	/**
	 * Holds the single shared manager and stays null until the first getInstance call.
	 */
	private static TPONPluginManager instance = null;
	/**
	 * Context from the call that created the instance; its ContentResolver runs every query and
	 * update below.
	 */
	private Context context;
	
	/**
	 * Gates the verbose logging blocks; some Log calls sit outside these blocks and run whatever
	 * its value.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "TPON_PLUGIN_MANAGER";
	
	/**
	 * Column order for event queries; getEvent reads index 0 as pid through index 8 as appType, so
	 * a reorder here needs the same change there.
	 */
	private static final String[] EVENT_PROJECTION =
        {
		  "pid",
		  "name",
		  "package",
		  "activity",
		  "service",
		  "intro",
		  "url",
		  "format_type",
		  "appType"
        };
	/**
	 * Column order for input queries; getInputs reads indexes 0 to 10 and getInputByPid picks 2, 6
	 * and 8, so both depend on this order.
	 */
	private static final String[] INPUT_PROJECTION =
        {
		  "pid",
		  "name",
		  "pkgname",
		  "pname",
		  "process",
		  "activity",
		  "service",
		  "command",
		  "informat",
		  "outformat",
		  "invoke"
        };	
	/**
	 * Column order for process queries; getProcess reads indexes 0 to 7 and getProcessByPid picks
	 * 2 and 4.
	 */
	private static final String[] PROCESS_PROJECTION =
        {
		  "pid",
		  "name",
		  "package",
		  "activity",
		  "service",
		  "intro",
		  "outputFormat",
		  "type"        };
	
	/**
	 * Column order for output queries; getOutputs and getOutputByPkgname both read indexes 0 to 7
	 * by position.
	 */
	private static final String[] OUTPUT_PROJECTION =
        {
		  "pid",
		  "name",
		  "package",
		  "activity",
		  "receiver",
		  "intro",
		  "url",
		  "appType"
        };
	/**
	 * Five groups of four columns, one per event slot (id, package, command, type), then the
	 * output trio, title, pid, uid and event_result at index 26; getPipe depends on exactly this
	 * order.
	 */
	private static final String[] PIPE_PROJECTION =
        {
		  "event1",
		  "event1_pkg",
		  "event1_cmd",
		  "event1_type",
		  "event2",
		  "event2_pkg",
		  "event2_cmd",
		  "event2_type",
		  "event3",
		  "event3_pkg",
		  "event3_cmd",
		  "event3_type",
		  "event4",
		  "event4_pkg",
		  "event4_cmd",
		  "event4_type",
		  "event5",
		  "event5_pkg",
		  "event5_cmd",
		  "event5_type",		  
          "output",
          "output_pkg",
          "output_cmd",
          "title",
          "pid",
          "uid",
          "event_result"
        };
	/**
	 * Column order for OAuth queries; getOAuth reads aid, name and pin at indexes 0, 1 and 2.
	 */
	private static final String[] OAUTH_PROJECTION = {
    		"aid",
    		"name",
    		"pin"
    		};
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private TPONPluginManager(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Creates the manager on the first call; later calls return the same object and ignore their
	 * argument, so the Context from the first caller is used for all later queries.
	 */
	public static TPONPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new TPONPluginManager(context);
        }
        return instance;
    }
	
	/**
	 * Copies the cursor's current row into a new event by position in EVENT_PROJECTION. The caller
	 * must have the cursor on a row, and this method does not move it. getEvents,
	 * getEventByPkgname, getEventById and getActiveEvents all map rows through it.
	 */
	private TPONEventData getEvent(Cursor cursor) {
		TPONEventData event = new TPONEventData();
		event.pid = cursor.getInt(0);
		event.name = cursor.getString(1);
		event.packageName = cursor.getString(2);
		event.activityName = cursor.getString(3);
		event.serviceName = cursor.getString(4);
		event.introText = cursor.getString(5);
		event.url = cursor.getString(6);
		event.formatType = cursor.getInt(7);
		event.appType = cursor.getInt(8);	
		if (DEBUG) {
		Log.i(TAG, "***********************************");
		Log.i(TAG, "TPONPluginManager#getEvent()");
		Log.i(TAG, "-----------------------------------");
		Log.i(TAG, "PID: " + event.pid);
		Log.i(TAG, "Name: " + event.name);
		Log.i(TAG, "PackageName: " + event.packageName);
		Log.i(TAG, "ActivityName: " + event.activityName);
		Log.i(TAG, "ServiceName: " + event.serviceName);
		Log.i(TAG, "IntroText: " + event.introText);
		Log.i(TAG, "Urls: " + event.url);
		Log.i(TAG, "FormatType: " + event.formatType);
		Log.i(TAG, "AppType: " + event.appType);
		Log.i(TAG, "----------------------------------------");
		}
		return event;		
	}
	
	/**
	 * Returns every event row in the order the provider gives; an empty table gives an empty list,
	 * not null.
	 */
	public ArrayList<TPONEventData> getEvents() {
		
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		final Cursor cursor = context.getContentResolver().query(uri, EVENT_PROJECTION, null, null, null); 
        ArrayList<TPONEventData> pluginDatas = new ArrayList<TPONEventData>();
        
        // moveToFirst is false when there are no rows, so the do-while body runs only on a cursor
        // that holds at least one row.
        if (cursor.moveToFirst()) {
            do {
            	TPONEventData event = getEvent(cursor);
                pluginDatas.add(event);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPluginData is empty.");

        }
        // Closing here releases the cursor once every row has been copied into the list.
        cursor.close();
        
        return pluginDatas;        
	}
	
	
	/**
	 * Queries the setting table with a null projection, so index 0 is whatever column the provider
	 * returns first. With no rows the new BloccoData keeps its default values.
	 */
	public BloccoData getSetting() {		
		Uri uri = Blocco.Setting.CONTENT_URI;
		final Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        BloccoData             bData = new BloccoData();
        
        if (cursor.moveToFirst()) {
            do {
                // Each row overwrites log, so when there are several rows the last one wins.
                bData.log = cursor.getInt(0);
                
            } while (cursor.moveToNext());
            
        } else {
            Log.d(TAG, "BloccoData is empty.");
        }
        cursor.close();
       
        return bData;
        
	}
	
	/**
	 * Finds events whose package column equals pkgname, passed as a bound argument. Each matching
	 * row overwrites the previous one, so the last match is returned, and null when nothing
	 * matches.
	 */
	public TPONEventData getEventByPkgname(String pkgname) {
		
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		String where = "package=?";
		Log.i(TAG, "where:"+where);
		// pkgname is a String, so String.valueOf resolves to the Object overload and turns a null
		// into the text "null" instead of passing a null argument.
		final Cursor cursor = context.getContentResolver().query(uri, EVENT_PROJECTION, where, new String[] { String.valueOf(pkgname) }, null);
        TPONEventData event = null;
        if (cursor.moveToFirst()) {
            do {
            	event = getEvent(cursor);
               
            } while (cursor.moveToNext());
            
        } else {
            Log.d(TAG, "TPONPluginData is empty.");
        }
        
        return event;        
	}
	
	/**
	 * pid is an int, so the selection is built by concatenation; for example pid 7 gives "pid= 7".
	 * As with getEventByPkgname, the last matching row is returned, and null when none match.
	 */
	public TPONEventData getEventById(int pid) {
		
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		String where = "pid= " + pid;
		final Cursor cursor = context.getContentResolver().query(uri, EVENT_PROJECTION, where, null, null);
        TPONEventData event = null;
        if (cursor.moveToFirst()) {
            do {
            	event = getEvent(cursor);
               
            } while (cursor.moveToNext());
            
        } else {
            Log.d(TAG, "TPONPluginData is empty.");
        }
        
        return event;        
	}
	
	
	/**
	 * Runs the same unfiltered query as getEvents and maps every event row through getEvent into
	 * the returned list.
	 */
	public ArrayList<TPONEventData> getActiveEvents() {
		
		Uri uri = TPONPlugins.TPONEvent.CONTENT_URI;
		final Cursor cursor = context.getContentResolver().query(uri, EVENT_PROJECTION, null, null, null); 
        ArrayList<TPONEventData> pluginDatas = new ArrayList<TPONEventData>();
        
        if (cursor.moveToFirst()) {
            do {
            	TPONEventData event = getEvent(cursor);
                pluginDatas.add(event);

            } while (cursor.moveToNext());
            
        } else {
            Log.d(TAG, "TPONPluginData is empty.");
        }
        
        return pluginDatas;        
	}
	
    /**
     * Builds an OR selection on outformat from the bits of type and returns the matching input
     * rows. Clauses follow the order of the checks below, not the order of the bits: type 5 (bits
     * 1 and 4) gives "outformat=1 or outformat=4".
     */
    public ArrayList<TPONInputData> getInputs(int type) {
    	
        	Uri uri = TPONPlugins.TPONInput.CONTENT_URI;
        	String where = "";
        	// False once any clause has been added, so " or " goes only between clauses and never
        	// before the first one.
        	Boolean first = true;
        	
        	if (DEBUG) {
        	Log.i(TAG, "***********************************");
        	Log.i(TAG, "TPONPluginManager#getInputs(int type)");
        	Log.i(TAG, "type=" + type);
        	Log.i(TAG, "-----------------------------------");
        	}
        	
        	// Match every output format whose bit is set in type
        	if ((type & 1) == 1) {
        		if (!first)
            	{
            		where += " or ";
            	}
            	where += "outformat=1";
            	first = false;            	
        	} 
        	if ((type & 2) == 2) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=2";
            	first = false;            	
        	} 
        	if ((type & 4) == 4) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=4";
            	first = false;            	
        	} 
        	if ((type & 8) == 8) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=8";
            	first = false;            	
        	} 
        	// From here the masks are written in hex and compared with their decimal value, e.g.
        	// 0x10 with 16, so each test is true only when that one bit is set in type.
        	if ((type & 0x10) == 16) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=16";
            	first = false;            	
        	} 
        	if ((type & 0x20) == 32) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=32";
            	first = false;            	
        	} 
        	if ((type & 0x40) == 64) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=64";
            	first = false;            	
        	} 
        	if ((type & 0x80) == 128) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=128";
            	first = false;            	
        	} 
        	if ((type & 0x80) == 128) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=128";
            	first = false;            	
        	} 
        	if ((type & 0x200) == 512) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=512";
            	first = false;            	
        	} 
        	if ((type & 0x400) == 1024) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=1024";
            	first = false;            	
        	} 
        	if ((type & 0x100) == 256) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=256";
            	first = false;            	
        	} 
        	if ((type & 0x2000) == 8192) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=8192";
            	first = false;            	
        	} 
        	if ((type & 0x8000) == 32768) {
        		if (!first) 
            	{
            		where += " or ";
            	}
            	where += "outformat=32768";
            	first = false;            	
        	}         	        
        	
        	// 0x40000 is 262144; this is the highest bit that adds a clause.
        	if ((type & 0x40000) == 262144)
        	{
        		if (!first) 
            	{
            		where += " or ";
            	}
        		where += "outformat=262144";
            	first = false;            	
        	}
        	
        	// When none of the checked bits is set, where stays empty and that empty string is
        	// passed to the provider as the selection.
        	if (DEBUG) {
        		Log.i(TAG, "uri:" +uri);
        		Log.i(TAG, "where:" +where);
        	}
        	
        	// The selection holds only fixed numbers written by this method, so no selection
        	// arguments are passed.
        	Cursor cursor = context.getContentResolver().query(uri, INPUT_PROJECTION, where, null, null);
            ArrayList<TPONInputData> pluginDatas = new ArrayList<TPONInputData>();

            if (cursor.moveToFirst()) {
                do 
                {
                    // Fields come by position from INPUT_PROJECTION, indexes 0 through 10, one new
                    // object per row.
                    TPONInputData bData = new TPONInputData();
                    bData.pid = cursor.getInt(0);
                    bData.name = cursor.getString(1);
                    bData.pkgname = cursor.getString(2);
                    bData.pname = cursor.getString(3);
                    bData.process = cursor.getString(4);
                    bData.activity = cursor.getString(5);
                    bData.service = cursor.getString(6);
                    bData.command = cursor.getString(7);
                    bData.informat = cursor.getInt(8);
                    bData.outformat = cursor.getInt(9);
                    bData.invoke = cursor.getInt(10);
                    pluginDatas.add(bData);
                    
                    if (DEBUG) {
                    	Log.i(TAG, " ");
                    	Log.i(TAG, "PID: " + bData.pid);
                    	Log.i(TAG, "Name: " + bData.name);
                    	Log.i(TAG, "PackageName: " + bData.pkgname);
                    	Log.i(TAG, "ProcessName: " + bData.pname);
                    	Log.i(TAG, "Activity: " + bData.activity);
                    	Log.i(TAG, "Process: " + bData.process);
                    	Log.i(TAG, "SERVICE: " + bData.service);
                    	Log.i(TAG, "COMMAND: " + bData.command);
                    	Log.i(TAG, "INFORMAT: " + bData.informat);
                    	Log.i(TAG, "OUTFORMAT: " + bData.outformat);
                    	Log.i(TAG, "INVOKE TYPE: " + bData.invoke);
                        Log.i(TAG, " ");
                    }
                } while (cursor.moveToNext());
            } else {
                Log.d(TAG, "TPONInputData is empty.");

            }
            // Empty list when no input row matches the selection.
            return pluginDatas;        
    }
    
    /**
     * Returns the package name, informat and service of the first input row with this pid, in that
     * order. Later matching rows are ignored, and if none match, all three entries stay null.
     */
    public String[] getInputByPid(String pid) {
        Uri uri = TPONPlugins.TPONInput.CONTENT_URI;
        String where = "pid=?";
        
        if (DEBUG) {
        	Log.i(TAG, "***********************************");
        	Log.i(TAG, "TPONPluginManager#getInputByPid()");
        	Log.i(TAG, "-----------------------------------");
        	Log.i(TAG, "URI:" + uri);
        	Log.i(TAG, "WHERE:" + where);
        }
        Cursor cursor = context.getContentResolver().query(uri, INPUT_PROJECTION, where, new String[] { String.valueOf(pid) }, null);
        String[] res = new String[3];
        if (cursor.moveToFirst()) {
        	if (DEBUG) {
        		Log.i(TAG, ""+cursor.getInt(0));
        		Log.i(TAG, cursor.getString(1));	
        		Log.i(TAG, cursor.getString(2));
        		Log.i(TAG, "-----------------------------------");
        	}
        	res[0] = cursor.getString(2); // PKG Name
        	res[1] = cursor.getString(8); // Info Format
        	res[2] = cursor.getString(6); // Service
              } 
        
        return res;
    }    
    
    /**
     * Returns the package name and service of the first process row with this pid. Later matches
     * are ignored, and both entries stay null when none match.
     */
    public String[] getProcessByPid(String pid) {
        Uri uri = TPONPlugins.TPONProcess.CONTENT_URI;
        String where = "pid=?";
        
        if (DEBUG) {
            Log.d(TAG, "***********************************");
            Log.d(TAG, "TPONPluginManager#getProcessByPid()");
            Log.d(TAG, "Get Process List");
            Log.d(TAG, "-----------------------------------");
            Log.d(TAG, "URI:" + uri);
            Log.d(TAG, "WHERE:" + where);
        }
        Cursor cursor = context.getContentResolver().query(uri, PROCESS_PROJECTION, where, new String[] { String.valueOf(pid) }, null);
        String[] res = new String[2];
        if (cursor.moveToFirst()) {
        	if (DEBUG) {
        		Log.d(TAG, ""+cursor.getInt(0));
        		Log.d(TAG, cursor.getString(1));	
        		Log.d(TAG, cursor.getString(2));
        		Log.d(TAG, cursor.getString(3));
        		Log.d(TAG, cursor.getString(4));		
        		Log.d(TAG, cursor.getString(5));
        		Log.d(TAG, cursor.getString(6));
        		Log.d(TAG, "-----------------------------------");
            }
        	res[0] = cursor.getString(2); // PKG Name
        	res[1] = cursor.getString(4); // Service
              } 
        
        return res;
    }
    
    
    /**
     * Builds the same kind of bit-mask OR selection as getInputs, but on the outputFormat column
     * of the process table, and maps each match into a BloccoProcessData. Clauses follow the order
     * of the checks: type 0x500 (1024 + 256) gives "outputFormat=1024 or outputFormat=256",
     * because 0x400 is tested before 0x100.
     */
    public ArrayList<BloccoProcessData> getProcess(int type) {
    	
    	Uri uri = TPONPlugins.TPONProcess.CONTENT_URI;    
    	String where = "";
    	// Same role as in getInputs: " or " is added only once an earlier clause exists.
    	Boolean first = true;
    	if (DEBUG) {
    		Log.i(TAG, "***********************************");
    		Log.i(TAG, "TPONPluginManager#getProcess(int outputFormatType)");
    		Log.i(TAG, "outputFormatType=" + type);
    		Log.i(TAG, "-----------------------------------");
    	}
    	
    	// Match every output format whose bit is set in type
    	if ((type & 1) == 1) {
    		if (!first)
        	{
        		where += " or ";
        	}
        	where += "outputFormat=1";
        	first = false;            	
    	} 
    	if ((type & 2) == 2) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=2";
        	first = false;            	
    	} 
    	if ((type & 4) == 4) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=4";
        	first = false;            	
    	} 
    	if ((type & 8) == 8) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=8";
        	first = false;            	
    	} 
    	if ((type & 0x10) == 16) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=16";
        	first = false;            	
    	} 
    	if ((type & 0x20) == 32) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=32";
        	first = false;            	
    	} 
    	if ((type & 0x40) == 64) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=64";
        	first = false;            	
    	} 
    	if ((type & 0x80) == 128) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=128";
        	first = false;            	
    	} 
    	if ((type & 0x200) == 512) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=512";
        	first = false;            	
    	}     	 
    	if ((type & 0x400) == 1024) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=1024";
        	first = false;            	
    	} 	
    	if ((type & 0x100) == 256) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=256";
        	first = false;            	
    	} 	
    	if ((type & 0x2000) == 8192) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=8192";
        	first = false;            	
    	} 	
    	if ((type & 0x8000) == 32768) {
    		if (!first) 
        	{
        		where += " or ";
        	}
        	where += "outputFormat=32768";
        	first = false;            	
    	}    	        
    	
    	if ((type & 0x40000) == 262144)
    	{
    		if (!first) 
        	{
        		where += " or ";
        	}
    		where += "outputFormat=262144";
        	first = false;            	
    	}
    	// An empty where, when no checked bit is set, is passed to the provider unchanged.
    	if (DEBUG) {
    		Log.i(TAG, "uri:" +uri);
    		Log.i(TAG, "where:" +where);
    	}
    	final Cursor cursor = context.getContentResolver().query(uri, PROCESS_PROJECTION, where, null, null);   
    	// Logged whatever the value of DEBUG.
    	Log.i(TAG, "Cursor="+cursor);
        ArrayList<BloccoProcessData> pluginDatas = new ArrayList<BloccoProcessData>();
        
        if (cursor.moveToFirst()) {
            do {
                // Fields come by position from PROCESS_PROJECTION, indexes 0 through 7.
                BloccoProcessData bData = new BloccoProcessData();
                bData.pid = cursor.getInt(0);
                bData.name = cursor.getString(1);
                bData.packageName = cursor.getString(2);
                bData.activityName = cursor.getString(3);
                bData.serviceName = cursor.getString(4);
                bData.introText = cursor.getString(5);
                bData.outputFormatType = cursor.getInt(6);
                bData.type = cursor.getInt(7);                   
               
                pluginDatas.add(bData);
                
                if (DEBUG) {
                	Log.i(TAG, " ");
                	Log.i(TAG, "PID: " + bData.pid);
                	Log.i(TAG, "Name: " + bData.name);
                	Log.i(TAG, "ActivityName: " + bData.activityName);
                	Log.i(TAG, "ServiceName: " + bData.serviceName);
                	Log.i(TAG, "Intro: " + bData.introText);
                	Log.i(TAG, "OutputFormatType: " + bData.outputFormatType);
                	Log.i(TAG, "type: " + bData.type);
                    Log.i(TAG, " ");
                }
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "BloccoProcessData is empty.");

        }
        // Empty list when no process row matches.
        return pluginDatas;        		
	}
	
	
	/**
	 * Returns all output rows in the order the provider gives, each mapped by position in
	 * OUTPUT_PROJECTION; the list is empty when the table has none.
	 */
	public ArrayList<TPONOutputData> getOutputs() {
		
		Uri uri = TPONPlugins.TPONOutput.CONTENT_URI;
		final Cursor cursor = context.getContentResolver().query(uri, OUTPUT_PROJECTION, null, null, null); 
        ArrayList<TPONOutputData> pluginDatas = new ArrayList<TPONOutputData>();
        
        if (cursor.moveToFirst()) {
            do {
               
                TPONOutputData outputData = new TPONOutputData();
                outputData.pid = cursor.getInt(0);
                outputData.name = cursor.getString(1);
                outputData.packageName = cursor.getString(2);
                outputData.activityName = cursor.getString(3);
                outputData.receiverName = cursor.getString(4);
                outputData.introText = cursor.getString(5);
                outputData.url = cursor.getString(6);
                outputData.appType = cursor.getInt(7);                   
               
                pluginDatas.add(outputData);
                
                if (DEBUG) {
                	Log.i(TAG, "***********************************");
                	Log.i(TAG, "TPONPluginManager#getOutputs()");
                	Log.i(TAG, "-----------------------------------");
                	Log.i(TAG, "PID: " + outputData.pid);
                	Log.i(TAG, "Name: " + outputData.name);
                	Log.i(TAG, "PackageName: " + outputData.packageName);
                	Log.i(TAG, "ActivityName: " + outputData.activityName);
                	Log.i(TAG, "ReceiverName: " + outputData.receiverName);
                	Log.i(TAG, "IntroText: " + outputData.introText);
                	Log.i(TAG, "Url: " + outputData.url);
                	Log.i(TAG, "AppType: " + outputData.appType);
                    Log.i(TAG, "----------------------------------------");
                }
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPluginData is empty.");
        }
        return pluginDatas;        		
	}
	
	
	/**
	 * Reads only the first output row whose package equals pkgname, unlike the event lookup, which
	 * keeps the last. Any later matches are ignored, and null is returned when none match.
	 */
	public TPONOutputData getOutputByPkgname(String pkgname) {
		
		Uri uri = TPONPlugins.TPONOutput.CONTENT_URI;
		String where = "package=?";
		final Cursor cursor = context.getContentResolver().query(uri, OUTPUT_PROJECTION, where, new String[] { String.valueOf(pkgname) }, null);
		
        TPONOutputData res = null;         
        if (cursor.moveToFirst()) {

        	res = new TPONOutputData();
            res.pid = cursor.getInt(0);
            res.name = cursor.getString(1);
            res.packageName = cursor.getString(2);
            res.activityName = cursor.getString(3);
            res.receiverName = cursor.getString(4);
            res.introText = cursor.getString(5);
            res.url = cursor.getString(6);
            res.appType = cursor.getInt(7);                   
           
            if (DEBUG) {
            	Log.i(TAG, "***********************************");
            	Log.i(TAG, "TPONPluginManager#getOutputs()");
            	Log.i(TAG, "-----------------------------------");
            	Log.i(TAG, "PID: " + res.pid);
            	Log.i(TAG, "Name: " + res.name);
            	Log.i(TAG, "PackageName: " + res.packageName);
            	Log.i(TAG, "ActivityName: " + res.activityName);
            	Log.i(TAG, "ReceiverName: " + res.receiverName);
            	Log.i(TAG, "IntroText: " + res.introText);
            	Log.i(TAG, "Url: " + res.url);
            	Log.i(TAG, "appType: " + res.appType);
                Log.i(TAG, "----------------------------------------");
            }
        } else {
            Log.d(TAG, "TPONPluginData is empty.");

        }
        return res;        		
	}
	
	/**
	 * Maps the cursor's current pipe row into TPONPipeData by position in PIPE_PROJECTION: event
	 * slots 1 to 5 take indexes 0 to 19 in groups of four, output takes 20 to 22, then title 23,
	 * pid 24, uid 25 (read as text) and event_result 26. The caller must have the cursor on a row.
	 */
	private TPONPipeData getPipe(Cursor cursor)
	{
		TPONPipeData data = new TPONPipeData();
		data.event1 = cursor.getInt(0);
		data.event1_pkg = cursor.getString(1);
		data.event1_cmd = cursor.getString(2);
		data.event1_type = cursor.getInt(3);
		data.event2 = cursor.getInt(4);
		data.event2_pkg = cursor.getString(5);
		data.event2_cmd = cursor.getString(6);
		data.event2_type = cursor.getInt(7);
		data.event3 = cursor.getInt(8);
		data.event3_pkg = cursor.getString(9);
		data.event3_cmd = cursor.getString(10);
		data.event3_type = cursor.getInt(11);
		data.event4 = cursor.getInt(12);
		data.event4_pkg = cursor.getString(13);
		data.event4_cmd = cursor.getString(14);
		data.event4_type = cursor.getInt(15);
		data.event5 = cursor.getInt(16);
		data.event5_pkg = cursor.getString(17);
		data.event5_cmd = cursor.getString(18);		
		data.event5_type = cursor.getInt(19);
		data.output = cursor.getInt(20);
		data.output_pkg = cursor.getString(21);
		data.output_cmd = cursor.getString(22);
		data.title = cursor.getString(23);
		data.pid = cursor.getInt(24); 
		data.uid = cursor.getString(25);
		data.event_result = cursor.getInt(26); 
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipes()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "TITLE: " + data.title);
			Log.i(TAG, "Event1: " + data.event1);
			Log.i(TAG, "Event1_PKG: " + data.event1_pkg);
			Log.i(TAG, "Event1_CMD: " + data.event1_cmd);
			Log.i(TAG, "Event1_TYPE: " + data.event1_type);
			Log.i(TAG, "Event2: " + data.event2);
			Log.i(TAG, "Event2_PKG: " + data.event2_pkg);
			Log.i(TAG, "Event2_CMD: " + data.event2_cmd);
			Log.i(TAG, "Event2_TYPE: " + data.event2_type);
			Log.i(TAG, "Event3: " + data.event3);
			Log.i(TAG, "Event3_PKG: " + data.event3_pkg);
			Log.i(TAG, "Event3_CMD: " + data.event3_cmd);
			Log.i(TAG, "Event3_TYPE: " + data.event3_type);
			Log.i(TAG, "Event4: " + data.event4);
			Log.i(TAG, "Event4_PKG: " + data.event4_pkg);
			Log.i(TAG, "Event4_CMD: " + data.event4_cmd);
			Log.i(TAG, "Event4_TYPE: " + data.event4_type);
			Log.i(TAG, "Event5: " + data.event5);
			Log.i(TAG, "Event5_PKG: " + data.event5_pkg);
			Log.i(TAG, "Event5_CMD: " + data.event5_cmd);
			Log.i(TAG, "Event5_TYPE: " + data.event5_type);
			Log.i(TAG, "Output: " + data.output);
			Log.i(TAG, "PKG_Output: " + data.output_pkg);
			Log.i(TAG, "Output_CMD: " + data.output_cmd);
			Log.i(TAG, "PID: " + data.pid);
			Log.i(TAG, "UID: " + data.uid);
			Log.i(TAG, "Event_RESULT: " + data.event_result);
			Log.i(TAG, "----------------------------------------");
		}
		return data;		
	}	
	
	/**
	 * Writes up to five event slots of the pipe rows whose uid matches. pid, cmd, pkg and pkgType
	 * are parallel arrays: index i fills slot i+1, and cmd, pkg and pkgType must be at least as
	 * long as pid. A slot whose package is null or empty adds nothing to the values, so its
	 * columns keep their stored contents. Example: pkg {"a", "", "c"} writes the event1 and event3
	 * columns and leaves the event2 columns as they are.
	 */
	public void updateEventPipe(String uid, int[]pid, String[] cmd,
			String[] pkg, int[] pkgType) {

		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;	
		
		// Holds only the columns of the slots being written; absent columns are not touched by the
		// update.
		ContentValues v = new ContentValues();		
		
		String pidName = "";
		String cmdName = "";
		String pkgName = "";		
		String pkgTypeName = "";
		
		for (int i = 0; i< pid.length; i++)
		{
		// Each index chooses the four column names of its own slot: index 0 gives the event1 names
		// and index 4 the event5 names.
		if (i==0&&pkg[i]!=null&&!pkg[i].equals(""))
		{
			pidName = "event1";
			cmdName = "event1_cmd";
			pkgName = "event1_pkg";
			pkgTypeName = "event1_type";		
		} 
		if (i==1&&pkg[i]!=null&&!pkg[i].equals(""))
		{
			pidName = "event2";
			cmdName = "event2_cmd";
			pkgName = "event2_pkg";
			pkgTypeName = "event2_type";
		} 
		if (i==2&&pkg[i]!=null&&!pkg[i].equals(""))
		{
			pidName = "event3";
			cmdName = "event3_cmd";
			pkgName = "event3_pkg";
			pkgTypeName = "event3_type";
		}
		if (i==3&&pkg[i]!=null&&!pkg[i].equals(""))
		{
			pidName = "event4";
			cmdName = "event4_cmd";
			pkgName = "event4_pkg";
			pkgTypeName = "event4_type";
		}
		if (i==4&&pkg[i]!=null&&!pkg[i].equals(""))
		{
			pidName = "event5";
			cmdName = "event5_cmd";
			pkgName = "event5_pkg";
			pkgTypeName = "event5_type";
		}
		
		// A value is put only when this index's package is non-empty, and in that case the names
		// were just set for this same index.
		if (pkg[i]!=null&&!pkg[i].equals("")){
		v.put(pidName, pid[i]);
		v.put(cmdName, cmd[i]);
		v.put(pkgName, pkg[i]);
		v.put(pkgTypeName, pkgType[i]);
		}
		}
		
		// When uid is null or empty, no update is sent and the collected values are dropped.
		if (uid !=null &&!uid.equals("")){
		String where;		
		where = "uid=?";
		
		Log.i(TAG, "==============================");
		Log.i(TAG, "URI:" +uri);
        Log.i(TAG, "where:"+where);
        Log.i(TAG, "value:"+v.toString());
        Log.i(TAG, "==============================");
		
		// uid goes in as a bound argument to the "uid=?" placeholder.
		context.getContentResolver().update(uri, v, where, new String[] { uid });
		}
	}
	
	/**
	 * Sets the output id, command and package on the pipe rows whose uid matches; all three
	 * columns are written on every call.
	 */
	public void updateOutputPipe(String uid, int oid, String cmd, String pkgName)
	{			
		Log.i(TAG, "==============================");
		Log.i(TAG, "updateOutputPipe");
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;	
		
		ContentValues v = new ContentValues();
		
		v.put("output", oid);
		v.put("output_cmd", cmd);
		v.put("output_pkg", pkgName);
		
		String where = "uid=?";
		
		Log.i(TAG, "==============================");
		Log.i(TAG, "URI:" +uri);
        Log.i(TAG, "where:"+where);
        Log.i(TAG, "value:"+v.toString());
        Log.i(TAG, "==============================");
		// String.valueOf turns a null uid into the text "null", which then becomes the bound
		// selection argument.
		context.getContentResolver().update(uri, v, where, new String[] { String.valueOf(uid) });
	}
	
	/**
	 * Replaces only the title column of the pipe rows whose uid matches.
	 */
	public void updateTitlePipe(String uid, String title)
	{			
		Log.i(TAG, "==============================");
		Log.i(TAG, "updateOutputPipe");
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;	
		
		ContentValues v = new ContentValues();
		
		
		v.put("title", title);
		
		String where = "uid=?";
		
		Log.i(TAG, "==============================");
		Log.i(TAG, "URI:" +uri);
        Log.i(TAG, "where:"+where);
        Log.i(TAG, "value:"+v.toString());
        Log.i(TAG, "==============================");
		context.getContentResolver().update(uri, v, where, new String[] { String.valueOf(uid) });
	}
	
	/**
	 * Marks the pipe rows for uid as active by setting event_result to 1, which makes them appear
	 * in getActivePipes and getPipesByPkgName.
	 */
	public void pipeOn(String uid)
	{
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;		
		ContentValues v = new ContentValues();		
		v.put("event_result", 1);				
		String where;		
		where = "uid=?";
		Log.i(TAG, "URI:" +uri);
        Log.i(TAG, "where:"+where);
		context.getContentResolver().update(uri, v, where, new String[] { String.valueOf(uid) });
	}
	
	/**
	 * Sets event_result to 0, which drops the rows from those active queries while their slot,
	 * output and title data stay stored.
	 */
	public void pipeOff(String uid)
	{
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;		
		ContentValues v = new ContentValues();		
		v.put("event_result", 0);				
		String where;		
		where = "uid=?";
		Log.i(TAG, "URI:" +uri);
        Log.i(TAG, "where:"+where);
		context.getContentResolver().update(uri, v, where, new String[] { String.valueOf(uid) });		
	}
	
	/**
	 * Returns only pipes with event_result=1, the value pipeOn writes, each mapped through
	 * getPipe.
	 */
	public ArrayList<TPONPipeData> getActivePipes() {		
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		String where = "event_result=1";	
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipes()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:" +uri);
		}
		final Cursor cursor = context.getContentResolver().query(uri, PIPE_PROJECTION, where, null, null);
        ArrayList<TPONPipeData> pipeDatas = new ArrayList<TPONPipeData>();
        
        if (cursor.moveToFirst()) {
            do {
            	TPONPipeData data = getPipe(cursor);
                pipeDatas.add(data);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        
        return pipeDatas;        		
	}
	
	/**
	 * Returns every pipe whatever its event_result; an empty table gives an empty list.
	 */
	public ArrayList<TPONPipeData> getPipes() {		
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;		
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipes()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:" +uri);
		}
		final Cursor cursor = context.getContentResolver().query(uri, PIPE_PROJECTION, null, null, null);
        ArrayList<TPONPipeData> pipeDatas = new ArrayList<TPONPipeData>();
        
        if (cursor.moveToFirst()) {
            do {
            	TPONPipeData data = getPipe(cursor);
                pipeDatas.add(data);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        
        return pipeDatas;
        
	}
	
	/**
	 * Returns the pipe for uid. If several rows share it, each overwrites the last, so the last
	 * row wins; null when there are none. getPipesByUid returns all of them instead.
	 */
	public TPONPipeData getPipeByUid(String uid) {
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		String where = "uid=?";
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipes()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:" +uri);
			Log.i(TAG, "Where="+where);
		}
		final Cursor cursor = context.getContentResolver().query(uri, PIPE_PROJECTION, where, new String[] { String.valueOf(uid) }, null);
        TPONPipeData data = null;
        if (cursor.moveToFirst()) {
            do {
            	data = getPipe(cursor);
               
            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        
        return data;		
	}
	
	/**
	 * Returns active pipes in which pkgName appears in any of the five event package slots.
	 */
	public ArrayList<TPONPipeData> getPipesByPkgName(String pkgName) {
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		// The parentheses put all five ORs under the trailing AND; without them AND binds tighter
		// and only the event5 test would be tied to event_result=1.
		String where = "(event1_pkg=? or ";
		where += "event2_pkg=? or ";
		where += "event3_pkg=? or ";
		where += "event4_pkg=? or ";
		where += "event5_pkg=?) and ";
		where += "event_result=1";
		// One value is bound to all five placeholders, so a package matches in whichever slot it
		// sits.
		String arg = String.valueOf(pkgName);
		
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipesByPkgName()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:" +uri);
			Log.i(TAG, "WHERE:" +where);
		}
		// The five copies of arg fill the five "?" placeholders in order.
		final Cursor cursor = context.getContentResolver().query(uri, PIPE_PROJECTION, where, new String[] { arg, arg, arg, arg, arg }, null);
        ArrayList<TPONPipeData> pipeDatas = new ArrayList<TPONPipeData>();
        
        if (cursor.moveToFirst()) {
            do {
            	TPONPipeData data = getPipe(cursor);
                pipeDatas.add(data);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        cursor.close();
        
        return pipeDatas;
        
	}
	
	/**
	 * Returns every pipe row with this uid as a list, empty when none match, each mapped through
	 * getPipe.
	 */
	public ArrayList<TPONPipeData> getPipesByUid(String uid) {
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		String where = "uid= ?";		
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipesByPid()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:" +uri);
			Log.i(TAG, "WHERE:" +where);
		}
		final Cursor cursor =context.getContentResolver().query(uri, PIPE_PROJECTION, where, new String[] { String.valueOf(uid) }, null);
        ArrayList<TPONPipeData> pipeDatas = new ArrayList<TPONPipeData>();
        
        if (cursor.moveToFirst()) {
            do {
            	TPONPipeData data = getPipe(cursor);
                pipeDatas.add(data);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        cursor.close();        
        return pipeDatas;
        
	}
	
	/**
	 * Returns every OAuth row mapped through getOAuth, and an empty list when there are none.
	 */
	public ArrayList<OAuthData> getOAuths()
	{
		Uri uri = OAuths.OAuth.CONTENT_URI;
		if (DEBUG)
		{
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getOAuths");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "URI:"+uri);			
		}
		
		final Cursor cursor = context.getContentResolver().query(uri, OAUTH_PROJECTION, null, null, null);
		
		Log.i(TAG, "cursor:");
        ArrayList<OAuthData> OAuthDatas = new ArrayList<OAuthData>();
        
        if (cursor.moveToFirst()) {
            do {
            	OAuthData data = getOAuth(cursor);
                OAuthDatas.add(data);

            } while (cursor.moveToNext());
        } else {
            Log.d(TAG, "TPONPipeData is empty.");
        }
        
        return OAuthDatas;
	}
	
	/**
	 * Maps aid, name and pin by position in OAUTH_PROJECTION. The caller must have the cursor on a
	 * row.
	 */
	private OAuthData getOAuth(Cursor cursor)
	{
		OAuthData data = new OAuthData();
		data.aid = cursor.getInt(0);
		data.name = cursor.getString(1);
		data.pin = cursor.getString(2);
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, "TPONPluginManager#getPipes()");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "AID: " + data.aid);
			Log.i(TAG, "NAME: " + data.name);
			// The pin is stored in the returned object, but the log shows only a fixed mask in its
			// place.
			Log.i(TAG, "PIN: ****");
			Log.i(TAG, "----------------------------------------");
		}
		return data;
		
	}
	
	

}
