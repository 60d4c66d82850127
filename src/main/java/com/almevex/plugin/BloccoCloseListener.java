/*
 * Click handler that finishes the given activity with RESULT_OK and an empty result Intent, so the
 * caller receives OK with no extras.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class BloccoCloseListener implements View.OnClickListener {

    final BloccoManager manager;

    private final Activity activity;

    BloccoCloseListener(BloccoManager manager, Activity act) {
        this.manager = manager;
        activity = act;
    }
    public void onClick(View view) {

        activity.setResult(android.app.Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
