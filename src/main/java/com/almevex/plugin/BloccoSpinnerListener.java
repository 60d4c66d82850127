/*
 * Spinner selection handler that does the same work as the listener BloccoManager.setSpinner
 * installs, but through a manager passed in. Position p maps to index p-1 of the manager's input
 * lists. The handler stores the chosen pid, processId, invokeType and pkgname, reports them to the
 * manager's listener, and for plugin entries also opens the plugin's settings screen.
 */
package com.almevex.plugin;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class BloccoSpinnerListener implements AdapterView.OnItemSelectedListener {

    final BloccoManager manager;

    BloccoSpinnerListener(BloccoManager manager){
        this.manager = manager;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // MEMO : 選択されたアイテムを取得
        manager.startPoint = (CharSequence) parent.getSelectedItem();

        Log.i("BLOCCO_MANAGER", "***********************************");
        Log.i("BLOCCO_MANAGER", "BloccoManager#setSpinner#onItemSelected");
        Log.i("BLOCCO_MANAGER", "-----------------------------------");

        // Position 0 is the fixed entry. It sets "-1" ids and invokeType "0", which still reaches
        // onPipe through the first branch, and pkgname keeps its old value.
        if (position == 0) {
            manager.pid = "-1";
            manager.processId = "-1";
            manager.invokeType = "0";
        } else {
            Log.i("BLOCCO_MANAGER", "mName.size():" + manager.mName.size());
            Log.i("BLOCCO_MANAGER", "position=" + position);
            Log.i("BLOCCO_MANAGER", "mPid=" + manager.mPid.get(position - 1));
            Log.i("BLOCCO_MANAGER", "mProcessId=" + manager.mProcessId.get(position - 1));
            Log.i("BLOCCO_MANAGER", "mInvoke=" + manager.mInvoke.get(position - 1));
            Log.i("BLOCCO_MANAGER", "mSetting=" + manager.mSetting.get(position - 1));

            // todo: ここの変数があるからこのオブジェクトは状態を持っているから注意が必要
            manager.pid = manager.mPid.get(position - 1);
            // These fields and lists are static in BloccoManager, so the writes are seen through
            // every instance.
            manager.processId = manager.mProcessId.get(position - 1);
            manager.invokeType = manager.mInvoke.get(position - 1);
            manager.pkgname = manager.mSetting.get(position - 1);

        }

        // Compared as decimal strings; any other invoke value reports nothing.
        if (manager.invokeType.equals(BloccoManager.INVOKE_TYPE_BYMYSELF + "")) {

            Log.i("BLOCCO_MANAGER", "bymyself");

            manager.listener.onPipe(manager.pid, manager.processId, manager.invokeType, manager.pkgname);

        } else if (manager.invokeType.equals(BloccoManager.INVOKE_TYPE_NORMAL + "")) {

            Log.i("BLOCCO_MANAGER", "normal");

            manager.listener.onPipe(manager.pid, manager.processId, manager.invokeType, manager.pkgname);

        } else if (manager.invokeType.equals(BloccoManager.INVOKE_TYPE_PLUGIN + "")) {

            Log.i("BLOCCO_MANAGER", "plugin");

            manager.listener.onPipe(manager.pid, manager.processId, manager.invokeType, manager.pkgname);

            // Setting Activity
            Intent intent = new Intent(
                    "jp.tpon.SETTING");
            intent.setPackage(manager.pkgname);
            // The settings result returns to the manager's activity with request code 1.
            manager.mActivity.startActivityForResult(intent, 1);

        }
    }

    /**
     * Nothing is cleared when the selection disappears; the last values stay in place.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
