/*
 * Lets the user build a plan from up to five event plugins and one output plugin, then stores it
 * and starts the first event plugin's service. Each pick button opens a dialog that lists plugins
 * from TPONPluginManager. A pick launches that plugin's settings activity with action
 * jp.tpon.SETTING, and the COMMAND extra in its result fills the next event slot or the single
 * output. The parallel slot arrays and eventNo are filled in order and indexed by row position in
 * the on-screen event list, which is also how a listed event is re-edited. Save needs a name, at
 * least one event and the output; it inserts one row through the content resolver, sends the first
 * event's command and the new uid to that plugin's service, and finishes with RESULT_OK.
 */
package com.welvaza.tpon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.plugin.BloccoPluginUtils;
import com.welvaza.tpon.adapter.TPONAdapter;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TPONSettingActivity extends Activity {
	private static final String CLASS = "TPONSettingActivity";
	private static final String TAG = "TPON_SETTING";
	private static final boolean DEBUG = true;

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog: the event list, the output
	 * list and the missing-name error.
	 */
	protected static final int ACT_EVENT = 1;
	protected static final int ACT_OUTPUT = 2;
	protected static final int ACT_ERROR = 3;

	/**
	 * Request code for the result of a newly picked event plugin's settings activity.
	 */
	private static final int EVENT_PLUGIN_APP = 1;
	/**
	 * Results from re-editing a listed event replace the command of that event's slot.
	 */
	private static final int EVENT_SETTING_APP = 11;

	/**
	 * Request code for the result of the output plugin's settings activity.
	 */
	private static final int OUTPUT_PLUGIN_APP = 2;
	private static final int OUTPUT_SETTING_APP = 2;

	/**
	 * Plugin lists from the latest dialog build. A clicked row position indexes straight into
	 * these, so each list dialog build replaces them.
	 */
	private static ArrayList<TPONEventData> listEvent;
	private static ArrayList<TPONOutputData> listOutput;
	/**
	 * These hold the picked event plugin's pid, format type and package from the dialog click
	 * until its settings result arrives, which copies them into the slot at eventNo.
	 */
	private int tmpEventId = -1;
	private int tmpEventType = -1;
	private String tmpPkgName = "";
	/**
	 * pid of the picked output plugin, stored in the output column; -1 until one is picked.
	 */
	private int outputId = -1;
	private int eventTypeId = -1;
	/**
	 * Slot whose row was last clicked for re-editing; the EVENT_SETTING_APP result writes its
	 * command there.
	 */
	private int editEventNo = -1;
	/**
	 * Five parallel event slots: index k holds the k-th accepted event's command, format type,
	 * package and pid. Slots never filled keep array defaults (null or 0) and are saved that way.
	 */
	private String[] eventCmd = new String[5];
	private int[] eventType = new int[5];
	private String[] eventPkg = new String[5];
	private int[] eventId = new int[5];
	/**
	 * COMMAND from the output plugin's result; empty until one arrives.
	 */
	private String outputCmd = "";

	private static String ePackage = "";
	private static String eAppName = "";

	/**
	 * Package of the picked output plugin, used for its list icon and the output_pkg column.
	 */
	private static String oPackage = "";
	private static String oAppName = "";

	private EditText eBox;
	private TPONService tponService;
	private static TPONSetlistAdapter event_adapter;
	private static TPONSetlistAdapter output_adapter;
	private TPONPluginManager mgr;

	private static boolean firstSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onCreate()");
			Log.i(TAG, "-----------------------------------");
		}
		// Must run before setContentView, because the platform refuses window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_event_app_e002_main);
		// Needs the layout above to be loaded, since it looks up every view by id.
		initButton();

		mgr = TPONPluginManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onDestroy()");
			Log.i(TAG, "-----------------------------------");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onResume()");
			Log.i(TAG, "-----------------------------------");
		}
	}

	private void initButton() {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#initButton()");
			Log.i(TAG, "-----------------------------------");
		}
		eBox = (EditText) findViewById(R.id.EditText_name);
		// On any focus change, gained or lost, the name box is cleared if it still holds its
		// preset prompt text.
		eBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (eBox.getText().toString().equals("プラン名を入力")) {
					eBox.setText("");
				}
			}
		});
		Button pickEvent = (Button) findViewById(R.id.e_choice);
		pickEvent.setFocusable(true);
		pickEvent.setFocusableInTouchMode(true);
		// Taking focus here keeps the name box from holding focus when the screen opens.
		pickEvent.requestFocus();
		pickEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openEventPlugin();
			}
		});

		Button pickOutput = (Button) findViewById(R.id.output_choice);
		pickOutput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only one output is allowed: once outputNo counts a result, this button does
				// nothing.
				if (outputNo < 1) {
					openOutputPlugin();
				}
			}
		});

		if (DEBUG) {
			Log.i(TAG, CLASS + "#initButton() end of line");
			Log.i(TAG, "-----------------------------------");
		}

		// Recreated on each onCreate; neither adapter is attached to its list until a first result
		// arrives.
		event_adapter = new TPONSetlistAdapter(this);
		output_adapter = new TPONSetlistAdapter(this);

		menuSettingSave = (Button) findViewById(R.id.menu_settingSave);

		// Grey text marks save as not ready; it turns white once an event and the output are set.
		// The colour is only a hint, because the click handler checks the counts itself.
		menuSettingSave.setTextColor(Color.argb(0xFF, 100, 100, 100));
		menuSettingSave.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Log.i(TAG, "CLOCK");
						// An empty name, or the untouched prompt text, counts as no name and shows
						// the error dialog.
						if (eBox.getText().toString().equals("") ||
								eBox.getText().toString().equals("プラン名を入力"))
							showDialog(ACT_ERROR);
						else {
							// With no event or no output the click does nothing and shows no
							// message.
							if (eventNo > 0 && outputNo > 0) {
								// The same uid goes into the stored row and the service start,
								// tying the two together.
								String uid = getUniqueCode();
								savePipe(uid, eBox.getText().toString(),
										eventId, eventPkg, eventType, outputId,
										"<result></result>");
								 // Only slot 0 is sent to a service; the other slots are only
								 // stored in the row.
								 invokeService(uid, eventPkg[0],
								 eventCmd[0]);
								Intent oIntent = new Intent();
								setResult(Activity.RESULT_OK, oIntent);
								finish();
							}
						}
					}
				});
		menuSettingCancel = (Button) findViewById(R.id.menu_settingCancel);
		menuSettingCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private static Button menuSettingSave;
	private static Button menuSettingCancel;

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		// showDialog caches dialogs by id, so this error dialog is built once and only dismissed
		// afterwards.
		if (id == ACT_ERROR) {
			dialog.setTitle("ERROR");
			dialog.setMessage("プラン名を設定してください。");
			dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dismissDialog(ACT_ERROR);
				}
			});
		} else if (((id == ACT_EVENT) || (id == ACT_OUTPUT))) {

			// Rows are added in list order, so a clicked position maps back to the same entry in
			// listEvent or listOutput.
			TPONAdapter adapter = new TPONAdapter(this);
			dialog.setInverseBackgroundForced(true);

			// Final copy of the id so the click listener below can tell which list it serves.
			final int dialogId = id;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View mainView = inflater.inflate(R.layout.app_list,
					(ViewGroup) findViewById(R.array.plugin_event_app_e009_stringArray_alarm));
			ListView mListView = (ListView) mainView.findViewById(R.id.app_list_view);

			if (id == ACT_EVENT) {
				// A fresh list on each build; entries whose package already fills a slot are
				// removed below, so one plugin cannot fill two slots.
				listEvent = mgr.getEvents();
				ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
				mTitleImg.setImageResource(R.drawable.dialog_line_t_yajirushi);
				TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
				mTitleText.setText("イベントアプリ一覧");
				// For each slot 0 to 4, the last listEvent index whose package matches that slot,
				// or -1. Slots not yet filled hold null, which equals never matches.
				int tmpEventId0 = -1;
				int tmpEventId1 = -1;
				int tmpEventId2 = -1;
				int tmpEventId3 = -1;
				int tmpEventId4 = -1;

				for (int i = 0; i < listEvent.size(); i++) {
					if (DEBUG) {
						Log.i(TAG, "***********************************");
						Log.i(TAG, CLASS + "#onCreateDialog()");
						Log.i(TAG, "-----------------------------------");
						Log.i(TAG, "listEvent.get(i).packageName:" + listEvent.get(i).packageName);
						Log.i(TAG, "eventPkg[0]:" + eventPkg[0]);
						Log.i(TAG, "-----------------------------------");
					}
					// The else-if chain records each index under the first slot it matches and
					// leaves it out of the adapter.
					if (listEvent.get(i).packageName.equals(eventPkg[0])) {
						tmpEventId0 = i;
					} else if (listEvent.get(i).packageName.equals(eventPkg[1])) {
						tmpEventId1 = i;
					} else if (listEvent.get(i).packageName.equals(eventPkg[2])) {
						tmpEventId2 = i;
					} else if (listEvent.get(i).packageName.equals(eventPkg[3])) {
						tmpEventId3 = i;
					} else if (listEvent.get(i).packageName.equals(eventPkg[4])) {
						tmpEventId4 = i;
					} else {
						// Every remaining plugin gets a row, so a row position stays an index in
						// listEvent. Built-in plugins get their icon from BloccoPluginUtils.
						try {
							adapter.addData(listEvent.get(i).name,
									BloccoPluginUtils.getDrawableFromPackageName(this, listEvent.get(i).packageName),
									listEvent.get(i).introText, "http://www.plugin-vendor.example");
						} catch (Exception e) {
						}
					}
				}
				// These removals keep listEvent in step with the adapter rows, because the click
				// handler maps a row position straight to listEvent. They go from the back so
				// earlier removals don't shift later ones.
				int[] removeIds = { tmpEventId0, tmpEventId1, tmpEventId2, tmpEventId3, tmpEventId4 };
				// Sorting puts the -1 markers first: matches at 3 and 1 give [-1,-1,-1,1,3], so
				// index 3 is removed before index 1.
				Arrays.sort(removeIds);
				for (int j = removeIds.length - 1; j >= 0; j--) {
					if (removeIds[j] != -1) {
						// removeIds[j] is an int, so this is the remove-by-index overload, not
						// removal of an equal element.
						listEvent.remove(removeIds[j]);
					}
				}
			} else if (id == ACT_OUTPUT) {
				// Output plugins are not filtered; every one the manager returns is listed.
				listOutput = mgr.getOutputs();
				ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
				mTitleImg.setImageResource(R.drawable.launcher_top_icon03_act);
				TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
				mTitleText.setText("アクションアプリ一覧");

				for (int i = 0; i < listOutput.size(); i++) {
					try {
						adapter.addData(listOutput.get(i).name,
								BloccoPluginUtils.getDrawableFromPackageName(this, listOutput.get(i).packageName),
								listOutput.get(i).introText, "http://www.plugin-vendor.example");
					} catch (Exception e) {
					}
				}
			}

			dialog.setView(mainView);
			mListView.setAdapter(adapter);
			mListView.setFocusable(true);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (dialogId == ACT_EVENT) {
						// position indexes the trimmed listEvent, which lines up with rows because
						// matched entries were never added as rows.
						TPONEventData data = listEvent.get(position);
						tmpPkgName = data.packageName;
						tmpEventId = data.pid;
						tmpEventType = data.formatType;
						if (DEBUG) {
							Log.i(TAG, "***********************************");
							Log.i(TAG, "### E201 ###");
							Log.i(TAG, "-----------------------------------");
							Log.i(TAG, "package:" + tmpPkgName);
							Log.i(TAG, "pid:" + tmpEventId);
							Log.i(TAG, "type:" + tmpEventType);
							Log.i(TAG, "-----------------------------------");
						}
						// The tmp fields must be set before this launch, because the result
						// handler reads them when the plugin returns.
						invokeEventPlugin(data);
						dismissDialog(ACT_EVENT);
						// removeDialog drops the cached dialog, so the next showDialog rebuilds it
						// from a fresh plugin list without the packages picked so far.
						removeDialog(ACT_EVENT);
					} else if (dialogId == ACT_OUTPUT) {
						TPONOutputData data = listOutput.get(position);
						oPackage = data.packageName;
						oAppName = data.activityName;
						// Stored as the output column on save.
						outputId = data.pid;
						if (DEBUG) {
							Log.i(TAG, "***********************************");
							Log.i(TAG, "### O201 ###");
							Log.i(TAG, "-----------------------------------");
							Log.i(TAG, "package:" + ePackage);
							Log.i(TAG, "appName:" + eAppName);
							Log.i(TAG, "-----------------------------------");
						}
						invokeOutputPlugin(data);
						dismissDialog(ACT_OUTPUT);
						removeDialog(ACT_OUTPUT);
					}
				}
			});
		}
		return dialog.create();
	}

	public void openEventPlugin() {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#openEventPlugin()");
			Log.i(TAG, "-----------------------------------");
		}
		// With all five slots filled, no further event can be picked.
		if (eventNo < eventPkg.length) {
			showDialog(ACT_EVENT);
		}
	}

	/**
	 * No cap is checked here; the output button's click handler allows only one output.
	 */
	public void openOutputPlugin() {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#openOutputPlugin()");
			Log.i(TAG, "-----------------------------------");
		}
		showDialog(ACT_OUTPUT);
	}

	/**
	 * Starts the plugin's own settings activity for a result; onActivityResult files the returned
	 * COMMAND into the slot at eventNo.
	 */
	public void invokeEventPlugin(TPONEventData data) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#openEventPlugin()");
			Log.i(TAG, "### E201 ###");
			Log.i(TAG, "-----------------------------------");
		}
		// For package "a.b" and activity "Main" this gives class "a.b.Main".
		String clazz = data.packageName + "." + data.activityName;
		Intent intent = new Intent("jp.tpon.SETTING");
		// インテント内でパッケージ名を使う場合にはクラス名を"パッケージ名.クラス名"に設定する
		// The package is the plugin's own, also when its activity sits in a sub-package: "a.b"
		// with "ui.Main" gives class "a.b.ui.Main" in package "a.b".
		String pkg = data.packageName;
		intent.setClassName(pkg, clazz);
		if (DEBUG) {
			Log.i(TAG, "action:startActivityForResult(intent,EVENT_PLUGIN_APP)");
			Log.i(TAG, "action:jp.tpon.SETTING");
			Log.i(TAG, "package:" + pkg);
			Log.i(TAG, "class:" + clazz);
			Log.i(TAG, " ");
			Log.i(TAG, "-----------------------------------");
		}

		startActivityForResult(intent, EVENT_PLUGIN_APP);

	}

	/**
	 * Same launch as for events, but under OUTPUT_PLUGIN_APP so the result fills the single output
	 * instead of a slot.
	 */
	public void invokeOutputPlugin(TPONOutputData data) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#openOutputPlugin()");
			Log.i(TAG, "### O201 ###");
			Log.i(TAG, "-----------------------------------");
		}
		String clazz = data.packageName + "." + data.activityName;
		Intent intent = new Intent("jp.tpon.SETTING");
		// インテント内でパッケージ名を使う場合にはクラス名を"パッケージ名.クラス名"に設定する
		String pkg = data.packageName;
		intent.setClassName(pkg, clazz);
		if (DEBUG) {
			Log.i(TAG, "action:startActivityForResult(intent,EVENT_PLUGIN_APP)");
			Log.i(TAG, "action:jp.tpon.SETTING");
			Log.i(TAG, "package:" + pkg);
			Log.i(TAG, "class:" + clazz);
			Log.i(TAG, " ");
			Log.i(TAG, "-----------------------------------");
		}

		startActivityForResult(intent, OUTPUT_PLUGIN_APP);

	}

	/**
	 * Counts of accepted results. eventNo is also the next free slot index, and the output button
	 * keeps outputNo at 0 or 1.
	 */
	private int eventNo = 0;
	private int outputNo = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#onActivityResult");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "requestCode:" + requestCode);
			Log.i(TAG, "resultCode:" + resultCode);
			Log.i(TAG, "-----------------------------------");
		}

		// Results that are not RESULT_OK fall through every branch and leave all state as it was.
		if (requestCode == EVENT_PLUGIN_APP) {
			if (resultCode == Activity.RESULT_OK) {
				if (DEBUG) {
					Log.i(TAG, "***********************************");
					Log.i(TAG, CLASS + "#onActivityResult");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "action:" + data.getAction());
					Log.i(TAG, "package:" + data.getPackage());
					Log.i(TAG, "EVENT_CMD:" + data.getStringExtra("COMMAND"));
					Log.i(TAG, " ");
				}
				// data must be non-null on RESULT_OK because its extra is read here; a result
				// without COMMAND leaves null in the slot.
				eventCmd[eventNo] = data.getStringExtra("COMMAND");
				eventId[eventNo] = tmpEventId;
				eventPkg[eventNo] = tmpPkgName;
				eventType[eventNo] = tmpEventType;

				Log.i(TAG, " ");
				Log.i(TAG, "eventCmd[" + eventNo + "]:" + eventCmd[eventNo]);
				Log.i(TAG, "eventId[" + eventNo + "]:" + eventId[eventNo]);
				Log.i(TAG, "eventPkg[" + eventNo + "]:" + eventPkg[eventNo]);
				Log.i(TAG, " ");

				// Every filled slot gets a row, so row positions match slot indexes.
				try {
					// If this icon lookup throws, the exception is swallowed and the slot gets no
					// row.
					event_adapter.addData(eventCmd[eventNo],
							BloccoPluginUtils.getDrawableFromPackageName(this, eventPkg[eventNo]));
				} catch (Exception e) {
				}
				ListView listView = (ListView) findViewById(R.id.e_listView);

				// Setting the adapter again after each added row makes the list show it.
				listView.setAdapter(event_adapter);

				if (DEBUG) {
					Log.i(TAG, "***********************************");
					Log.i(TAG, CLASS + "#onActivityResult");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "RSESULT:OK");
					Log.i(TAG, "-----------------------------------");
				}
				// Advances only after the slot is written: the first result fills slot 0 and
				// leaves eventNo at 1.
				eventNo++;
				// Set again after each result; every listener does the same thing, so only the
				// latest matters.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						if (DEBUG) {
							Log.i(TAG, "***********************************");
							Log.i(TAG, CLASS + "#onItemClick");
							Log.i(TAG, "-----------------------------------");
							Log.i(TAG, "Redit Event App");
							Log.i(TAG, "package:" + ePackage);
							Log.i(TAG, "-----------------------------------");
						}

						// Row position stands for the slot index here.
						editEventNo = position;
						Intent intent = new Intent("jp.tpon.SETTING");
						// Unlike invokeEventPlugin, no class is named: the system resolves the
						// activity in that package that handles the action.
						intent.setPackage(eventPkg[position]);
						startActivityForResult(intent, EVENT_SETTING_APP);

					}
				});

				// Enables save here when the output was picked before this event.
				if (eventNo > 0 && outputNo > 0) {
					menuSettingSave.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				}
			}
		} else if (requestCode == EVENT_SETTING_APP) {
			// Only the command changes; the slot's pid, package and type stay as first set.
			if (resultCode == Activity.RESULT_OK) {
				// 再編集したイベントは同じスロットのコマンドを置き換える
				eventCmd[editEventNo] = data.getStringExtra("COMMAND");
			}
		} else if (requestCode == OUTPUT_PLUGIN_APP) {
			if (resultCode == Activity.RESULT_OK) {
				if (DEBUG) {
					Log.i(TAG, "***********************************");
					Log.i(TAG, CLASS + "#onActivityResult");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "action:" + data.getAction());
					Log.i(TAG, "package:" + data.getPackage());
					Log.i(TAG, "OUTPUT_CMD:" + data.getStringExtra("COMMAND"));
					Log.i(TAG, "-----------------------------------");
				}

				outputCmd = data.getStringExtra("COMMAND");

				try {
					// If this icon lookup throws, the output gets no row, but outputNo is still
					// counted below.
					output_adapter.addData(outputCmd,
							BloccoPluginUtils.getDrawableFromPackageName(this, oPackage));
				} catch (Exception e) {
				}

				ListView listView = (ListView) findViewById(R.id.global_listView);

				listView.setAdapter(output_adapter);

				// Reaching 1 blocks the output button from opening another pick.
				outputNo++;

				if (DEBUG) {
					Log.i(TAG, "***********************************");
					Log.i(TAG, CLASS + "#onActivityResult");
					Log.i(TAG, "-----------------------------------");
					Log.i(TAG, "RSESULT:OK");
					Log.i(TAG, "-----------------------------------");
				}

				// Enables save here when at least one event was picked before the output.
				if (eventNo > 0 && outputNo > 0) {
					menuSettingSave.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				}
			}

		}
	}

	/**
	 * Returns the current time in milliseconds as a decimal string; the save click uses it as the
	 * plan's uid.
	 */
	public String getUniqueCode() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis() + "";
	}

	/**
	 * eventId, eventPkg and eventType arrive as parameters (the save click passes the fields),
	 * while commands, output package and output command are read from fields. Slot k fills the
	 * columns event(k+1), event(k+1)_pkg, event(k+1)_cmd and event(k+1)_type.
	 */
	private void savePipe(String uid, String title, int[] eventId, String[] eventPkg,
			int[] eventType, int output, String eventResult) {
		Uri uri = TPONPipes.TPONPipe.CONTENT_URI;
		try {
			ContentValues values = new ContentValues();

			values.put("uid", uid);
			values.put("title", title);
			values.put("event1", eventId[0]);
			values.put("event1_pkg", eventPkg[0]);
			values.put("event1_cmd", eventCmd[0]);
			values.put("event1_type", eventType[0]);
			values.put("event2", eventId[1]);
			values.put("event2_pkg", eventPkg[1]);
			values.put("event2_cmd", eventCmd[1]);
			values.put("event2_type", eventType[1]);
			values.put("event3", eventId[2]);
			values.put("event3_pkg", eventPkg[2]);
			values.put("event3_cmd", eventCmd[2]);
			values.put("event3_type", eventType[2]);
			values.put("event4", eventId[3]);
			values.put("event4_pkg", eventPkg[3]);
			values.put("event4_cmd", eventCmd[3]);
			values.put("event4_type", eventType[3]);
			values.put("event5", eventId[4]);
			values.put("event5_pkg", eventPkg[4]);
			values.put("event5_cmd", eventCmd[4]);
			values.put("event5_type", eventType[4]);
			values.put("output", output);
			values.put("output_pkg", oPackage);
			values.put("output_cmd", outputCmd);
			values.put("event_result", eventResult);

			Log.d(TAG, "testPipe:" + values);
			// One row per save; the pipe content provider at CONTENT_URI stores it.
			getContentResolver().insert(uri, values);

			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#savePipes");
				Log.i(TAG, "### E204 ###");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "uri:" + uri);
				Log.i(TAG, "TPONPipes.TPONPipe.UID:" + uid);
				Log.i(TAG, "TPONPipes.TPONPipe.TITLE:" + title);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT1:" + eventId[0]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT1_PKG:" + eventPkg[0]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT1_CMD:" + eventCmd[0]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT1_TYPE:" + eventType[0]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT2:" + eventId[1]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT2_PKG:" + eventPkg[1]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT2_CMD:" + eventCmd[1]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT2_TYPE:" + eventType[1]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT3:" + eventId[2]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT3_PKG:" + eventPkg[2]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT3_CMD:" + eventCmd[2]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT3_TYPE:" + eventType[2]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT4:" + eventId[3]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT4_PKG:" + eventPkg[3]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT4_CMD:" + eventCmd[3]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT4_TYPE:" + eventType[3]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT5:" + eventId[4]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT5_PKG:" + eventPkg[4]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT5_CMD:" + eventCmd[4]);
				Log.i(TAG, "TPONPipes.TPONPipe.EVENT5_TYPE:" + eventType[4]);
				Log.i(TAG, "TPONPipes.TPONPipe.INPUT:" + 0);
				Log.i(TAG, "TPONPipes.TPONPipe.INPUT_PKG:" + "");
				Log.i(TAG, "TPONPipes.TPONPipe.OUTPUT:" + output);
				Log.i(TAG, "TPONPipes.TPONPipe.OUTPUT_PKG:" + oPackage);
				Log.i(TAG, "TPONPipes.TPONPipe.OUTPUT_CMD:" + outputCmd);

			}
		} catch (Exception e) {
			if (DEBUG) {
				Log.i(TAG, "***********************************");
				Log.i(TAG, CLASS + "#savePipes");
				Log.i(TAG, "-----------------------------------");
				Log.i(TAG, "Error:" + e);
				Log.i(TAG, "-----------------------------------");
			}

		}
	}

	/**
	 * Asks the given plugin package's service, via action jp.tpon.SERVICE_SETTING, to set up the
	 * event, passing its command and the plan uid as extras.
	 */
	public void invokeService(String uid, String packageName, String command) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#savePipes");
			Log.i(TAG, "### E205 ###");
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, "packageName:" + packageName);
			Log.i(TAG, "-----------------------------------");
			Log.i(TAG, " ");
		}

		Intent eventService = new Intent("jp.tpon.SERVICE_SETTING");
		// Limits resolution to the plugin's own package, so only that plugin's service is started.
		eventService.setPackage(packageName);
		eventService.putExtra("COMMAND", command);
		eventService.putExtra("UID", uid);
		startService(eventService);
	}
}
