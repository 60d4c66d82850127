package com.welvaza.tpon;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONEventData;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Starts, stops and registers BLOCCO plans and their event services.
 */
public class BloccoServiceManager {

    private static final String TAG = "BLOCCO_SERVICE_MANAGER";
    /**
     * Plan state as stored in event_result. It shares the value 1 with PLAN_DELETE, which is a
     * stopPlan mode and not a state.
     */
    static public int PLAN_RUNNING = 1;        // PLAN RUNNING.
    static public int PLAN_STOPPING = 0;       // PLAN STOPPING.
    
    /**
     * Modes for the type argument of stopPlan.
     */
    static public int PLAN_DELETE = 1;         // PLAN DELETE.
    static public int PLAN_ONLY_STOP = 2;      // PLAN STOP.

    private TPONPluginManager mgr ;
    private static String BLOCCO_PKG = "com.welvaza.tpon";
    private Context mContext;
    private static final boolean DEBUG = true;
    
    private static final String CLASS = "BloccoServiceManager";
    
    public BloccoServiceManager ( Context context ){
        mContext = context;
    }


    /**
     * Plan Execution.
     * @param uid : PLAN ID
     */
	public void startPlan (String uid) {
		if (DEBUG) {
			Log.i (TAG, "startPlan");
			Log.i (TAG, "uid:" + uid);
		}

		// invokeService reads mgr, which only startPlan and stopPlan assign.
		mgr = TPONPluginManager.getInstance(mContext);
		// Only the first row for this uid is used. An empty result throws here, uncaught, and no
		// event is started.
		ArrayList<TPONPipeData> list = mgr.getPipesByUid(uid);

		// The five slots mirror the event1..event5 columns of a pipe row.
		String[] event_pkg = new String[5];
		String[] event_cmd = new String[5];
		int[] event_id = new int[5];

		event_pkg[0] = list.get(0).event1_pkg;
		event_pkg[1] = list.get(0).event2_pkg;
		event_pkg[2] = list.get(0).event3_pkg;
		event_pkg[3] = list.get(0).event4_pkg;
		event_pkg[4] = list.get(0).event5_pkg;
		
		event_cmd[0] = list.get(0).event1_cmd;
		event_cmd[1] = list.get(0).event2_cmd;
		event_cmd[2] = list.get(0).event3_cmd;
		event_cmd[3] = list.get(0).event4_cmd;
		event_cmd[4] = list.get(0).event5_cmd;
		
		event_id[0] = list.get(0).event1;
		event_id[1] = list.get(0).event2;
		event_id[2] = list.get(0).event3;
		event_id[3] = list.get(0).event4;
		event_id[4] = list.get(0).event5;
		
		for (int i=0; i<event_pkg.length; i++){
			// A slot with a null or empty package is treated as unused. Its event id is not
			// checked.
			if (event_pkg[i] != null && !event_pkg[i].equals("")) {
				// Event
				invokeService (uid, event_id[i], event_pkg[i], event_cmd[i]);
			}
		}

        // The plan is switched on after every slot is tried, even if a start failed, because
        // invokeService only logs its errors.
        mgr.pipeOn(uid);
	}

    /**
     * Event Execution.
     * @param uid : PLAN ID
     * @param eventId : EVENT ID
     * @param packageName : PACKAGE NAME of EVENT
     * @param command : COMMAND of EVENT
     */
	public void invokeService (String uid, int eventId, String packageName, String command) {
		if (DEBUG) {
			Log.i (TAG, "BloccoServiceManager#invokeService");
			Log.i (TAG, "mContext:" + mContext);
			Log.i (TAG, "uid:" + uid);
			Log.i (TAG, "eventId:" + eventId);
			Log.i (TAG, "packageName:" + packageName); 
			Log.i (TAG, "command:" + command); 
		}

		// Any failure is logged here and not rethrown, so startPlan goes on with the next slot.
		try {
		    // Acquire an event to start from EVENT ID.
		    TPONEventData eData = mgr.getEventById(eventId);
			String eventActivityName = eData.activityName;
			String eventServiceName = eData.serviceName;
			int appType = eData.appType; 
			if (DEBUG) {
				Log.i (TAG, "BloccoServiceManager#invokeService");
				Log.i (TAG, "eventActivityName:" + eventActivityName);
				Log.i (TAG, "eventServiceName:" + eventServiceName);
			}

			Intent eventService = new Intent("com.almevex.event.SERVICE_START");
			// An appType of 2 means a service inside this package, addressed by class name. Any
			// other value lets the event's own package resolve the action.
			if ( appType == 2 ) {
				// BLOCCO internal service call.
				eventService.setClassName(BLOCCO_PKG, eventServiceName);
			}else{
				// Service of the event's package.
			    eventService.setPackage(packageName);
			}
            // I pass the command sent from EVENT.
            eventService.putExtra("COMMAND", command);
            // I pass the UID sent from EVENT.
            eventService.putExtra("UID", uid);

            // Invoke EVENT.
            mContext.startService(eventService);

        } catch (Exception     ee) {
			Log.e (TAG, "Erorr:" + ee);
		}
	}


    /**
     * Plan Stop.
     * @param uid : PLAN ID
     * @param type : PLAN_DELETE or PLAN_ONLY_STOP
     */
	public void stopPlan (String uid, int type) {
		if (DEBUG) {
			Log.i (TAG, "stopPlan");
			Log.i (TAG, "uid:" + uid);
		}

		mgr = TPONPluginManager.getInstance(mContext);
		// All plans are read, not only this one, so that events shared with other plans can be
		// counted.
		ArrayList<TPONPipeData> list = mgr.getPipes();

		// Used counts slots in running plans only. Exist counts slots in every plan, including the
		// one being stopped.
		Hashtable <Integer, Integer>eventPkgUsedList = new Hashtable <Integer, Integer>();
		Hashtable <Integer, Integer>eventPkgExistList = new Hashtable <Integer, Integer>();

		if (DEBUG) {

			Log.i (TAG, "list.size()=" + list.size());
		}
		
		boolean existStopEvent = false;

		String[] stop_event_pkg = new String[5];
		int[] stop_event_id = new int[5];
	    
		for (int i=0; i<list.size(); i++) {
			int result = list.get(i).event_result;

			String[] event_pkg = new String[5];
			int[] event_id = new int[5];

			event_pkg[0] = list.get(i).event1_pkg;
			event_pkg[1] = list.get(i).event2_pkg;
			event_pkg[2] = list.get(i).event3_pkg;
			event_pkg[3] = list.get(i).event4_pkg;
			event_pkg[4] = list.get(i).event5_pkg;

			event_id[0] = list.get(i).event1;
			event_id[1] = list.get(i).event2;
			event_id[2] = list.get(i).event3;
			event_id[3] = list.get(i).event4;
			event_id[4] = list.get(i).event5;

            int[] event_pkg_count = new int[5];
			event_pkg_count[0] = 0;
			event_pkg_count[1] = 0;
			event_pkg_count[2] = 0;
			event_pkg_count[3] = 0;
			event_pkg_count[4] = 0;

			// Count how often each event is used by running plans and by all plans
			
			for (int d=0; d<event_pkg.length; d++) {
				if ( event_pkg[d] != null && !event_pkg[d].equals("")) {
					if ( result == PLAN_RUNNING ) {
						try {
							// Hashtable.get returns null for a new key, so unboxing throws and the
							// catch stores 1. For example, event 7 in two running plans ends with
							// a used count of 2.
							int count_used = eventPkgUsedList.get(event_id[d]).intValue() +1;
                            eventPkgUsedList.put(event_id[d], count_used);
						} catch ( Exception e) {
						    eventPkgUsedList.put(event_id[d], 1);
					    }
				    }

					try {
						int count_exist = eventPkgExistList.get(event_id[d]).intValue() +1;
						eventPkgExistList.put(event_id[d], count_exist);
					} catch ( Exception e) {
						eventPkgExistList.put(event_id[d], 1);
				    }

					if ( DEBUG ) {
						Log.v(TAG, "event_pkg[d]:" + event_id[d]);
						Log.v(TAG, "used_cont:" + eventPkgUsedList.get(event_id[d]));
						Log.v(TAG, "exist_cont:" + eventPkgExistList.get(event_id[d]));
					}
				}
			}

			if (DEBUG) {
				Log.i (TAG, "uid=" + uid);
				Log.i (TAG, "gUid=" + list.get(i).uid);
                Log.i (TAG, "result=" + result);
			}
            // The only PLANs that have the same uid and ON PLAN are stop targets.
			if ( uid.equals("" + list.get(i).uid)){
				stop_event_pkg[0] = list.get(i).event1_pkg;
				stop_event_pkg[1] = list.get(i).event2_pkg;
				stop_event_pkg[2] = list.get(i).event3_pkg;
				stop_event_pkg[3] = list.get(i).event4_pkg;
				stop_event_pkg[4] = list.get(i).event5_pkg;
				stop_event_id[0] = list.get(i).event1;
				stop_event_id[1] = list.get(i).event2;
				stop_event_id[2] = list.get(i).event3;
				stop_event_id[3] = list.get(i).event4;
				stop_event_id[4] = list.get(i).event5;
				if ( result == PLAN_RUNNING ) {
					existStopEvent = true;
				}
				if (DEBUG) {
					Log.d (TAG, "STOP STACK EVNT");
				}
			}
		}

		// Events are stopped and the pipe switched off only if the matching plan was running.
		if ( existStopEvent ) {
			// Stop Event by PLAN stop.
			for (int e=0; e<5; e++) {
				if (DEBUG) {
					Log.e(TAG, "stop_event_id[e]" + stop_event_id[e]);
				}

				// An empty package marks an empty slot, as in the counting loop.
				if ( stop_event_pkg[e] == null || stop_event_pkg[e].equals("") ) {
					// No event in this slot
				} else if ( eventPkgUsedList.get( stop_event_id[e] ).intValue() == 1) {
					Log.i (TAG, "[[STOP Event:" + stop_event_id[e] + "]]");
					try {
		                // Acquire an event to start from EVENT ID.
		                TPONEventData eData = mgr.getEventById(stop_event_id[e]);
						String eventServiceName = eData.serviceName;
						if (DEBUG) {
						    Log.i (TAG, "eventServiceName:" + eventServiceName);
						}

						// The stop action is first delivered through startService so the service
						// can react, then stopService ends it.
						Intent eventService = new Intent("com.almevex.event.SERVICE_STOP");
						if (DEBUG) {
						    Log.i (TAG, "stop_event_pkg[e]:" + stop_event_pkg[e]);
						}
	                    // Built-in events are recognised by "com.welvaza.tpon|" inside the stored
	                    // package, not by appType as in invokeService.
	                    if (stop_event_pkg[e].indexOf(BLOCCO_PKG + "|") != -1) {
                            // BLOCCO package
	                        eventService.setClassName(BLOCCO_PKG, eventServiceName);
	                    } else {
				            eventService.setPackage(stop_event_pkg[e]);
	                    }

	                    // Invoke EVENT.
                        mContext.startService(eventService);
                        // Invoke EVENT (STOP).
			            mContext.stopService(eventService);

	                } catch ( Exception ee) {
			            Log.i(TAG, "error:" + ee);
		            }
                }
			}

            // PLAN stop.
            mgr.pipeOff(uid);

            if (DEBUG) {
            	Log.d (TAG, "Change Service Flag 0:" + uid);
            }
		}


		// This runs whether or not the plan was running. An exist count of 1 means no other plan
		// refers to the event at all.
		for (int e=0; e<5; e++) {
			if ( stop_event_pkg[e] == null || stop_event_pkg[e].equals("") ) {
				// No event in this slot
			} else if ( eventPkgExistList.get(stop_event_id[e]).intValue() == 1) {

				Log.i (TAG, "[[Del Event:" + stop_event_id[e] + "]]");

				Intent eventService = new Intent("com.almevex.event.SERVICE_STOP");

				try {

					// Acquire an event to start from EVENT ID.
					TPONEventData eData = mgr.getEventById(stop_event_id[e]);
					String eventServiceName = eData.serviceName;
					if (DEBUG) {
					    Log.i (TAG, "eventActivityName:" + eData.activityName);
					    Log.i (TAG, "eventServiceName:" + eData.serviceName);
					}
					if (DEBUG) {
					    Log.d(TAG,"stop_event_pkg[e].indexOf(BLOCCO_PKG):" + stop_event_pkg[e].indexOf(BLOCCO_PKG));
					}
					if (stop_event_pkg[e].indexOf(BLOCCO_PKG + "|") != -1) {
						eventService.setClassName(BLOCCO_PKG, eventServiceName);
					} else {
					    eventService.setPackage(stop_event_pkg[e]);
					}

					// On delete the service first receives the stop action. On PLAN_ONLY_STOP it
					// is only stopped, which may repeat the stop above.
					if ( type == PLAN_DELETE ) {
						// PLAN DELETE
					    // Invoke EVENT.
					    mContext.startService(eventService);
				    }
					
					// Invoke EVENT (STOP).
					mContext.stopService(eventService);
				} catch ( Exception ee) {
			        Log.e(TAG, "error" + ee);
		        }
			}
		}
	}

    /**
     * Register PLAN.
     * @param uid : PLAN ID
     * @param title : PLAN NAME
     * @param eventId : EVENT ID
     * @param eventPkg : EVENT PACKAGE
     * @param eventCmd : EVENT COMMAND
     * @param eventType : EVENT TYPE
     * @param output : OUTPUT ID
     * @param outputPkg : OUTPUT PACKAGE
     * @param outputCmd : OUTPUT COMMAND
     * @param eventResult : RESULT of EVENT
     */
	public void savePlan(String uid, String title, int[] eventId,
	    	   String[] eventPkg, String[] eventCmd, int[] eventType,
	    	   int output, String outputPkg, String outputCmd, int eventResult) {
		// All arrays need at least five elements. A shorter one throws before the insert, so
		// nothing is saved and the error is only logged.
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;   

        try {
    		ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("title", title);

		    // Event 1
            values.put("event1", Integer.valueOf(eventId[0]));
            values.put("event1_pkg", eventPkg[0]);
            values.put("event1_cmd", eventCmd[0]);
            values.put("event1_type", Integer.valueOf(eventType[0]));

		    // Event 2
            values.put("event2", Integer.valueOf(eventId[1]));
            values.put("event2_pkg", eventPkg[1]);
            values.put("event2_cmd", eventCmd[1]);
            values.put("event2_type", Integer.valueOf(eventType[1]));

		    // Event 3
            values.put("event3", Integer.valueOf(eventId[2]));
            values.put("event3_pkg", eventPkg[2]);
            values.put("event3_cmd", eventCmd[2]);
            values.put("event3_type", Integer.valueOf(eventType[2]));

		    // Event 4
            values.put("event4", Integer.valueOf(eventId[3]));
            values.put("event4_pkg", eventPkg[3]);
            values.put("event4_cmd", eventCmd[3]);
            values.put("event4_type", Integer.valueOf(eventType[3]));

		    // Event 5
            values.put("event5", Integer.valueOf(eventId[4]));
            values.put("event5_pkg", eventPkg[4]);
            values.put("event5_cmd", eventCmd[4]);
            values.put("event5_type", Integer.valueOf(eventType[4]));

            // OUTPUT
            values.put("output", Integer.valueOf(output));
            values.put("output_pkg", outputPkg);
            values.put("output_cmd", outputCmd);

            // EVENT RESULT
            values.put("event_result", Integer.valueOf(eventResult));
		
		    if (DEBUG) {
			    Log.d(TAG, "testPipe:" + values);
		    }

		    // The row goes in through the content provider and is logged only afterwards. No
		    // update of an existing uid is done.
		    mContext.getContentResolver().insert(uri, values);

		    if (DEBUG) {
		    	Log.i (TAG, "***********************************");
			    Log.i (TAG, "TPONSettingActivity#savePipes");

		    	Log.i (TAG, "### E204 ###");
			    Log.i (TAG, "-----------------------------------");
				Log.i (TAG, "uri:" + uri);

			    // uid
				Log.i (TAG, "TPONPipes.TPONPipe.UID:" + uid);
				// plan name
				Log.i (TAG, "TPONPipes.TPONPipe.TITLE:" + title);

				// event 1 setting
				// EVENT-ID
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT1:" + eventId[0]);
				// Event 1 package name
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT1_PKG:" + eventPkg[0]);
				// EVENT-COMMAND
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT1_CMD:" + eventCmd[0]);
				// Event 1 type
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT1_TYPE:" + eventType[0]);

				// event 2 setting
				// Event2 ID
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT2:" + eventId[1]);
				// EVENT2 PACKAGE
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT2_PKG:" + eventPkg[1]);
				// EVENT2 COMMAND
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT2_CMD:" + eventCmd[1]);
				// EVENT2 TYPE
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT2_TYPE:" + eventType[1]);

				// event 3 setting
				// event 3id
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT3:" + eventId[2]);
				// event 3 PACKAGE
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT3_PKG:" + eventPkg[2]);
				// event 3 COMMAND
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT3_CMD:" + eventCmd[2]);
				// event 3 TYPE
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT3_TYPE:" + eventType[2]);

				// event 4 setting
				// EVENT 4id
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT4:" + eventId[3]);
				// event 4 package
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT4_PKG:" + eventPkg[3]);
				// event 4 command
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT4_CMD:" + eventCmd[3]);
				// event 4 type
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT4_TYPE:" + eventType[3]);

				// event 5 setting
				// event 5 ID
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT5:" + eventId[4]);
				// event 5 package
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT5_PKG:" + eventPkg[4]);
				// event 5 command
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT5_CMD:" + eventCmd[4]);
				// event 5 type
				Log.i (TAG, "TPONPipes.TPONPipe.EVENT5_TYPE:" + eventType[4]);
				
				// PLAN INPUT ID (default:0)
				Log.i (TAG, "TPONPipes.TPONPipe.INPUT:" + 0);
				// PLAN INPUT PACKAGE
				Log.i (TAG, "TPONPipes.TPONPipe.INPUT_PKG:" + "");

				// Plan output
				// PLAN OUTPUT ID
				Log.i (TAG, "TPONPipes.TPONPipe.OUTPUT:" + output);
				// PLAN OUTPUT PACKAGE
				Log.i(TAG, "TPONPipes.TPONPipe.OUTPUT_PKG:" + outputPkg);
				// PLAN OUTPUT COMMAND
				Log.i(TAG, "TPONPipes.TPONPipe.OUTPUT_CMD:" + outputCmd);

                // EVENT RESULT
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT_RESULT:" + eventResult);
			}
			
        } catch (Exception e) {
		    Log.i (TAG, "***********************************");
			Log.i (TAG, "TPONSettingActivity#savePipes");
			Log.i (TAG, "-----------------------------------");
	        Log.i (TAG, "Error:" + e);
		    Log.i (TAG, "-----------------------------------");
        }
	}
}
