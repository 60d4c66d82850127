/*
 * Shared helpers for the screen tests. They register plugins by sending the same install
 * broadcasts the SDK managers send, launch TPONActivity as the launcher does, switch tabs, save
 * plans through BloccoServiceManager, and find list rows by their text. Every helper that sends or
 * clicks idles the main looper afterwards, so callers can assert straight away. savePlan needs the
 * event plugin and WifiHotspotAction registered first.
 */
package com.welvaza.tpon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.tpon.pipe.TPONPipeData;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The external plugin apps the screen tests use: an event plugin the tests declare by
 * its install broadcast, and WifiHotspotAction as the output. Also the way a user reaches a screen.
 */
final class TPONScreenFixture {
    /**
     * savePlan looks this package up, so installEventPlugin(EVENT_PKG, ...) must run before it.
     */
    static final String EVENT_PKG = "org.example.event";
    static final String WIFI_PKG = "net.symelia.android.blocco.WifiHotspotAction";
    static final String WIFI_NAME = "WifiHotspotAction";
    /** What WifiHotspotActionActivity's Save returns with the toggle on. */
    static final String WIFI_ON = "<output><input type='1' name='value'><value>1</value></input></output>";
    /**
     * It differs from WIFI_ON only in the value 0.
     */
    static final String WIFI_OFF = "<output><input type='1' name='value'><value>0</value></input></output>";

    private TPONScreenFixture() {
    }

    static void idle() {
        // This runs every main-looper task that is already due, such as queued broadcasts and
        // posted UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An installed plugin app. */
    private static void installApp(String pkg) {
        // Only the package name is set, which is enough for the package manager to list the app as
        // installed.
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The registration an SDK event plugin sends (BloccoEventManager.install). */
    static void installEventPlugin(String pkg, int format) {
        installApp(pkg);
        // setPackage limits the broadcast to the app's own package.
        Intent install = new Intent("com.almevex.main.EVENT_INSTALL").setPackage("com.welvaza.tpon");
        install.putExtra("PKGNAME", pkg);
        install.putExtra("APPNAME", "Event " + pkg);
        install.putExtra("ACTNAME", "EventActivity");
        install.putExtra("SERNAME", "EventService");
        install.putExtra("INTRO", "intro");
        // OUTPUT_FORMAT is an int, and it becomes the event's stored format.
        install.putExtra("OUTPUT_FORMAT", format);
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        idle();
    }

    /** WifiHotspotActionInstaller's registration (BloccoOutputManager.install). */
    static void installWifiHotspotAction() {
        installApp(WIFI_PKG);
        // Output registrations carry RECNAME for the receiver class and no OUTPUT_FORMAT.
        Intent install = new Intent("com.almevex.main.OUTPUT_INSTALL").setPackage("com.welvaza.tpon");
        install.putExtra("PKGNAME", WIFI_PKG);
        install.putExtra("APPNAME", WIFI_NAME);
        install.putExtra("ACTNAME", "WifiHotspotActionActivity");
        install.putExtra("RECNAME", "WifiHotspotActionReceiver");
        install.putExtra("INTRO", "Wi-Fi hotspot");
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        idle();
    }

    /** The launcher start; the first one registers the built-in plugins. */
    static TPONActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.welvaza.tpon");
        // setup() takes the activity through create, start and resume.
        TPONActivity activity = Robolectric.buildActivity(TPONActivity.class, launcher).setup().get();
        // Idling lets the built-in plugin registration that the first launch posts finish before
        // the caller looks anything up.
        idle();
        return activity;
    }

    /** Start, then the Creater tab. */
    static TPONActivity openCreater() {
        TPONActivity activity = launch();
        activity.findViewById(R.id.startButton).performClick();
        // Tab 1 is Creater.
        clickTab(activity, 1);
        return activity;
    }

    static void clickTab(TPONActivity activity, int position) {
        GridView tabs = (GridView) activity.findViewById(R.id.topTutorialGridView);
        // The position doubles as the item id, and the idle lets the screen switch finish.
        tabs.performItemClick(tabs, position, position);
        idle();
    }

    /** A plan as the add panel saves it: the event plugin in slot 1, WifiHotspotAction as output. */
    static void savePlan(String uid, String title, String eventCmd, int running) {
        TPONPluginManager mgr = TPONPluginManager.getInstance(RuntimeEnvironment.getApplication());
        // If the plugin is not registered the manager returns null, and .pid throws.
        int eventId = mgr.getEventByPkgname(EVENT_PKG).pid;
        int outputId = mgr.getOutputByPkgname(WIFI_PKG).pid;
        // The arguments are uid, title, event ids, packages, commands, types, output id, output
        // package, output command and running flag. Only slot 1 is filled, and the output command
        // is always WIFI_ON.
        new BloccoServiceManager(RuntimeEnvironment.getApplication()).savePlan(uid, title,
                new int[] { eventId, 0, 0, 0, 0 }, new String[] { EVENT_PKG, null, null, null, null },
                new String[] { eventCmd, null, null, null, null }, new int[] { 0x20, 0, 0, 0, 0 },
                outputId, WIFI_PKG, WIFI_ON, running);
    }

    static TPONPipeData plan(String title) {
        // The first pipe with exactly this title wins, and null means none matched.
        ArrayList<TPONPipeData> pipes = TPONPluginManager.getInstance(RuntimeEnvironment.getApplication()).getPipes();
        for (TPONPipeData pipe : pipes) {
            if (title.equals(pipe.title)) {
                return pipe;
            }
        }
        return null;
    }

    /** Taps the row that shows name in the plugin picker that is open. */
    static void pick(String name) {
        // The newest alert dialog is taken to be the picker, so this throws if no dialog has been
        // shown.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) picker.findViewById(R.id.app_list_view);
        int position = rowOf(list, name);
        // A null view is passed, and the position is also used as the id.
        list.performItemClick(null, position, position);
        idle();
    }

    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built fresh from the adapter with no recycled view, so every row
            // is checked, not only those on screen.
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        // This fails the test with a message, so the -1 after it is never reached.
        assertTrue("no row shows " + text, false);
        return -1;
    }

    /**
     * This is a depth-first search for any TextView, buttons and edit fields included, whose text
     * equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
