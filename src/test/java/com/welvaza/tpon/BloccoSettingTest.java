/*
 * Drives the log setting screen the way a user reaches it, from the main activity's first menu
 * item, and checks that the radio group mirrors the stored log flag and that each click writes 0
 * or 1 through the plugin manager's setting. The screen is built twice from the same intent so
 * that the second build must show the value the first one stored.
 */
package com.welvaza.tpon;

import static com.welvaza.tpon.TPONScreenFixture.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The log setting screen shows the stored log flag and stores the choice. */
@RunWith(RobolectricTestRunner.class)
public class BloccoSettingTest {

    @Test
    public void showsAndStoresTheLogFlag() {
        TPONActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The first menu item opens the setting screen; its intent is reused below to build the
        // screen directly.
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TPONPluginManager mgr = TPONPluginManager.getInstance(RuntimeEnvironment.getApplication());

        BloccoSetting setting = Robolectric.buildActivity(BloccoSetting.class, intent).setup().get();
        RadioGroup group = (RadioGroup) setting.findViewById(R.id.radiogroup);
        // After launch the stored log flag is on, so the on button starts checked.
        assertEquals(R.id.log_on, group.getCheckedRadioButtonId());
        setting.findViewById(R.id.log_off).performClick();
        // A click stores the choice at once, with no save step, and off is stored as 0.
        assertEquals(0, mgr.getSetting().log);

        // A fresh instance must read the stored 0 back and check the off button.
        setting = Robolectric.buildActivity(BloccoSetting.class, intent).setup().get();
        group = (RadioGroup) setting.findViewById(R.id.radiogroup);
        assertEquals(R.id.log_off, group.getCheckedRadioButtonId());
        setting.findViewById(R.id.log_on).performClick();
        assertEquals(1, mgr.getSetting().log);
    }
}
