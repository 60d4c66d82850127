/*
 * Invokes the event plugin named by the pipe's event2_pkg when clicked. It looks the package up
 * through the activity's plugin manager, copies its package, pid and format type into the
 * activity, records 2 as the selected event number, and calls invokeEventPlugin with 11 and the
 * pipe's event2_cmd.
 */
package com.welvaza.tpon;

import android.util.Log;
import android.view.View;

import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.plugin.TPONEventData;

/**
 * Event2のクリック
 */
class Event2ClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        Log.i("TPON_ACTIVITY", "Event2" + pipeData.event2_pkg);
        // A null or empty event2_pkg means nothing is set, so the click does nothing.
        if (pipeData.event2_pkg == null || pipeData.event2_pkg.equals("")) {
            return;
        }
        TPONEventData data = this.activity.mgr.getEventByPkgname(pipeData.event2_pkg);
        // パッケージ名を取得
        this.activity.tmpPkgName = data.packageName;
        // アプリユニークコードを取得
        this.activity.tmpEventId = data.pid;
        // アプリ種別を取得
        this.activity.tmpEventFormat = data.formatType;
        // 選択されたイベント番号を設定
        this.activity.eventSelectedNo = 2;

        this.activity.invokeEventPlugin(data, 11, pipeData.event2_cmd);

    }

    final TPONActivity activity;

    private final TPONPipeData pipeData;

    Event2ClickListener(final TPONActivity activity, final TPONPipeData data) {
        this.activity = activity;
        this.pipeData = data;
    }

}
