/*
 * Robolectric tests of the main TPON activity launched as the launcher would launch it: the
 * opening screen and its Start button, the header tabs that swap the screen content, and the setup
 * work done on launch. launch() checks that the manifest resolves the launcher intent to
 * TPONActivity, builds the activity and runs pending main-looper work. The setup test reads the
 * shared plugin manager singleton and the application's broadcast record, so the second launch in
 * that test is compared against counts collected after the first.
 */
package com.welvaza.tpon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TPONActivityStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TPONActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.welvaza.tpon");
        // Resolving the launcher intent confirms the manifest makes this activity the launcher
        // entry for the package.
        assertEquals(TPONActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        ActivityController<TPONActivity> controller = Robolectric.buildActivity(TPONActivity.class, launcher).setup();
        // Work posted to the main looper during setup runs here, so tests see the finished screen
        // and setup.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The opening screen; Start shows the tutorial screen. Writes the opening screen's screenshot. */
    @Test
    public void openingScreenStartShowsTutorial() throws IOException {
        TPONActivity activity = launch();
        View start = activity.findViewById(R.id.startButton);
        assertNotNull(start);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the layout must already have run in
        // launch().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs does nothing when the folder exists; the path is relative to the working
        // directory of the test run.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/tpon.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        start.performClick();
        assertNotNull(activity.findViewById(R.id.GridView));
        assertNotNull(activity.findViewById(R.id.GridViewButtom));
        // Start replaces the opening layout, so its button is no longer found in the view tree.
        assertNull(activity.findViewById(R.id.startButton));
    }

    /** The header tabs switch screens; Share does nothing; Help shows the help screen. */
    @Test
    public void headerTabsSwitchScreens() {
        TPONActivity activity = launch();
        activity.findViewById(R.id.startButton).performClick();

        // Position 3 is Help, whose screen keeps the tab grid but drops both the main grid and the
        // plan add button.
        clickTab(activity, 3);
        assertNotNull(activity.findViewById(R.id.topTutorialGridView));
        assertNull(activity.findViewById(R.id.GridView));
        assertNull(activity.findViewById(R.id.pipe_add));

        clickTab(activity, 1);
        assertNotNull(activity.findViewById(R.id.pipe_add));

        clickTab(activity, 2);
        // Share at position 2 leaves the screen unchanged, so the Creater screen's add button
        // chosen at position 1 stays present.
        assertNotNull("Share is disabled", activity.findViewById(R.id.pipe_add));

        clickTab(activity, 0);
        assertNotNull(activity.findViewById(R.id.GridView));
        assertNull(activity.findViewById(R.id.pipe_add));
    }

    /** Log flag on, service started and bound, built-in plugins registered, installed packages asked once per version. */
    @Test
    public void launchSetUpRegistersOncePerVersion() {
        // An extra installed package gives the launch a non-built-in package to send install
        // requests to.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.plugin";
        shadowOf(app.getPackageManager()).installPackage(other);

        launch();
        TPONPluginManager mgr = TPONPluginManager.getInstance(app);
        assertEquals(1, mgr.getSetting().log);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, TPONService.class), started.getComponent());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

        assertFalse(mgr.getEvents().isEmpty());
        assertFalse(mgr.getOutputs().isEmpty());
        assertFalse(mgr.getProcess(0x08).isEmpty());
        int events = mgr.getEvents().size();

        List<String> asked = installRequests("org.example.plugin");
        // One request per kind (event, output, input) is expected, so exactly three matching
        // actions.
        assertEquals(3, asked.size());
        assertTrue(asked.contains("com.almevex.event.INSTALL"));
        assertTrue(asked.contains("com.almevex.output.INSTALL"));
        assertTrue(asked.contains("com.almevex.input.INSTALL"));

        // The same version again: no second registration round.
        launch();
        assertEquals(3, installRequests("org.example.plugin").size());
        assertEquals(events, mgr.getEvents().size());
    }

    private List<String> installRequests(String pkg) {
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts aimed at the given package with an action ending in .INSTALL are
            // counted; all others are skipped.
            if (pkg.equals(sent.getPackage()) && sent.getAction().endsWith(".INSTALL")) {
                actions.add(sent.getAction());
            }
        }
        return actions;
    }

    private static void clickTab(TPONActivity activity, int position) {
        // The grid is looked up again on each call because switching screens can replace the
        // views.
        GridView tabs = (GridView) activity.findViewById(R.id.topTutorialGridView);
        // The position is passed as the item id too, and idling afterwards lets the screen switch
        // finish before assertions.
        tabs.performItemClick(tabs, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
