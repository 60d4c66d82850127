/*
 * Robolectric tests that drive TPONSettingActivity through its buttons, picker dialogs and plugin
 * result intents, then read the stored plan back by name. Before each test the fixture launches
 * and registers four plugin records, so every test starts from the same plugin list. Each test
 * opens a fresh screen by explicit intent. Every plugin screen is answered the same way: the test
 * takes the next activity started for a result and feeds it back a COMMAND extra. chooseEvent
 * wraps that sequence, and open() builds the screen.
 */
package com.welvaza.tpon;

import static com.welvaza.tpon.TPONScreenFixture.WIFI_NAME;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_ON;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_PKG;
import static com.welvaza.tpon.TPONScreenFixture.pick;
import static com.welvaza.tpon.TPONScreenFixture.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.plugin.TPONPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** TPONSettingActivity, the plan screen started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class TPONSettingActivityTest {

    /** The built-in plugin records of the launch set-up, three event plugins and WifiHotspotAction. */
    @Before
    public void installPlugins() {
        // launch() runs before the installs, so the records below are added after it; the 0x20
        // given to org.example.a is the value later expected in saved.event1_type.
        TPONScreenFixture.launch();
        TPONScreenFixture.installEventPlugin("org.example.a", 0x20);
        TPONScreenFixture.installEventPlugin("org.example.b", 0);
        TPONScreenFixture.installEventPlugin("org.example.c", 0);
        TPONScreenFixture.installWifiHotspotAction();
    }

    /**
     * Cancel leaves with RESULT_CANCELED; no name gives the error dialog; three events (the
     * picker leaves out chosen ones), one re-edited in place, and the output through the pickers
     * and the plugins' screens; Save stores the plan and returns RESULT_OK.
     */
    @Test
    public void savesAPlanChosenThroughPickersAndPluginScreens() {
        // This screen only checks Cancel; a second screen is opened so the finished one plays no
        // part in the save.
        TPONSettingActivity cancelled = open();
        cancelled.findViewById(R.id.menu_settingCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        TPONSettingActivity screen = open();
        // Save with the name field still empty must show the error dialog instead of finishing.
        screen.findViewById(R.id.menu_settingSave).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("プラン名を設定してください。", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismissal runs through the main looper, so idle() must drain it before
        // isShowing() turns false.
        TPONScreenFixture.idle();
        assertFalse(error.isShowing());
        ((EditText) screen.findViewById(R.id.EditText_name)).setText("Plan S");

        // Slots fill in the order chosen, not by package: a, c, b become event1, event2 and
        // event3, as the asserts at the end check.
        chooseEvent(screen, "org.example.a", "<event><mode>a</mode></event>");
        chooseEvent(screen, "org.example.c", "<event><mode>c</mode></event>");
        chooseEvent(screen, "org.example.b", "<event><mode>b</mode></event>");
        ListView events = (ListView) screen.findViewById(R.id.e_listView);
        // Tapping row 0 reopens the first event's own plugin screen; the a2 command it returns
        // replaces event1_cmd in place and adds no fourth event.
        events.performItemClick(null, 0, 0);
        IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("org.example.a", again.intent.getPackage());
        // The result must be delivered for the captured intent so that the screen matches it to
        // the request it made.
        shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK,
                new Intent().putExtra("COMMAND", "<event><mode>a2</mode></event>"));

        screen.findViewById(R.id.output_choice).performClick();
        // Choosing the Wi-Fi plugin starts its activity, named as the plugin package plus
        // ".WifiHotspotActionActivity".
        pick(WIFI_NAME);
        IntentForResult output = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WIFI_PKG + ".WifiHotspotActionActivity", output.intent.getComponent().getClassName());
        assertEquals(WIFI_PKG, output.intent.getComponent().getPackageName());
        shadowOf(screen).receiveResult(output.intent, Activity.RESULT_OK, new Intent().putExtra("COMMAND", WIFI_ON));

        screen.findViewById(R.id.menu_settingSave).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // plan() reads the stored plan by its name, so the name set earlier is the key.
        TPONPipeData saved = plan("Plan S");
        assertEquals("org.example.a", saved.event1_pkg);
        assertEquals("<event><mode>a2</mode></event>", saved.event1_cmd);
        assertEquals(0x20, saved.event1_type);
        assertEquals("org.example.c", saved.event2_pkg);
        assertEquals("org.example.b", saved.event3_pkg);
        assertEquals("<event><mode>b</mode></event>", saved.event3_cmd);
        // Only three events were chosen, so slot four stays null.
        assertNull(saved.event4_pkg);
        assertEquals(WIFI_PKG, saved.output_pkg);
        assertEquals(WIFI_ON, saved.output_cmd);
    }

    /** A plugin activity in a sub-package opens in the plugin's package; the picker stops at five events. */
    @Test
    public void subPackageActivityOpensAndFiveEventsFillTheSlots() {
        // With the three plugins from the set-up, these make five event plugins, one for each
        // slot.
        TPONScreenFixture.installEventPlugin("org.example.d", 0);
        TPONScreenFixture.installEventPlugin("org.example.e", 0);
        ContentValues activity = new ContentValues();
        activity.put("activity", "ui.EventActivity");
        // Only org.example.d gets the relative activity "ui.EventActivity"; the screen prefixes it
        // with the package and a dot, giving org.example.d.ui.EventActivity.
        RuntimeEnvironment.getApplication().getContentResolver().update(TPONPlugins.TPONEvent.CONTENT_URI, activity,
                "package=?", new String[] { "org.example.d" });
        TPONSettingActivity screen = open();
        screen.findViewById(R.id.e_choice).performClick();
        pick("Event org.example.d");
        Intent setting = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("org.example.d", "org.example.d.ui.EventActivity"), setting.getComponent());
        shadowOf(screen).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("COMMAND", "<event/>"));
        // These four plus org.example.d make five chosen events.
        for (String pkg : new String[] { "org.example.a", "org.example.b", "org.example.c", "org.example.e" }) {
            chooseEvent(screen, pkg, "<event/>");
        }
        // Once five events are chosen, the click opens no picker, so the latest dialog is still
        // the last closed one and isShowing() is false.
        screen.findViewById(R.id.e_choice).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static TPONSettingActivity open() {
        Intent explicit = new Intent(RuntimeEnvironment.getApplication(), TPONSettingActivity.class);
        // setup() takes the activity through create, start and resume, so views and click
        // listeners exist when it returns.
        return Robolectric.buildActivity(TPONSettingActivity.class, explicit).setup().get();
    }

    /** The event picker, then the plugin's own setting screen answering with COMMAND. */
    private static void chooseEvent(TPONSettingActivity screen, String pkg, String command) {
        screen.findViewById(R.id.e_choice).performClick();
        pick("Event " + pkg);
        IntentForResult setting = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(pkg + ".EventActivity", setting.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(setting.intent, Activity.RESULT_OK, new Intent().putExtra("COMMAND", command));
    }
}
