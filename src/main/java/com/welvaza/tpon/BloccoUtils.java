/*
 * Builds the dialogs an activity shows by id: an error prompt asking for a plan name, or a list of
 * event or output plugin apps fetched from TPONPluginManager. In a list dialog, the item listener
 * reads the same static listEvent or listOutput that filled the adapter, so a row position must
 * equal an index in that list. The event branch removes slotted entries to keep that true. A
 * tapped row is stored in instance and static fields, not returned. getUniqueCode turns the
 * current time in milliseconds into a string.
 */
package com.welvaza.tpon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevex.plugin.BloccoPluginUtils;
import com.welvaza.tpon.adapter.TPONAdapter;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BloccoUtils {

    private static final String TAG = "BloccoUtils";

    /**
     * Fixed at true, so every DEBUG-guarded Log.i block below runs.
     */
    private static final boolean DEBUG = true;

    private static final String BLOCCO_PKG = "com.welvaza.tpon";

    Context mContext;
    Activity mActivity;

    /**
     * エラー
     */
    public static final int ACT_ERROR = 999;

    /**
     * イベント
     */
    public static final int ACT_EVENT = 1;

    /**
     * アクション
     */
    public static final int ACT_OUTPUT = 2;

    /**
     * Choice from the last tapped event row: its pid, appType and package. They stay -1 and empty
     * until a row is tapped.
     */
    private int tmpEventId = -1;
    private int tmpEventType = -1;
    private String tmpPkgName = "";
    // パッケージ名
    private static String ePackage = "";
    // アプリ名
    private static String eAppName = "";
    // パッケージ名
    private static String oPackage = "";
    // アプリ名
    private static String oAppName = "";
    /**
     * pid of the last tapped output row, -1 until one is tapped. Its package and activity name go
     * into the static oPackage and oAppName.
     */
    private int outputId = -1;
    private int eventTypeId = -1;
    /**
     * Five slots each, indexed 0 to 4 alongside eventPkg. An app whose package equals a filled
     * eventPkg slot is left out of the event list dialog.
     */
    private String[] eventCmd = new String[5];
    private int[] eventType = new int[5];
    // イベント用パッケージ名
    private String[] eventPkg = new String[5];
    private int[] eventId = new int[5];

    /**
     * Static, so every BloccoUtils instance shares them. Each build of a list dialog replaces the
     * matching list, and the item listener reads whichever list is current when a row is tapped.
     */
    private static ArrayList<TPONEventData> listEvent;
    private static ArrayList<TPONOutputData> listOutput;

    private TPONPluginManager mgr;

    /**
     * コンストラクタ
     * 
     * @param activity
     */
    public BloccoUtils(Activity activity) {
        mActivity = activity;
        // Icons are looked up through the base context, while the dialog builder, view lookups
        // and dismissDialog go through the activity.
        mContext = mActivity.getBaseContext();
        mgr = TPONPluginManager.getInstance(mActivity);
    }

    /**
     * Builds but does not show the dialog for id. An id other than ACT_ERROR, ACT_EVENT or
     * ACT_OUTPUT yields an AlertDialog with no title, message or content.
     */
    public Dialog createDialog(final int id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);

        if (id == ACT_ERROR) {
            dialog.setTitle("ERROR");

            dialog.setMessage("プラン名を設定してください。");
            dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // dismissDialog only works if this dialog was shown with
                    // showDialog(ACT_ERROR); otherwise Android throws IllegalArgumentException.
                    mActivity.dismissDialog(ACT_ERROR);
                }
            });
        } else if (id == ACT_EVENT || id == ACT_OUTPUT) {
            // The item listener below must use this copy, because its own long id parameter, the
            // row id, shadows the outer id.
            final int dialogId = id;
            // Rows are appended in loop order, so a row's position is its order of addition.
            final TPONAdapter adapter = new TPONAdapter(mActivity);

            dialog.setInverseBackgroundForced(true);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View mainView = inflater.inflate(R.layout.app_list,
                    (ViewGroup) mActivity.findViewById(R.id.app_list_layout));
            ListView mListView = (ListView) mainView.findViewById(R.id.app_list_view);
            if (id == ACT_EVENT) {
                // Replaces the shared list. It is trimmed in place below, so rows and indexes
                // match only after the removals.
                listEvent = mgr.getEvents();

                ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
                mTitleImg.setImageResource(R.drawable.event_add);
                TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
                mTitleText.setText("イベントアプリ一覧");

                    // Index in listEvent of the app matching each eventPkg slot, or -1 if none
                    // matches. If two apps match one slot, the later index wins.
                    int tmpEventId0 = -1;
                    int tmpEventId1 = -1;
                    int tmpEventId2 = -1;
                    int tmpEventId3 = -1;
                    int tmpEventId4 = -1;
                    
                for (int i = 0; i < listEvent.size(); i++) {
                    if (DEBUG) {
                        Log.i(TAG, "***********************************");
                        Log.i(TAG, "TPONSettingActivity#onCreateDialog()");
                        Log.i(TAG, "-----------------------------------");
                        Log.i(TAG, "listEvent.get(i).packageName:" + listEvent.get(i).packageName);
                        Log.i(TAG, "eventPkg[0]:" + eventPkg[0]);
                        Log.i(TAG, "-----------------------------------");
                    }

                    // An app is checked against slots 0 to 4 in order and counts only for the
                    // first slot it equals. equals with a null slot is false.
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
                        // Every other app gets a row, so a row position stays an index in
                        // listEvent. Built-in plugins get their icon from BloccoPluginUtils.
                        try {
                            adapter.addData(listEvent.get(i).name,
                                    BloccoPluginUtils.getDrawableFromPackageName(mContext, listEvent.get(i).packageName),
                                    listEvent.get(i).introText,
                                    "http://www.vendor.example");

                        } catch (Exception e) {
                        }
                    }
                }
 
                // Removes the slotted entries so the list lines up with the rows shown. They go
                // from the back, so earlier removals don't shift later ones.
                int[] removeIds = { tmpEventId0, tmpEventId1, tmpEventId2, tmpEventId3, tmpEventId4 };
                // Sorting puts every -1 first and the real indexes in ascending order. Example:
                // matches at 7 and 2 sort to {-1,-1,-1,2,7}. Removing index 7 and then index 2
                // leaves index 2 still pointing at the right entry.
                Arrays.sort(removeIds);
                for (int j = removeIds.length - 1; j >= 0; j--) {
                    if (removeIds[j] != -1) {
                        // removeIds[j] is an int, so this calls remove(int index), not removal of
                        // an equal object.
                        listEvent.remove(removeIds[j]);
                    }
                }
            } else if (id == ACT_OUTPUT) {
                listOutput = mgr.getOutputs();

                ImageView mTitleImg = (ImageView) mainView.findViewById(R.id.title_icon);
                mTitleImg.setImageResource(R.drawable.output_add);
                TextView mTitleText = (TextView) mainView.findViewById(R.id.title_text);
                mTitleText.setText("アクションアプリ一覧");

                // Every output app gets a row. No slots are excluded here.
                for (int i = 0; i < listOutput.size(); i++) {
                    try {
                        adapter.addData(listOutput.get(i).name,
                                BloccoPluginUtils.getDrawableFromPackageName(mContext, listOutput.get(i).packageName),
                                listOutput.get(i).introText,
                                "http://www.vendor.example");

                    } catch (Exception e) {
                    }
                }
            }

            dialog.setView(mainView);
            mListView.setAdapter(adapter);
            mListView.setFocusable(true);
            // リストのクリックイベント
            mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                // position indexes the shared static list as it stands when tapped. Building
                // another list dialog of the same kind in between would swap that list.
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (dialogId == ACT_EVENT) {
                        // Only records the pick in this object's tmp fields. This listener neither
                        // dismisses the dialog nor starts anything.
                        TPONEventData data = listEvent.get(position);
                        tmpPkgName = data.packageName;
                        tmpEventId = data.pid;
                        tmpEventType = data.appType;

                        if (DEBUG) {
                            Log.i(TAG, "***********************************");
                            Log.i(TAG, "### E201 ###");
                            Log.i(TAG, "-----------------------------------");
                            Log.i(TAG, "package:" + tmpPkgName);
                            Log.i(TAG, "pid:" + tmpEventId);
                            Log.i(TAG, "type:" + tmpEventType);
                            Log.i(TAG, "-----------------------------------");
                        }
                    } else if (dialogId == ACT_OUTPUT) {
                        // Package and activity name go into static fields shared by all instances;
                        // pid goes only into this instance.
                        TPONOutputData data = listOutput.get(position);
                        // パッケージ名を取得
                        oPackage = data.packageName;
                        // アクティビティ名を取得
                        oAppName = data.activityName;
                        outputId = data.pid;

                        if (DEBUG) {
                            Log.i(TAG, "***********************************");
                            Log.i(TAG, "### O201 ###");
                            Log.i(TAG, "-----------------------------------");
                            Log.i(TAG, "package:" + oPackage);
                            Log.i(TAG, "appName:" + oAppName);
                            Log.i(TAG, "-----------------------------------");
                        }
                    }
                }
            });
        }

        return dialog.create();
    }

    /**
    * タイムスタンプを使って一意のコードを生成する。
    * @return ユニークなコード
    */
    public static String getUniqueCode() {
        // Returns the clock in milliseconds as decimal text: a reading of 1234 gives "1234". Two
        // calls in the same millisecond return equal strings.
        Calendar cal = Calendar.getInstance();
        return "" + cal.getTimeInMillis();
    }
}
