/*
 * Sets the activity's selected event number to 4 and asks it to show dialog 1, the value
 * BloccoUtils.ACT_EVENT holds.
 */
package com.welvaza.tpon;

import android.view.View;

class ShowEventDialogListener implements View.OnClickListener {

    final TPONActivity activity;

    ShowEventDialogListener(final TPONActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // イベントアプリ追加ボタン
        this.activity.eventSelectedNo = 4;

        this.activity.showDialog(1);
    }

}
