/*
 * Robolectric tests of the Creater screen, where plans are listed, added, switched on and off,
 * deleted and edited. Each test installs a fixture event plugin and a Wi-Fi hotspot output plugin,
 * opens the screen with openCreater, and stands in for the plugins' setting screens by feeding
 * results back with receiveResult. Saved plans are read back by title through plan(), and the
 * plugin manager singleton gives the stored plan count. Event service starts and stops are read
 * from the application's started-service record, which tests clear before the step they check so
 * the next read belongs to that step.
 */
package com.welvaza.tpon;

import static com.welvaza.tpon.TPONScreenFixture.EVENT_PKG;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_NAME;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_OFF;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_ON;
import static com.welvaza.tpon.TPONScreenFixture.WIFI_PKG;
import static com.welvaza.tpon.TPONScreenFixture.openCreater;
import static com.welvaza.tpon.TPONScreenFixture.pick;
import static com.welvaza.tpon.TPONScreenFixture.plan;
import static com.welvaza.tpon.TPONScreenFixture.savePlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almevex.plugin.BloccoEditManager;
import com.welvaza.tpon.pipe.TPONPipeData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Creater screen: plan list, add, switch, delete and detail. */
@RunWith(RobolectricTestRunner.class)
public class TPONCreaterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test sees the event plugin with type 0x20 and the hotspot
     * output in its picker.
     */
    @Before
    public void installPlugins() {
        TPONScreenFixture.installEventPlugin(EVENT_PKG, 0x20);
        TPONScreenFixture.installWifiHotspotAction();
    }

    /** One row per plan with its on/off and an unchecked delete box; no plans show the empty state. */
    @Test
    public void planListShowsEachPlanOrTheEmptyState() {
        // With no plans stored, the empty-state layout shows and the list stays hidden.
        TPONActivity activity = openCreater();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ListLayout02).getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());

        // The last argument is what the row's on/off shows: Plan A with 1 is checked and Plan B
        // with 0 is not.
        savePlan("100", "Plan A", "<event><mode>1</mode></event>", 1);
        savePlan("200", "Plan B", "<event><mode>1</mode></event>", 0);
        activity = openCreater();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ListLayout02).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Each row holds the on/off toggle at child 0, the title at child 1 and the delete check
        // box at child 2.
        assertEquals("Plan A", ((TextView) row(list, 0).getChildAt(1)).getText().toString());
        assertTrue(((ToggleButton) row(list, 0).getChildAt(0)).isChecked());
        assertFalse(((ToggleButton) row(list, 1).getChildAt(0)).isChecked());
        assertFalse(((CheckBox) row(list, 1).getChildAt(2)).isChecked());
    }

    /**
     * Name (placeholder, error dialog), an event and the output through the picker and the
     * plugins' screens, Save stores and starts the plan and closes the panel; the next plan starts
     * with no output, so it cannot be saved without one; Close.
     */
    @Test
    public void addPanelSavesAndStartsAPlan() {
        TPONActivity activity = openCreater();
        activity.findViewById(R.id.pipe_add).performClick();
        View panel = activity.findViewById(R.id.dialog_add);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Saving with an empty name shows an error dialog, whose text is compared verbatim.
        activity.findViewById(R.id.add_pipe_button).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("プラン名を設定してください。", shadowOf(error).getMessage().toString());
        error.dismiss();
        EditText name = (EditText) activity.findViewById(R.id.EditText01);
        // Focusing the field must not fill in any text; the name stays empty until set.
        name.requestFocus();
        assertEquals("", name.getText().toString());
        name.setText("Plan A");

        activity.findViewById(R.id.add_pipe_button_event1).performClick();
        pick("Event " + EVENT_PKG);
        IntentForResult event = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.almevex.event.SETTING", event.intent.getAction());
        assertEquals(EVENT_PKG, event.intent.getPackage());
        // A new plan's event screen gets no EDIT extra; only the detail flow passes the stored
        // command.
        assertFalse(event.intent.hasExtra("EDIT"));
        // The result intent's COMMAND extra stands for what the plugin's own setting screen would
        // return.
        shadowOf(activity).receiveResult(event.intent, Activity.RESULT_OK,
                new Intent().putExtra("COMMAND", "<event><mode>1</mode></event>"));
        // A second event's icon leaves the output slot on the screen.
        TPONScreenFixture.installEventPlugin("org.example.event2", 0x20);
        // Filling the second event slot changes the panel's row, and the next assertion checks
        // that the output button still fits fully across the screen.
        activity.findViewById(R.id.add_pipe_button_event2).performClick();
        pick("Event org.example.event2");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("COMMAND", "<event><mode>2</mode></event>"));
        assertOnScreen(activity.findViewById(R.id.add_pipe_button_output));

        activity.findViewById(R.id.add_pipe_button_output).performClick();
        pick(WIFI_NAME);
        IntentForResult output = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.almevex.output.SETTING", output.intent.getAction());
        assertEquals(WIFI_PKG, output.intent.getPackage());
        shadowOf(activity).receiveResult(output.intent, Activity.RESULT_OK, new Intent().putExtra("COMMAND", WIFI_ON));

        // Clearing the record makes the next started service the one sent by this save.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.add_pipe_button).performClick();
        TPONPipeData saved = plan("Plan A");
        assertEquals(EVENT_PKG, saved.event1_pkg);
        assertEquals("<event><mode>1</mode></event>", saved.event1_cmd);
        assertEquals(0x20, saved.event1_type);
        assertEquals(WIFI_PKG, saved.output_pkg);
        assertEquals(WIFI_ON, saved.output_cmd);
        // A newly saved plan is stored as on, with event_result 1, and its event service is
        // started with the plan's uid.
        assertEquals(1, saved.event_result);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.almevex.event.SERVICE_START", start.getAction());
        assertEquals(EVENT_PKG, start.getPackage());
        assertEquals(saved.uid, start.getStringExtra("UID"));
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());

        // Plan B gets an event but no output, so Save must refuse it and plan() returns null.
        activity.findViewById(R.id.pipe_add).performClick();
        ((EditText) activity.findViewById(R.id.EditText01)).setText("Plan B");
        activity.findViewById(R.id.add_pipe_button_event1).performClick();
        pick("Event " + EVENT_PKG);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("COMMAND", "<event><mode>2</mode></event>"));
        activity.findViewById(R.id.add_pipe_button).performClick();
        assertNull(plan("Plan B"));
        activity.findViewById(R.id.add_pipe_button_close).performClick();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // Only Plan A is stored after Close, so the refused plan left nothing behind.
        assertEquals(1, TPONPluginManager.getInstance(app).getPipes().size());
    }

    /** The row's on/off stops the plan (its event service is stopped) and starts it again. */
    @Test
    public void rowSwitchStopsAndStartsThePlan() {
        savePlan("100", "Plan A", "<event><mode>1</mode></event>", 1);
        TPONActivity activity = openCreater();
        ToggleButton onOff = (ToggleButton) row((ListView) activity.findViewById(R.id.listview), 0).getChildAt(0);

        // Cleared so the next started service is the one sent by this toggle click.
        shadowOf(app).clearStartedServices();
        onOff.performClick();
        assertEquals(0, plan("Plan A").event_result);
        // Stopping is sent to the event plugin as a started-service intent, like starting.
        assertEquals("com.almevex.event.SERVICE_STOP", shadowOf(app).getNextStartedService().getAction());

        onOff.performClick();
        assertEquals(1, plan("Plan A").event_result);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.almevex.event.SERVICE_START", start.getAction());
        // Restarting sends the stored event command again in the COMMAND extra.
        assertEquals("<event><mode>1</mode></event>", start.getStringExtra("COMMAND"));
    }

    /** Delete asks about the checked plans; Cancel keeps them, OK deletes them. */
    @Test
    public void deleteAsksThenDeletesCheckedPlans() {
        savePlan("100", "Plan A", "<event><mode>1</mode></event>", 1);
        savePlan("200", "Plan B", "<event><mode>1</mode></event>", 1);
        TPONActivity activity = openCreater();
        ((CheckBox) row((ListView) activity.findViewById(R.id.listview), 1).getChildAt(2)).performClick();

        // Only row 1's box was checked, so the dialog names Plan B alone, in quotes, followed by
        // the message resource on the next line.
        activity.findViewById(R.id.pipe_delete).performClick();
        View panel = activity.findViewById(R.id.layout_top_dialog_del);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("\"Plan B\"\n" + activity.getString(R.string.top_dialog_del_pipe_msg),
                ((TextView) panel.findViewById(R.id.top_dialog_del_msg)).getText().toString());
        panel.findViewById(R.id.top_del_action_cancel).performClick();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // Cancel closes the panel and deletes nothing, so both plans remain.
        assertEquals(2, TPONPluginManager.getInstance(app).getPipes().size());

        activity.findViewById(R.id.pipe_delete).performClick();
        // OK deletes only the checked plan, and the list refreshes to the one plan left.
        panel.findViewById(R.id.top_del_action_ok).performClick();
        assertNull(plan("Plan B"));
        assertEquals(1, TPONPluginManager.getInstance(app).getPipes().size());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
    }

    /**
     * A row opens its detail; the event and the output plugin reopen with the stored command
     * as EDIT, which the SDK reads back; OK stores the new title and commands.
     */
    @Test
    public void detailEditsTitleEventAndOutput() {
        savePlan("100", "Plan A", "<event><mode>1</mode></event>", 1);
        TPONActivity activity = openCreater();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Clicking position 0 opens the detail panel for Plan A; a null view is enough for the
        // click.
        list.performItemClick(null, 0, 0);
        View panel = activity.findViewById(R.id.layout_top_dialog_detail);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText title = (EditText) panel.findViewById(R.id.EditText01);
        assertEquals("Plan A", title.getText().toString());

        panel.findViewById(R.id.eventApp01).performClick();
        IntentForResult event = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.almevex.event.SETTING", event.intent.getAction());
        assertEquals(EVENT_PKG, event.intent.getPackage());
        // The SDK's BloccoEditManager reads the EDIT extra from the intent the host sent, so the
        // stored event's mode value comes back as 1.
        BloccoEditManager edit = new BloccoEditManager();
        edit.setEdit(event.intent);
        assertEquals("1", edit.getCommand("mode"));
        shadowOf(activity).receiveResult(event.intent, Activity.RESULT_OK,
                new Intent().putExtra("COMMAND", "<event><mode>2</mode></event>"));

        panel.findViewById(R.id.actionApp01).performClick();
        IntentForResult output = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.almevex.output.SETTING", output.intent.getAction());
        assertEquals(WIFI_PKG, output.intent.getPackage());
        edit = new BloccoEditManager();
        edit.setEdit(output.intent);
        // The same reading works for the output plugin's intent, giving the stored output
        // command's value of 1.
        assertEquals("1", edit.getCommand("value"));
        shadowOf(activity).receiveResult(output.intent, Activity.RESULT_OK, new Intent().putExtra("COMMAND", WIFI_OFF));

        title.setText("Plan A2");
        // OK closes the panel and stores the new title and both returned commands, while the
        // plugin packages and event type stay as they were.
        panel.findViewById(R.id.top_detail_action_ok).performClick();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        TPONPipeData edited = plan("Plan A2");
        assertEquals("<event><mode>2</mode></event>", edited.event1_cmd);
        assertEquals(EVENT_PKG, edited.event1_pkg);
        assertEquals(0x20, edited.event1_type);
        assertEquals(WIFI_OFF, edited.output_cmd);
        assertEquals(WIFI_PKG, edited.output_pkg);
    }

    /** The view is laid out with its whole width on the screen. */
    private static void assertOnScreen(View view) {
        // Idling the main looper for 100 ms lets layout finish before the position and width are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view fails the check if it has zero width or its right edge passes the display
        // width; the message gives the width and left x.
        assertTrue(view.getWidth() + " px at " + at[0], view.getWidth() > 0
                && at[0] + view.getWidth() <= view.getResources().getDisplayMetrics().widthPixels);
    }

    /** The row view the list shows for position. */
    private static ViewGroup row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row, so the checks read exactly what
        // it binds for that position.
        return (ViewGroup) list.getAdapter().getView(position, null, list);
    }
}
