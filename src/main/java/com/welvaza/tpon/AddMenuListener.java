/*
 * Opens the add dialog from a menu click unless the activity's menu status is 1 or 3. Otherwise it
 * clears layouts, resets the plan, builds the dialog into the shared static dialogGroup, shows it
 * and marks menu 1 active.
 */
package com.welvaza.tpon;

import android.view.View;

class AddMenuListener implements View.OnClickListener {

    AddMenuListener(final TPONActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (this.activity.menu_status == 3
                || this.activity.menu_status == 1) {
            return;
        }

        // レイアウト削除・設定
        this.activity.clearViewLayout();

        // プランの初期化
        this.activity.initPlan();

        TPONActivity.dialogGroup = this.activity.makeDialogAdd();
        TPONActivity.dialogGroup.setVisibility(View.VISIBLE);

        this.activity.setMenuActive(1);
    }

    final TPONActivity activity;
}
