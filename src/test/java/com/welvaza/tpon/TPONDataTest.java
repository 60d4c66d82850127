/*
 * Writes plugin and plan rows straight into the providers through the ContentResolver, using the
 * same column names the registration code writes, and reads them back through TPONPluginManager.
 * This checks that the providers and the manager agree on each column. Plans are created and
 * changed through BloccoServiceManager and TPONPluginManager, and their service starts and stops
 * are read from Robolectric's record. The assertions on pid 1 rely on each test starting from
 * empty tables.
 */
package com.welvaza.tpon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;

import com.almevex.plugin.process.BloccoProcessData;
import com.almevex.setting.Blocco;
import com.welvaza.tpon.pipe.TPONPipeData;
import com.welvaza.tpon.pipe.TPONPipes;
import com.welvaza.tpon.plugin.TPONEventData;
import com.welvaza.tpon.plugin.TPONInputData;
import com.welvaza.tpon.plugin.TPONOutputData;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Plugin records, plans and the log flag kept by the providers, through TPONPluginManager and BloccoServiceManager. */
@RunWith(RobolectricTestRunner.class)
public class TPONDataTest {

    private Application app;
    private ContentResolver cr;
    /**
     * Every read in these tests goes through mgr and every write through cr, so each assertion
     * crosses from provider to manager.
     */
    private TPONPluginManager mgr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        mgr = TPONPluginManager.getInstance(app);
    }

    /** A row in the columns TPONReceiver's add*Plugin writes. */
    private static ContentValues row(String... kv) {
        // Arguments alternate key and value, so row("a", "1", "b", "2") gives {a=1, b=2}. An odd
        // count throws on kv[i + 1]. Every value is stored as a String, so callers put integer
        // columns separately.
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put(kv[i], kv[i + 1]);
        }
        return v;
    }

    private void addEvent(String pkg, String service, int format, int appType) {
        // The activity is always pkg + ".Act". format_type and appType are added as ints below,
        // because row only takes strings.
        ContentValues v = row("name", "Event " + pkg, "package", pkg, "activity", pkg + ".Act",
                "service", service, "intro", "intro", "url", "http://www.vendor.example");
        v.put("format_type", format);
        v.put("appType", appType);
        cr.insert(TPONPlugins.TPONEvent.CONTENT_URI, v);
    }

    @Test
    public void pluginRecordsAreStoredUpdatedByPackageAndReadBack() {
        // This is the first event row, so it gets pid 1, which the asserts below use.
        addEvent("jp.ev", "jp.ev.Svc", 1, 1);
        // The update is selected by package and changes only name and service, so format_type
        // stays 1, as checked below.
        cr.update(TPONPlugins.TPONEvent.CONTENT_URI, row("name", "Event 2", "service", "jp.ev.Svc2"),
                "package=?", new String[] { "jp.ev" });
        TPONEventData e = mgr.getEventByPkgname("jp.ev");
        assertEquals(1, e.pid);
        assertEquals("Event 2", e.name);
        // getEventById reaches the same row by its pid rather than by package.
        assertEquals("jp.ev.Svc2", mgr.getEventById(1).serviceName);
        assertEquals(1, e.formatType);
        assertEquals(1, mgr.getEvents().size());

        // A package value with a "|" prefix is stored whole and found again only by that same full
        // string.
        ContentValues o = row("name", "Out", "package", "com.welvaza.tpon|jp.out", "activity", "jp.out.Act",
                "receiver", "jp.out.Rec", "intro", "i", "url", "u");
        o.put("appType", 2);
        cr.insert(TPONPlugins.TPONOutput.CONTENT_URI, o);
        cr.update(TPONPlugins.TPONOutput.CONTENT_URI, row("receiver", "jp.out.Rec2"),
                "package=?", new String[] { "com.welvaza.tpon|jp.out" });
        TPONOutputData out = mgr.getOutputByPkgname("com.welvaza.tpon|jp.out");
        assertEquals("jp.out.Rec2", out.receiverName);
        assertEquals(2, out.appType);
        assertEquals(1, mgr.getOutputs().size());

        // informat, outformat and invoke arrive as strings
        cr.insert(TPONPlugins.TPONInput.CONTENT_URI, row("name", "In", "pname", "intro", "pkgname", "jp.in",
                "activity", "jp.in.Act", "service", "jp.in.Svc", "command", "<c/>", "informat", "8192",
                "outformat", "8192", "process", "0", "invoke", "1"));
        // Input rows are selected by pkgname, not by package as events and outputs are.
        cr.update(TPONPlugins.TPONInput.CONTENT_URI, row("outformat", "4"), "pkgname=?", new String[] { "jp.in" });
        // After the update, outformat is 4, so a query for 8192 finds nothing, even though
        // informat is still 8192.
        assertEquals(0, mgr.getInputs(8192).size());
        // A mask of 4 | 1, that is 5, still finds the row whose outformat is 4.
        ArrayList<TPONInputData> inputs = mgr.getInputs(4 | 1);
        assertEquals("intro", inputs.get(0).pname);
        assertEquals(1, inputs.get(0).invoke);
        // The array holds the package at [0], informat as the stored string at [1], and the
        // service at [2].
        String[] in = mgr.getInputByPid("1");
        assertEquals("jp.in", in[0]);
        assertEquals("8192", in[1]);
        assertEquals("jp.in.Svc", in[2]);

        ContentValues p = row("name", "Proc", "package", "com.welvaza.tpon", "activity", "x.P002Activity",
                "service", "x.P002Service", "intro", "i");
        // Process rows carry outputFormat and type as ints, and getProcess below filters on
        // outputFormat.
        p.put("outputFormat", 8192);
        p.put("type", 2);
        cr.insert(TPONPlugins.TPONProcess.CONTENT_URI, p);
        // Process rows are updated by their activity column.
        cr.update(TPONPlugins.TPONProcess.CONTENT_URI, row("intro", "i2"), "activity=?",
                new String[] { "x.P002Activity" });
        ArrayList<BloccoProcessData> procs = mgr.getProcess(8192);
        assertEquals("i2", procs.get(0).introText);
        assertEquals(2, procs.get(0).type);
        // Index 1 of getProcessByPid's array is the service class.
        assertEquals("x.P002Service", mgr.getProcessByPid("1")[1]);

        // uninstall: the deleted count is what TPONReceiver tests
        assertEquals(1, cr.delete(TPONPlugins.TPONEvent.CONTENT_URI, "package=?", new String[] { "jp.ev" }));
        // The manager gives null, not an empty object, for a package that has no row.
        assertNull(mgr.getEventByPkgname("jp.ev"));
    }

    @Test
    public void planIsSavedReadEditedSwitchedAndDeleted() {
        // These two rows get pids 1 and 2, the ids that savePlan's first two slots refer to.
        addEvent("jp.ev", "jp.ev.Svc", 1, 1);
        addEvent("com.welvaza.tpon|jp.local", "jp.local.Svc", 2, 2);
        BloccoServiceManager bsm = new BloccoServiceManager(app);
        // The uid string is the plan's key in every later call on bsm and mgr.
        String uid = "1500";
        // Slot 3 keeps an event id without a package, which stopPlan passes over.
        bsm.savePlan(uid, "Plan", new int[] { 1, 2, 9, 0, 0 },
                new String[] { "jp.ev", "com.welvaza.tpon|jp.local", null, null, null },
                new String[] { "<a/>", "<b/>", null, null, null }, new int[] { 1, 2, 0, 0, 0 },
                1, "jp.out", "<output></output>", 1);
        // startPlan sends one service start per event slot that has a package. Slot 1 is addressed
        // by action and package, slot 2 by its service class.
        bsm.startPlan(uid);

        // Started services are queued in the order they were issued, so each getNextStartedService
        // call takes the next one.
        ShadowApplication sa = shadowOf(app);
        Intent s1 = sa.getNextStartedService();
        assertEquals("com.almevex.event.SERVICE_START", s1.getAction());
        assertEquals("jp.ev", s1.getPackage());
        assertEquals("<a/>", s1.getStringExtra("COMMAND"));
        assertEquals(uid, s1.getStringExtra("UID"));
        Intent s2 = sa.getNextStartedService();
        assertEquals("jp.local.Svc", s2.getComponent().getClassName());
        assertEquals("<b/>", s2.getStringExtra("COMMAND"));

        // event_result is 1 while the plan runs. Slot 3 keeps id 9 but its package reads back as
        // null.
        TPONPipeData d = mgr.getPipesByUid(uid).get(0);
        assertEquals(1, d.event_result);
        assertEquals("jp.ev", d.event1_pkg);
        assertNull(d.event3_pkg);
        assertEquals(1, mgr.getPipesByPkgName("com.welvaza.tpon|jp.local").size());

        mgr.updateTitlePipe(uid, "Plan 2");
        // Here the arrays are ids, commands, packages and types. savePlan takes packages before
        // commands. Zero and null entries leave the slot as it was, so event1_pkg is still
        // "jp.ev".
        mgr.updateEventPipe(uid, new int[] { 0, 2, 0, 0, 2 }, new String[] { null, "<c/>", null, null, "<e/>" },
                new String[] { null, "com.welvaza.tpon|jp.local", null, null, "com.welvaza.tpon|jp.local" },
                new int[] { 0, 2, 0, 0, 2 });
        // The arguments are the output id, then the command, then the package, the reverse of
        // savePlan's package-then-command order.
        mgr.updateOutputPipe(uid, 3, "<output>x</output>", "jp.out2");
        d = mgr.getPipesByUid(uid).get(0);
        assertEquals("Plan 2", d.title);
        assertEquals("<c/>", d.event2_cmd);
        assertEquals("<e/>", d.event5_cmd);
        assertEquals("jp.ev", d.event1_pkg);
        assertEquals("jp.out2", d.output_pkg);
        assertEquals("<output>x</output>", d.output_cmd);

        // Stopping sets event_result to 0, and after it getPipesByPkgName no longer returns this
        // plan for "jp.ev".
        bsm.stopPlan(uid, BloccoServiceManager.PLAN_ONLY_STOP);
        assertEquals(0, mgr.getPipesByUid(uid).get(0).event_result);
        assertTrue(mgr.getPipesByPkgName("jp.ev").isEmpty());
        // The stop reaches slot 1's plugin both as a started service carrying the STOP action and
        // as a stopService call.
        Intent stop = sa.getNextStartedService();
        assertEquals("com.almevex.event.SERVICE_STOP", stop.getAction());
        assertEquals("jp.ev", stop.getPackage());
        assertEquals("com.almevex.event.SERVICE_STOP", sa.getNextStoppedService().getAction());

        // TPONActivity.deletePlan
        cr.delete(TPONPipes.TPONPipe.CONTENT_URI, "uid=" + uid, null);
        assertTrue(mgr.getPipes().isEmpty());
    }

    @Test
    public void logFlagIsWrittenWithoutSelectionAndRead() {
        // A fresh setting row has log 0.
        assertEquals(0, mgr.getSetting().log);
        ContentValues v = new ContentValues();
        v.put("log", 1);
        // A null selection updates the setting row without naming it.
        cr.update(Blocco.Setting.CONTENT_URI, v, null, null);
        assertEquals(1, mgr.getSetting().log);
    }
}
