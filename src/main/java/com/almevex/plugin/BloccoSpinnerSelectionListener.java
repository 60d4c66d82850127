/*
 * Spinner selection handler matching the listener in BloccoManager.setSpinner, acting on a manager
 * passed in. A selection at position p copies index p-1 of the manager's static input lists into
 * the static selection fields and reports them to the manager's listener. For the plugin invoke
 * type it also starts that package's settings activity for a result.
 */
package com.almevex.plugin;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class BloccoSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final BloccoManager manager;

    BloccoSpinnerSelectionListener(BloccoManager manager) {
        this.manager = manager;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // MEMO : 選択されたアイテムを取得
        manager.startPoint = (CharSequence) parent.getSelectedItem();

        Log.i("BLOCCO_MANAGER", "***********************************");
        Log.i("BLOCCO_MANAGER", "BloccoManager#setSpinner#onItemSelected");
        Log.i("BLOCCO_MANAGER", "-----------------------------------");

        // Position 0 has no list entry behind it. It gives "-1" ids and invokeType "0", which
        // matches the first branch, so onPipe still runs, while pkgname stays as before.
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
            // Static fields reached through the instance, so every BloccoManager sees these
            // values.
            manager.processId = manager.mProcessId.get(position - 1);
            manager.invokeType = manager.mInvoke.get(position - 1);
            manager.pkgname = manager.mSetting.get(position - 1);

        }

        // invokeType is compared as text; a value other than "0", "1" or "2" triggers no callback.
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
            // The plugin must answer the settings action inside pkgname, and its result returns
            // with request code 1.
            manager.mActivity.startActivityForResult(intent, 1);

        }
    }

    /**
     * The previous selection values stay when nothing is selected.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
