/*
 * Drives TPONActivity through the fixture's launch, tab and Creater helpers. Which screen each
 * tile or menu item starts is read from the intents Robolectric records. Whether Back ends the
 * activity is read from isFinishing. Each test builds its own activities, and the only state they
 * share lives in those instances.
 */
package com.welvaza.tpon;

import static com.welvaza.tpon.TPONScreenFixture.clickTab;
import static com.welvaza.tpon.TPONScreenFixture.launch;
import static com.welvaza.tpon.TPONScreenFixture.openCreater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The tutorial tiles, the options menu and the Back key. */
@RunWith(RobolectricTestRunner.class)
public class TPONNavigationTest {

    /** The sample tiles start the tutorials, the fourth does nothing; the bottom tiles start gesture and Fire. */
    @Test
    public void tutorialTilesStartTheirScreens() {
        // launch leaves the opening screen, and startButton replaces it with the tutorial grid.
        TPONActivity activity = launch();
        activity.findViewById(R.id.startButton).performClick();
        GridView samples = (GridView) activity.findViewById(R.id.GridView);
        // Positions 0 to 2 map to the classes ending 001 to 003, so i = 0 gives
        // ...BloccoTutorial001.
        for (int i = 0; i < 3; i++) {
            samples.performItemClick(samples, i, i);
            Intent tutorial = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.almevex.main.TUTORIAL_HELP", tutorial.getAction());
            assertEquals("com.almevex.top.BloccoTutorial00" + (i + 1), tutorial.getComponent().getClassName());
        }
        samples.performItemClick(samples, 3, 3);
        // Position 3 starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The bottom grid starts gesture input by explicit class at position 0, and Fire by
        // ACTION_MAIN with an explicit class at position 1.
        GridView bottom = (GridView) activity.findViewById(R.id.GridViewButtom);
        bottom.performItemClick(bottom, 0, 0);
        assertEquals("com.almevex.plugin.apps.event.e013.InputGesture",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bottom.performItemClick(bottom, 1, 1);
        Intent fire = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, fire.getAction());
        assertEquals("com.almevex.plugin.apps.event.e014.E014Input", fire.getComponent().getClassName());
    }

    /** The menu's log setting opens BloccoSetting, its plugin download opens the download page. */
    @Test
    public void optionsMenuOpensLogSettingAndDownloadPage() {
        TPONActivity activity = launch();
        // The menu is filled by calling onCreateOptionsMenu on a RoboMenu, so items are addressed
        // by index: 0 is the log setting and 1 the download page.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("ログ設定", menu.getItem(0).getTitle().toString());

        activity.onOptionsItemSelected(menu.getItem(0));
        Intent setting = shadowOf(activity).getNextStartedActivity();
        // The intent is resolved through the package manager rather than by reading its component,
        // so the check holds whether the intent is explicit or implicit.
        assertEquals(BloccoSetting.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(setting, 0).activityInfo.name);

        activity.onOptionsItemSelected(menu.getItem(1));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.vendor-jp.example/download/", download.getDataString());
    }

    /**
     * Back finishes on the opening, tutorial and help screens, and on Creater unless a panel
     * is open (also when another instance left its panel open).
     */
    @Test
    public void backFinishesExceptOverAnOpenPanel() {
        TPONActivity creater = openCreater();
        // pipe_add opens the add panel, and with the panel open Back leaves the activity running.
        creater.findViewById(R.id.pipe_add).performClick();
        back(creater);
        assertFalse(creater.isFinishing());

        // The order matters: this instance is created while creater's panel is still open.
        TPONActivity tutorial = launch();
        tutorial.findViewById(R.id.startButton).performClick();
        assertNotNull(tutorial.findViewById(R.id.GridView));
        back(tutorial);
        assertTrue(tutorial.isFinishing());

        // The panel is closed only after the other instance has come and gone. The second Back
        // then finishes creater.
        creater.findViewById(R.id.add_pipe_button_close).performClick();
        back(creater);
        assertTrue(creater.isFinishing());

        TPONActivity opening = launch();
        back(opening);
        assertTrue(opening.isFinishing());

        TPONActivity help = launch();
        help.findViewById(R.id.startButton).performClick();
        // Tab 3 is the help screen.
        clickTab(help, 3);
        back(help);
        assertTrue(help.isFinishing());
    }

    private static void back(TPONActivity activity) {
        // Only an ACTION_DOWN event is dispatched. The finishing asserts show the activity acts on
        // the down event alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
