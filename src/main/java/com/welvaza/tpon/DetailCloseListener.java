/*
 * Closes the detail screen held in the view group given at construction by hiding it and removing
 * its children, then marks menu 4 active. Unlike the other close handlers here, it does not call
 * clearViewLayout.
 */
package com.welvaza.tpon;

import android.view.View;
import android.view.ViewGroup;

class DetailCloseListener implements View.OnClickListener {

    final TPONActivity activity;

    private final ViewGroup layoutDialogDetail;

    DetailCloseListener(final TPONActivity activity, final ViewGroup viewGroup) {
        this.activity = activity;
        this.layoutDialogDetail = viewGroup;
    }

    @Override
    public void onClick(final View v) {
        // 詳細画面のレイアウト削除
        this.layoutDialogDetail.setVisibility(View.GONE);
        this.layoutDialogDetail.removeAllViews();

        this.activity.setMenuActive(4);
    }

}
