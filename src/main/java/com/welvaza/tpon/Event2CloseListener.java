/*
 * Hides the static messages layout, then resets layouts and marks menu 4 active through the
 * activity of the Event2ClickListener passed in.
 */
package com.welvaza.tpon;

import android.view.View;

class Event2CloseListener implements View.OnClickListener {

    Event2CloseListener(Event2ClickListener mainListener) {
        outer = mainListener;
    }

    @Override
    public void onClick(View v) {
        // メッセージを削除する。
        TPONActivity.layoutDialogMessages.setVisibility(View.GONE);

        // レイアウト削除・設定
        outer.activity.clearViewLayout();

        outer.activity.setMenuActive(4);
    }

    final Event2ClickListener outer;
}
