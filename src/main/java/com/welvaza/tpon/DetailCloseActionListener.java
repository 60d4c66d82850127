/*
 * Close handler reached through a DetailCloseListener. It hides the static detail layout, then
 * resets layouts and marks menu 4 active through that listener's activity.
 */
package com.welvaza.tpon;

import android.view.View;

// アクションのクローズボタン
class DetailCloseActionListener implements View.OnClickListener {

    DetailCloseActionListener(DetailCloseListener mainListener) {
        outer = mainListener;
    }

    @Override
    public void onClick(View v) {
        // 詳細画面のレイアウト削除
        TPONActivity.layoutDialogDetail.setVisibility(View.GONE);

        // レイアウト削除・設定
        outer.activity.clearViewLayout();

        outer.activity.setMenuActive(4);
    }

    final DetailCloseListener outer;

}
