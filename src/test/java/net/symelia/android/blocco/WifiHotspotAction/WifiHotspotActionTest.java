/*
 * Robolectric tests of the WifiHotspotAction plugin app, run against its own manifest. An install
 * broadcast must be answered with an OUTPUT_INSTALL registration addressed to the main app. The
 * SETTING intent opens a screen whose Save returns a COMMAND XML and whose Cancel returns
 * RESULT_CANCELED. An ACTION broadcast attempts the hotspot switch and reports the result through
 * a broadcast, a notification and a log line. Because receivers only run when the main looper is
 * idled, the broadcast steps idle the looper before any assertion, and lastBroadcast searches the
 * sent intents from the newest.
 */
package net.symelia.android.blocco.WifiHotspotAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.almevex.plugin.BloccoEditManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The custom runner supplies this app's manifest, so setPackage(PKG) intents resolve to its
 * receivers and activity.
 */
@RunWith(WifiHotspotActionTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiHotspotActionTest {
    private static final String PKG = "net.symelia.android.blocco.WifiHotspotAction";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installRequestRegistersTheOutputPlugin() {
        app.sendBroadcast(new Intent("com.almevex.output.INSTALL").setPackage(PKG));
        // The broadcast is only queued; idling the main looper runs the receiver before the
        // registration is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = lastBroadcast("com.almevex.main.OUTPUT_INSTALL");
        assertEquals("com.welvaza.tpon", sent.getPackage());
        assertEquals(PKG, sent.getStringExtra("PKGNAME"));
        assertEquals(app.getString(R.string.app_name), sent.getStringExtra("APPNAME"));
        assertEquals("WifiHotspotActionActivity", sent.getStringExtra("ACTNAME"));
        assertEquals("WifiHotspotActionReceiver", sent.getStringExtra("RECNAME"));
        assertEquals(app.getString(R.string.output_intro), sent.getStringExtra("INTRO"));
    }

    /** Start: the main app's com.almevex.output.SETTING intent opens the setting screen; writes its screenshot. */
    @Test
    public void mainAppsSettingIntentOpensTheSettingScreen() throws IOException {
        Intent intent = new Intent("com.almevex.output.SETTING").setPackage(PKG).putExtra("SDK", false);
        // Resolving through the package manager checks the manifest's intent filter, not just the
        // class the test builds below.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(WifiHotspotActionActivity.class.getName(), info.activityInfo.name);
        Activity activity = openSetting(null);

        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() render real pixels into the bitmap at the decor view's
        // size after setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the relative target/screens folder is made
        // first.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/wifihotspotaction.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void settingScreenSavesTheToggleAndCancels() {
        Activity on = openSetting(null);
        ((ToggleButton) on.findViewById(R.id.ToggleButton01)).performClick();
        // Buttons are found by their visible text; if none matches, findButton gives null and the
        // click throws.
        findButton(on.getWindow().getDecorView(), "SAVE").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(on).getResultCode());
        String saved = shadowOf(on).getResultIntent().getStringExtra("COMMAND");
        // One click turns the toggle from off to on, which is saved as value 1 in this XML form.
        assertEquals("<output><input type='1' name='value'><value>1</value></input></output>", saved);
        assertTrue(on.isFinishing());

        // A new screen saved untouched stores the state it shows, not the last screen's value.
        Activity off = openSetting(null);
        // The second screen is saved untouched, and its shown state is off, so it must give value
        // 0.
        findButton(off.getWindow().getDecorView(), "SAVE").performClick();
        assertTrue(shadowOf(off).getResultIntent().getStringExtra("COMMAND").contains("<value>0</value>"));

        // Reopened with the saved command as EDIT, the toggle shows it.
        String edit = new BloccoEditManager().createEditCommand(saved);
        // The saved command goes through createEditCommand and is passed back as the EDIT extra,
        // the way an edit request arrives.
        Activity edited = openSetting(edit);
        assertTrue(((ToggleButton) edited.findViewById(R.id.ToggleButton01)).isChecked());

        findButton(edited.getWindow().getDecorView(), "CANCEL").performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edited).getResultCode());
        assertTrue(edited.isFinishing());
    }

    /** The hotspot call fails here (API 35 lacks it): Wi-Fi is left as it was and the notices say so. */
    @Test
    public void actionWhoseHotspotCallFailsKeepsWifiAndNotifiesTheFailure() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts enabled so that the test can show it is still on after the failed call.
        wifi.setWifiEnabled(true);
        String prefix = app.getString(R.string.plugin_output_blocco);

        // Value "1" is reported as "On" and "0" as "Off", each after the plugin_output_blocco
        // prefix.
        sendAction("1");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(prefix + "On failed", lastBroadcast("jp.tpon.IGCAST").getStringExtra("COMMENT"));
        assertEquals(prefix + "On failed", notificationText());
        boolean logged = false;
        // At least one line under the receiver's tag must start with "Error:".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WifiHotspotAction_RECEIVER")) {
            logged |= item.msg.startsWith("Error:");
        }
        assertTrue(logged);

        // Wi-Fi is re-enabled so the Off case starts from the same state as the On case.
        wifi.setWifiEnabled(true);
        sendAction("0");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(prefix + "Off failed", lastBroadcast("jp.tpon.IGCAST").getStringExtra("COMMENT"));
        // Both actions post notification id 0, and the Off text is read from it, so the later
        // notice replaces the earlier one.
        assertEquals(prefix + "Off failed", notificationText());
    }

    private Activity openSetting(String edit) {
        // This builds the intent the main app sends; SDK false and APPNAME are set on every open,
        // EDIT only when a command is given.
        Intent intent = new Intent("com.almevex.output.SETTING").setPackage(PKG)
                .putExtra("SDK", false).putExtra("APPNAME", "WifiHotspotAction");
        if (edit != null) {
            intent.putExtra("EDIT", edit);
        }
        return Robolectric.buildActivity(WifiHotspotActionActivity.class, intent).setup().get();
    }

    private void sendAction(String value) {
        app.sendBroadcast(new Intent("com.almevex.output.ACTION").setPackage(PKG)
                .putExtra("OUTPUT_CMD", "<output><value>" + value + "</value></output>"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) reads the notification posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The search runs from the newest intent, so after repeated actions the latest one with the
     * action is returned; if none has it, the method fails with an AssertionError rather than
     * returning null.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals the given
     * text, or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
