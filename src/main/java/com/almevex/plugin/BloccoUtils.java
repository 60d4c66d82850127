/*
 * Builds the app-picker dialogs that list event or output plugins from TPONPluginManager and
 * records which entry the user taps. It also supplies two static helpers: a timestamp-based code
 * and an icon lookup for a plugin name. createDialog fills a TPONAdapter from the manager's lists.
 * For events it first drops entries whose package matches one held in eventPkg. On a tap, the
 * listener reads the entry at the tapped position back out of that same list into instance or
 * static fields. The lists live in static fields, so every instance shares whichever list was
 * loaded last.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.tpon.R;
import com.welvaza.tpon.TPONPluginManager;
import com.welvaza.tpon.adapter.TPONAdapter;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class BloccoUtils {

    private static final String TAG = "BloccoUtils";
    private static final boolean DEBUG = true;
    /**
     * Marker that getDrawableFromPackageName looks for, followed by a '|', to tell a plugin built
     * into this app from an installed package name.
     */
    private static final String BLOCCO_PKG = "com.welvaza.tpon";

    /**
     * Dialog ids accepted by createDialog; an id other than these three yields a bare AlertDialog
     * with no title, message, buttons or list.
     */
    public static final int ACT_EVENT = 1;
    public static final int ACT_OUTPUT = 2;
    /**
     * Also the id the error dialog's button passes to dismissDialog, so the activity must have
     * shown that dialog under this same id.
     */
    public static final int ACT_ERROR = 999;

    /** コンテキスト */
    Context mContext;
    /** アクティビティ */
    Activity mActivity;
    /** プラグインマネージャ */
    private TPONPluginManager mgr;

    // 一時保存変数
    private int tmpEventId = -1;
    /**
     * Together with tmpEventId and tmpPkgName, filled from the tapped event entry's appType, pid
     * and packageName; they keep -1 or "" until an event row is tapped.
     */
    private int tmpEventType = -1;
    private String tmpPkgName = "";
    private static String ePackage = "";
    private static String eAppName = "";
    /**
     * Set from the tapped output entry's packageName and activityName; being static, a tap in one
     * instance's dialog is visible through every instance.
     */
    private static String oPackage = "";
    private static String oAppName = "";
    /**
     * pid of the tapped output entry, -1 until an output row is tapped.
     */
    private int outputId = -1;
    private int eventTypeId = -1;

    // イベント/アウトプット アプリリスト
    private static ArrayList<TPONEventData> listEvent;
    /**
     * Both lists are static and reassigned by each createDialog call of their kind, so a row click
     * reads whichever list the latest dialog of that kind loaded; the event list is also shortened
     * in place.
     */
    private static ArrayList<TPONOutputData> listOutput;

    // 登録済みアプリの情報を保持する一時格納配列(5個分)
    private String[] eventCmd = new String[5];
    /**
     * Five slots per registered app, indexed the same way across eventCmd, eventType, eventPkg and
     * eventId; createDialog reads only eventPkg, and a slot left null matches no package because
     * String.equals(null) returns false.
     */
    private int[] eventType = new int[5];
    private String[] eventPkg = new String[5];
    private int[] eventId = new int[5];

    /**
     * コンストラクタ
     * @param activity アクティビティ
     */
    public BloccoUtils(Activity activity){
        mActivity = activity;
        mContext = mActivity.getBaseContext();
        // The manager is held for the object's lifetime and asked for a fresh event or output list
        // each time a list dialog is built.
        mgr = TPONPluginManager.getInstance(mActivity);
    }

    /**
     * ダイアログ生成メソッド
     * @param dialogId ダイアログID
     */
    public Dialog createDialog(final int dialogId){
        // Built on the activity, whose window the dialog is shown over. Every dialog kind goes
        // through this one builder.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);

        // The error kind is a plain message dialog asking the user to set a plan name, with one
        // confirm button.
        if(dialogId == ACT_ERROR){

            dialog.setTitle("ERROR");
            dialog.setMessage("プラン名を設定してください。");
            dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Dismisses through the activity's managed-dialog id rather than the
                    // DialogInterface passed in, so the dialog must have been shown through the
                    // activity with ACT_ERROR as its id.
                    mActivity.dismissDialog(ACT_ERROR);
                }
            });

        }else if(dialogId == ACT_EVENT || dialogId == ACT_OUTPUT){

            // Every app gets a row, so a row position stays an index in the app list.
            TPONAdapter adapter = new TPONAdapter(mActivity);
            dialog.setInverseBackgroundForced(true);

            // カスタマイズしたリストをViewに設定
            LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The title icon, title text and list are all looked up inside this inflated view
            // below, not in the activity's own layout.
            View longView = inflater.inflate(
                    R.layout.app_list,
                    (ViewGroup)mActivity.findViewById(R.id.app_list_layout));

            ListView mListView = (ListView)longView.findViewById(R.id.app_list_view);

            // イベントアプリを選択する場合の処理
            if(dialogId == ACT_EVENT){
                // イベントアプリリストを取得
                listEvent = mgr.getEvents();

                ImageView mTitleImg = (ImageView)longView.findViewById(R.id.title_icon);
                mTitleImg.setImageResource(R.drawable.dialog_lt);
                TextView mTitleText = (TextView)longView.findViewById(R.id.title_text);
                mTitleText.setText("イベントアプリ一覧");

                // Each holds the listEvent index whose package equals the same-numbered eventPkg
                // slot, or -1 when none does; because of the if-else chain one entry can fill at
                // most one slot.
                int tmpEventId0 = -1;
                int tmpEventId1 = -1;
                int tmpEventId2 = -1;
                int tmpEventId3 = -1;
                int tmpEventId4 = -1;

                // リストにパッケージを表示
                for(int i=0;i<listEvent.size();i++){

                    Log.i(TAG, "***********************************");
                    Log.i(TAG, "TPONSettingActivity#onCreateDialog()");
                    Log.i(TAG, "-----------------------------------");
                    Log.i(TAG, "listEvent.get(i).packageName:"+listEvent.get(i).packageName);
                    Log.i(TAG, "eventPkg[0]:"+eventPkg[0]);
                    Log.i(TAG, "-----------------------------------");

                    // すでに登録済みのアプリはdialogから削除
                    if(listEvent.get(i).packageName.equals(eventPkg[0])){
                        tmpEventId0 = i;
                    }else if(listEvent.get(i).packageName.equals(eventPkg[1])){
                        tmpEventId1 = i;
                    }else if(listEvent.get(i).packageName.equals(eventPkg[2])){
                        tmpEventId2 = i;
                    }else if(listEvent.get(i).packageName.equals(eventPkg[3])){
                        tmpEventId3 = i;
                    }else if(listEvent.get(i).packageName.equals(eventPkg[4])){
                        tmpEventId4 = i;
                    }else{
                        // Built-in plugins get their icon from BloccoPluginUtils, and an app that
                        // is not installed gets none. Every row gets the same fixed URL.
                        try {
                            // An exception from the icon lookup or from addData is swallowed, and
                            // the loop goes on to the next entry.
                            adapter.addData(listEvent.get(i).name,
                                    BloccoPluginUtils.getDrawableFromPackageName(mContext, listEvent.get(i).packageName),
                                    listEvent.get(i).introText,
                                    "http://www.maker.example");
                        } catch (Exception e){
                            // ignore
                        }
                    }
                }

                // Removal is done after the loop, because removing inside it would make the for
                // loop skip the element that follows a removed one. It goes from the back, so
                // earlier removals don't shift later ones.
                int[] removeIds = {tmpEventId0, tmpEventId1, tmpEventId2, tmpEventId3, tmpEventId4};
                // For example, matches at indexes 7 and 3 sort to {-1,-1,-1,3,7}; the loop removes
                // index 7 and then index 3 and skips the -1 markers, so index 3 still names the
                // right entry when it is removed.
                Arrays.sort(removeIds);
                for (int j = removeIds.length - 1; j >= 0; j--) {
                    if(removeIds[j] != -1){listEvent.remove(removeIds[j]);}
                }

            } else if(dialogId == ACT_OUTPUT){
                // アウトプットアプリリストを取得
                listOutput = mgr.getOutputs();

                ImageView mTitleImg = (ImageView)longView.findViewById(R.id.title_icon);
                mTitleImg.setImageResource(R.drawable.list_selector_background_pressed);
                TextView mTitleText = (TextView)longView.findViewById(R.id.title_text);
                mTitleText.setText("アクションアプリ一覧");

                // リストにパッケージを表示
                for(int i=0;i<listOutput.size();i++){
                    try {
                        adapter.addData(listOutput.get(i).name,
                                BloccoPluginUtils.getDrawableFromPackageName(mContext, listOutput.get(i).packageName),
                                listOutput.get(i).introText,
                                "http://www.maker.example");
                    } catch (Exception e){
                        // ignore
                    }
                }

            }

            // dialogにlistviewを設定
            dialog.setView(longView);

            // リストにアダプタを設定
            mListView.setAdapter(adapter);
            mListView.setFocusable(true);

            // The listener captures dialogId, so taps in a given dialog always go to the branch
            // for the kind it was built as.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    if(dialogId == ACT_EVENT){
                        // position indexes the trimmed list directly; e.g. for a list [A,B,C]
                        // where B is registered, the list becomes [A,C], the rows show A and C,
                        // and tapping row 1 yields C.
                        TPONEventData event = listEvent.get(position);
                        tmpPkgName = event.packageName;
                        tmpEventId = event.pid;
                        tmpEventType = event.appType;

                        if(DEBUG){
                            Log.i(TAG, "***********************************");
                            Log.i(TAG, "### E201 ###");
                            Log.i(TAG, "-----------------------------------");
                            Log.i(TAG, "package:"+tmpPkgName);
                            Log.i(TAG, "pid:"+tmpEventId);
                            Log.i(TAG, "type:"+tmpEventType);
                            Log.i(TAG, "-----------------------------------");
                        }

                    } else if(dialogId == ACT_OUTPUT){
                        // 必要最低限の情報だけ保持する
                        TPONOutputData output = listOutput.get(position);
                        oPackage = output.packageName;
                        oAppName = output.activityName;
                        outputId = output.pid;

                        if(DEBUG){
                            Log.i(TAG, "***********************************");
                            Log.i(TAG, "### O201 ###");
                            Log.i(TAG, "-----------------------------------");
                            Log.i(TAG, "package:"+ePackage);
                            Log.i(TAG, "appName:"+eAppName);
                            Log.i(TAG, "-----------------------------------");
                        }
                    }
                }
            });
        }

        // Nothing is cached, so each call builds a new Dialog, reloads the plugin list from the
        // manager and replaces the static list the old dialog's listener reads.
        return dialog.create();
    }

    /**
     * ユニークコード(ubiquecode)を生成する。
     *
     */
    public static String getUbiqueCode(){
        // The code is the current wall-clock time in milliseconds as a decimal string, so two
        // calls within the same millisecond return the same code, and a clock set back can repeat
        // an earlier one.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis()+"";
    }

    /**
     * A name of the form "com.welvaza.tpon|<plugin class>" is a plugin built into this app and maps
     * to a bundled drawable. Any other name is looked up as an installed package and its icon is
     * used.
     */
    public static Drawable getDrawableFromPackageName(Context mContext, String pkgName){
        // dImage stays null unless one of the branches below succeeds, and null is what the caller
        // gets for an installed package name that cannot be found.
        PackageManager pm = mContext.getApplicationContext().getPackageManager();
        PackageInfo pi = null;
        Drawable dImage = null;

        // indexOf finds the marker anywhere in the name, not only at its start, so any name that
        // contains "com.welvaza.tpon|" takes this branch.
        if(pkgName.indexOf(BLOCCO_PKG + "|") != -1){
            // An exact string match picks one bundled drawable per built-in plugin; e.g.
            // "com.welvaza.tpon|com.almevex.plugin.apps.event.e001" yields menu_button_normal.
            if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e001")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.menu_button_normal);
                // The one-argument BitmapDrawable constructor gets no Resources, so the drawable
                // does not take the context's display density; the bitmap itself is decoded from
                // this app's resources.
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e002")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.menu_button_pressed);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e003")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.menu_button_selected);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e004")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pipe_add);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e005")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pipe_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e006")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pipe_title);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e008")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plan_top);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e011")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plan_tpo);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e013")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e001_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.event.e014")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e002_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o001")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e003_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o002")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e004_androidmarker);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o003")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e004_blocco);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o004")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e004_dialog);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o005")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e004_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o006")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e005_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o007")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e006_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o008")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e008_icon);
                dImage = new BitmapDrawable(bmp);
            } else if(pkgName.equals("com.welvaza.tpon|com.almevex.plugin.apps.output.o010")){
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.plugin_event_app_e009_icon);
                dImage = new BitmapDrawable(bmp);
            } else {
                // A built-in name with no listed match, such as one ending in event.e007, falls
                // back to this app's own application icon, looked up by its package.
                try {
                    pi = pm.getPackageInfo("com.welvaza.tpon", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                dImage = pm.getApplicationIcon(pi.applicationInfo);
            }
        }else{
            try {
                // Any other name is treated as an installed package; if it is not installed, the
                // exception is printed and dImage stays null.
                pi = pm.getPackageInfo(pkgName, 0);
                dImage = pm.getApplicationIcon(pi.applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return dImage;
    }

}
