/*
 * Dialog button handler that dismisses the ACT_ERROR dialog through the activity's mActivity
 * field, which must have shown it.
 */
package com.welvaza.tpon;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final TPONActivity activity;

    ExitDialogListener(final TPONActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        this.activity.mActivity.dismissDialog(BloccoUtils.ACT_ERROR);
    }

}
