/*
 * Hides the static add-dialog layout on click, then reaches the activity through the add-menu
 * listener passed in to reset layouts and mark menu 4 active.
 */
package com.welvaza.tpon;

import android.view.View;

// 追加ダイアログのクローズボタン
class AddMenuCloseListener implements View.OnClickListener {

    AddMenuCloseListener(AddMenuListener mainListener) {
        outer = mainListener;
    }

    @Override
    public void onClick(View v) {
        // 追加ダイアログのレイアウトを非表示
        TPONActivity.layoutDialogAdd.setVisibility(View.GONE);

        // レイアウト削除・設定
        outer.activity.clearViewLayout();

        outer.activity.setMenuActive(4);
    }

    final AddMenuListener outer;

}
