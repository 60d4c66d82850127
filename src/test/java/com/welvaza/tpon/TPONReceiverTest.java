/*
 * Sends registration, package and boot broadcasts to TPONReceiver and checks what it stored
 * through TPONPluginManager, along with the intents it sent or started. installPlugins is the
 * shared step. It installs a fake plugin app, registers all four plugin kinds the way their apps
 * do, and idles the main looper so the receiver has run before anything is asserted. Package
 * broadcasts carry data, so deliver checks that the manifest routes them to TPONReceiver and then
 * calls onReceive itself.
 */
package com.welvaza.tpon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.almevex.plugin.BloccoEventManager;
import com.almevex.plugin.BloccoInputManager;
import com.almevex.plugin.BloccoOutputManager;
import com.almevex.plugin.format.TextData;
import com.almevex.plugin.process.BloccoProcessData;
import com.welvaza.tpon.plugin.TPONInputData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TPONReceiver reached by broadcast: plugin registration, package added/removed, boot. */
@RunWith(RobolectricTestRunner.class)
public class TPONReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed plugin app: its context, as the SDK sees it, names its own package. */
    private Context plugin(final String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only getPackageName is overridden, so an SDK manager reports pkg as the sender while
        // every other call goes to app.
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return pkg;
            }
        };
    }

    /** Event, output and input plugins install through the SDK; a process plugin sends jp.tpon.PROCESS_INSTALL. */
    private void installPlugins(String pkg) {
        BloccoEventManager event = new BloccoEventManager(plugin(pkg, "Rain"));
        event.setService(pkg + ".EventService");
        event.setOutputFormatType(TextData.type);
        event.install();
        BloccoOutputManager output = new BloccoOutputManager(plugin(pkg, "Rain"));
        output.setReceiver(pkg + ".OutputReceiver");
        output.install();
        BloccoInputManager input = new BloccoInputManager(plugin(pkg, "Rain"));
        input.setService(pkg + ".InputService");
        input.setOutputFormatType(TextData.type);
        input.install();
        // The process plugin is registered by sending its broadcast and extras directly, not
        // through an SDK manager.
        app.sendBroadcast(new Intent("jp.tpon.PROCESS_INSTALL").putExtra("APPNAME", "Upper").putExtra("PKGNAME", pkg)
                .putExtra("ACTNAME", pkg + ".ProcessActivity").putExtra("SERNAME", pkg + ".ProcessService")
                .putExtra("OUTPUT_FORMAT", TextData.type));
        // Idling the looper delivers the queued broadcasts to TPONReceiver before the test reads
        // the providers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Install broadcasts of each kind are stored. */
    @Test
    public void installBroadcastsRegisterEachKindOfPlugin() {
        installPlugins("jp.plugin.rain");
        TPONPluginManager mgr = TPONPluginManager.getInstance(app);

        assertEquals("Rain", mgr.getEventByPkgname("jp.plugin.rain").name);
        assertEquals("jp.plugin.rain.EventService", mgr.getEventByPkgname("jp.plugin.rain").serviceName);
        // formatType is the value given to setOutputFormatType.
        assertEquals(TextData.type, mgr.getEventByPkgname("jp.plugin.rain").formatType);
        assertEquals("jp.plugin.rain.OutputReceiver", mgr.getOutputByPkgname("jp.plugin.rain").receiverName);
        ArrayList<TPONInputData> inputs = mgr.getInputs(TextData.type);
        assertEquals(1, inputs.size());
        assertEquals("jp.plugin.rain", inputs.get(0).pkgname);
        assertEquals("jp.plugin.rain.InputService", inputs.get(0).service);
        ArrayList<BloccoProcessData> processes = mgr.getProcess(TextData.type);
        assertEquals(1, processes.size());
        // The process name comes from the APPNAME extra ("Upper"), not from the app label.
        assertEquals("Upper", processes.get(0).name);
    }

    /**
     * A package broadcast, delivered as the system does by the manifest's filter (Robolectric registers
     * manifest receivers by their actions only, so it would not match an intent with data).
     */
    private void deliver(Intent intent) {
        // This throws if no receiver matches, and fails if TPONReceiver is not the first match.
        assertEquals(TPONReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        new TPONReceiver().onReceive(app, intent);
    }

    /** A new package is asked to register; a removed package's records are gone. */
    @Test
    public void packageAddedIsAskedToRegisterAndRemovedIsForgotten() {
        // The package name travels as the data URI's "package:" part.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:jp.plugin.rain")));
        // This advances the main looper by 100 ms, so work the receiver posted, delayed posts
        // included, runs before the recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> asked = new ArrayList<String>();
        // Only broadcasts addressed to the new package are collected. The expected list fixes
        // their order: event, output, input, with no process request.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("jp.plugin.rain".equals(sent.getPackage())) {
                asked.add(sent.getAction());
            }
        }
        assertEquals(List.of("com.almevex.event.INSTALL", "com.almevex.output.INSTALL", "com.almevex.input.INSTALL"), asked);

        // The records must exist before the removal, or the null checks below would pass without
        // proving anything.
        installPlugins("jp.plugin.rain");
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:jp.plugin.rain")));
        TPONPluginManager mgr = TPONPluginManager.getInstance(app);
        assertNull(mgr.getEventByPkgname("jp.plugin.rain"));
        assertNull(mgr.getOutputByPkgname("jp.plugin.rain"));
        assertEquals(0, mgr.getInputs(TextData.type).size());
    }

    /** Boot completed starts TPONService; the system's restart of the sticky service has no intent. */
    @Test
    public void bootCompletedStartsTheService() {
        // This broadcast carries no data, so a plain sendBroadcast reaches the manifest receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TPONService.class.getName(), started.getComponent().getClassName());
        assertEquals("jp.tpon.INSTALL", started.getAction());
        // The started intent is run with startId 1. A system restart is then simulated with a null
        // intent and startId 2, and the test passes if neither throws.
        Robolectric.buildService(TPONService.class, started).create().startCommand(0, 1);
        Robolectric.buildService(TPONService.class).create().get().onStartCommand(null, 0, 2);
    }
}
