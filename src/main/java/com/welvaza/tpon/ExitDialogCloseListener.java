/*
 * Hides the shared static dialogGroup, then clears layouts and marks menu 4 active through the
 * activity held by the ExitDialogListener passed in.
 */
package com.welvaza.tpon;

import android.view.View;

class ExitDialogCloseListener implements View.OnClickListener {

    ExitDialogCloseListener(ExitDialogListener mainListener) {
        outer = mainListener;
    }

    @Override
    public void onClick(View v) {
        // ダイアログレイアウト削除
        TPONActivity.dialogGroup.setVisibility(View.GONE);

        // レイアウト削除・設定
        outer.activity.clearViewLayout();

        outer.activity.setMenuActive(4);
    }

    final ExitDialogListener outer;

}
