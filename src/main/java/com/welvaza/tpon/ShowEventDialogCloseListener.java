/*
 * Hides the static event dialog layout on click, then resets layouts and marks menu 4 active
 * through the activity of the ShowEventDialogListener it was given.
 */
package com.welvaza.tpon;

import android.view.View;

// イベントのクローズボタン
class ShowEventDialogCloseListener implements View.OnClickListener {

    ShowEventDialogCloseListener(ShowEventDialogListener mainListener) {
        outer = mainListener;
    }

    @Override
    public void onClick(View v) {
        // イベントダイアログを非表示
        TPONActivity.layoutDialogEvent.setVisibility(View.GONE);

        // レイアウト削除・設定
        outer.activity.clearViewLayout();

        outer.activity.setMenuActive(4);

    }

    final ShowEventDialogListener outer;

}
