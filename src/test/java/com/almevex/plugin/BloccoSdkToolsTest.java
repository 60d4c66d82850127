/*
 * Robolectric tests of the plugin SDK helpers, each checking outputs against exact expected
 * values: XML parsing of saved inputs, the setting broadcast sent by a share manager, the IG
 * command broadcast and the intents built from it, and the toast helper's views and vibration.
 * Broadcasts and started activities are read back from the shadow of the single Application, so
 * later checks look only at the newest entry through last(). Nothing is reset between steps inside
 * one test, so the order of calls within each test matters.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** BloccoXmlParser, BloccoBaseManager's toast, BloccoShareManager, BloccoIgManager. */
@RunWith(RobolectricTestRunner.class)
public class BloccoSdkToolsTest {

    /**
     * Every test shares this application, whose shadow records all broadcasts and activity starts
     * made through it or through wrappers of it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The <input> entries an output/process plugin saves, one map each. */
    @Test
    public void parseCommandsSplitsTheSavedInputs() throws Exception {
        // Each input element becomes one map holding its type and name attributes and one entry
        // per child element's text, kept in document order.
        ArrayList<Hashtable<String, String>> list = BloccoXmlParser.parseCommands(
                "<output><input type='1' name='msg'><value>hi</value></input>"
                + "<input type='2' name='place'><pid>3</pid><processId>0</processId><command>c</command></input></output>");
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).get("type"));
        assertEquals("msg", list.get(0).get("name"));
        assertEquals("hi", list.get(0).get("value"));
        assertEquals("2", list.get(1).get("type"));
        assertEquals("3", list.get(1).get("pid"));
        assertEquals("0", list.get(1).get("processId"));
        assertEquals("c", list.get(1).get("command"));
    }

    /** finishSetUp sends the plugin's setting keys to the main app. */
    @Test
    public void finishSetUpSendsTheSettingXml() {
        // The wrapper changes only the package name, so the package written into the setting XML
        // can be told apart from the test application's own.
        Context plugin = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "jp.plugin";
            }
        };
        BloccoShareManager share = new BloccoShareManager(plugin, "output");
        share.setEditTextXml("info", "key", "name", true);
        // The false passed here is what appears as the trailing need element of the expected XML.
        share.isInitializationIndispensable(false);
        share.finishSetUp();

        // finishSetUp reports by broadcast, so the newest broadcast on the shared application is
        // the one it sent.
        Intent sent = last(shadowOf(app).getBroadcastIntents());
        assertEquals("com.almevex.share", sent.getAction());
        assertEquals("com.welvaza.tpon", sent.getPackage());
        // The key body is compared verbatim as the manager writes it, with the edit field's info
        // and need true inside the key element.
        assertEquals("<output><package>jp.plugin</package><key value=\"key\" name=\"name\">"
                + "0ls0type0gs0edit0ls0/type0gs00ls0info0gs0info0ls0/info0gs00ls0need0gs0true0ls0/need0gs0"
                + "</key><need>false</need></output>", sent.getStringExtra("SETTING_XML"));
    }

    /** save broadcasts the IG command; invokeIntent builds the IGACTION intent from it. */
    @Test
    public void igSaveAndInvokeIntent() {
        BloccoIgManager ig = new BloccoIgManager(app);
        ig.setActivity("jp.app.Main");
        ig.setComment("comment");
        ig.setCommand("k", "v");
        // save both returns the command XML and broadcasts it, so the returned string and the
        // COMMAND extra are checked against the same expected text.
        String xml = ig.save();

        // With no local package set, the package element carries the calling application's
        // package, and each setCommand pair becomes an element named by its key.
        String expected = "<ig><package>" + app.getPackageName() + "</package><activity>jp.app.Main</activity><k>v</k></ig>";
        assertEquals(expected, xml);
        Intent sent = last(shadowOf(app).getBroadcastIntents());
        assertEquals("jp.tpon.IGCAST", sent.getAction());
        assertEquals(expected, sent.getStringExtra("COMMAND"));
        assertEquals("comment", sent.getStringExtra("COMMENT"));
        assertEquals(app.getPackageName(), sent.getStringExtra("PACKAGE"));

        // a local plugin's package "com.welvaza.tpon|..." opens inside com.welvaza.tpon
        String local = "<ig><package>com.welvaza.tpon|jp.local</package><activity>jp.local.Main</activity></ig>";
        // The package before the vertical bar becomes the component's package and the activity
        // element becomes its class name.
        Intent open = ig.invokeIntent(local, app);
        assertEquals("com.almevex.output.IGACTION", open.getAction());
        assertEquals("com.welvaza.tpon", open.getComponent().getPackageName());
        assertEquals("jp.local.Main", open.getComponent().getClassName());
        assertEquals(local, open.getStringExtra("COMMAND"));
        // assertEquals on the whole flag set means NEW_TASK must be the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, open.getFlags());
    }

    /** A new manager starts with nothing set; invokeResult opens a local plugin's activity once. */
    @Test
    public void igManagerStartsEmptyAndInvokeResultOpensOnce() {
        BloccoIgManager local = new BloccoIgManager(app);
        local.setLocalPkg("jp.local");
        local.setActivity("jp.local.Main");
        local.setComment("comment");
        // This XML carries the local package set above, which invokeResult uses to open the
        // activity inside the host package.
        String localXml = local.save();

        String xml = new BloccoIgManager(app).save();
        assertEquals("<ig><package>" + app.getPackageName() + "</package><activity></activity></ig>", xml);
        // An empty activity element parses to an empty string rather than a missing key.
        assertEquals("", BloccoIgManager.parseCommand(xml).get("activity"));

        local.invokeResult(localXml, app);
        // The start may be posted to the main looper, so the clock is moved 10 ms forward before
        // the started activities are read.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welvaza.tpon", started.getComponent().getPackageName());
        assertEquals("jp.local.Main", started.getComponent().getClassName());
        // A second read returning null proves invokeResult started the activity exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The head toast shows the message with the icon on the left; the normal one on the right, and vibrates. */
    @Test
    public void bloccoToastShowsTheMessageWithItsIcon() {
        BloccoBaseManager.BloccoToast(app, "head", BloccoBaseManager.BLOCCO_HEAD);
        TextView head = (TextView) ShadowToast.getLatestToast().getView();
        // The head style wraps the message in one newline on each side; index 0 of the compound
        // drawables is the left one.
        assertEquals("\nhead\n", head.getText().toString());
        assertNotNull(head.getCompoundDrawables()[0]);

        BloccoBaseManager.BloccoToast(app, "normal", BloccoBaseManager.BLOCCO_NORMAL);
        TextView normal = (TextView) ShadowToast.getLatestToast().getView();
        assertNull(normal.getCompoundDrawables()[0]);
        // Index 2 of the compound drawables is the right one, so the normal style moves the icon
        // from left to right.
        assertNotNull(normal.getCompoundDrawables()[2]);
        // Only the normal toast is checked for vibration; the shadow records a 100 ms duration.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * An empty list makes get(-1) throw, so each caller must have sent at least one broadcast
     * before calling.
     */
    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
