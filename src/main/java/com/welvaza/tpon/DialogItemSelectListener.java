/*
 * Reacts to a tap in the event or output app list by taking the entry at the tapped position from
 * TPONActivity's static listEvent or listOutput, so that list's order must match the row order.
 * Depending on the dialog id fixed at construction, it stores the app's package, pid and type in
 * the activity and invokes the event plugin with 1 or the output plugin with 2. It then dismisses
 * and removes that managed dialog, so the activity builds it again on its next showDialog.
 */
package com.welvaza.tpon;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONOutputData;

class DialogItemSelectListener implements AdapterView.OnItemClickListener {

    final TPONActivity activity;
    /**
     * Only BloccoUtils.ACT_EVENT and ACT_OUTPUT select a branch; with other ids, taps are ignored.
     */
    private final int dialogId;

    DialogItemSelectListener(final TPONActivity activity, final int i) {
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

            // The plugin is invoked before the dismissal below, so the dialog is still showing
            // while the call runs. null is passed as the command argument.
            this.activity.invokeEventPlugin(data, 1, null);

            this.activity.dismissDialog(BloccoUtils.ACT_EVENT);
            this.activity.removeDialog(BloccoUtils.ACT_EVENT);
            } else if (this.dialogId == BloccoUtils.ACT_OUTPUT) {
            // Output details go to static fields on TPONActivity, except pid, which is stored on
            // this activity instance.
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
            Log.i("TPON_ACTIVITY", "package:" + TPONActivity.ePackage);
            Log.i("TPON_ACTIVITY", "appName:" + TPONActivity.eAppName);
            Log.i("TPON_ACTIVITY", "-----------------------------------");

            this.activity.invokeOutputPlugin(data, 2, null);

            this.activity.dismissDialog(BloccoUtils.ACT_OUTPUT);
            this.activity.removeDialog(BloccoUtils.ACT_OUTPUT);
        }
    }

}
