/*
 * Handles a tap on a row of the event or output app list, branching on the dialog id given at
 * construction. The row position is used as an index into TPONActivity's static listEvent or
 * listOutput, so that list must hold entries in display order. The chosen app's package, pid and
 * type are copied into the activity and its plugin is invoked. The dialog is then dismissed and
 * removed, so the next showDialog with that id builds a new one.
 */
package com.welvaza.tpon;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

class DialogItemClickListener implements AdapterView.OnItemClickListener {

    final TPONActivity activity;
    /**
     * Expected to be BloccoUtils.ACT_EVENT or ACT_OUTPUT; with any other value a tap does nothing.
     */
    private final int dialogId;

    DialogItemClickListener(final TPONActivity activity, final int i) {
        this.activity = activity;
        this.dialogId = i;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // 選択したイベントアプリ情報を取得するイベント
        if (this.dialogId == BloccoUtils.ACT_EVENT) {
            TPONEventData data = TPONActivity.listEvent.get(position);
            // パッケージ名を取得
            this.activity.tmpPkgName = data.packageName;
            // アプリユニークコードを取得
            this.activity.tmpEventId = data.pid;
            // アプリ種別を取得
            this.activity.tmpEventFormat = data.appType;

            Log.i("TPON_ACTIVITY", "***********************************");
            Log.i("TPON_ACTIVITY", "### E201 ###");
            Log.i("TPON_ACTIVITY", "-----------------------------------");
            Log.i("TPON_ACTIVITY", "package:" + this.activity.tmpPkgName);
            Log.i("TPON_ACTIVITY", "pid:" + this.activity.tmpEventId);
            Log.i("TPON_ACTIVITY", "type:" + this.activity.tmpEventFormat);
            Log.i("TPON_ACTIVITY", "-----------------------------------");
            // The 1 passed here and the 2 in the output branch equal ACT_EVENT and ACT_OUTPUT. No
            // command is passed, unlike Event2ClickListener, which passes its stored one.
            this.activity.invokeEventPlugin(data, 1, null);

            this.activity.dismissDialog(BloccoUtils.ACT_EVENT);
            this.activity.removeDialog(BloccoUtils.ACT_EVENT);
            } else if (this.dialogId == BloccoUtils.ACT_OUTPUT) {
            // Outputs keep package, activity name and type in static TPONActivity fields, shared
            // beyond this activity instance, and only pid on the instance.
            TPONOutputData data = TPONActivity.listOutput.get(position);
            // パッケージ名を取得
            TPONActivity.outputPkg = data.packageName;
            // アプリ名を取得
            TPONActivity.oAppName = data.activityName;
            // アプリユニークコードを取得
            this.activity.outputId = data.pid;
            // アプリ種別を取得
            TPONActivity.outputType = data.appType;

            Log.i("TPON_ACTIVITY", "***********************************");
            Log.i("TPON_ACTIVITY", "### O201 ###");
            Log.i("TPON_ACTIVITY", "-----------------------------------");
            Log.i("TPON_ACTIVITY", "package:" + TPONActivity.outputPkg);
            Log.i("TPON_ACTIVITY", "appName:" + TPONActivity.oAppName);
            Log.i("TPON_ACTIVITY", "-----------------------------------");

            this.activity.invokeOutputPlugin(data, 2, null);

            this.activity.dismissDialog(BloccoUtils.ACT_OUTPUT);
            this.activity.removeDialog(BloccoUtils.ACT_OUTPUT);
        }
    }

}
