/*
 * Exercises a process plugin end to end. The nested Screen builds its UI through
 * BloccoProcessManager and records each onPipe. A user text pick becomes a TEXT command and a
 * returned setting result becomes an INPUT command, and then the screen saves. The service test
 * binds the static binder from serviceInput to two host managers and checks that each command and
 * reply is kept separate.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almevex.plugin.process.BloccoProcessServiceManager;
import com.almevex.plugin.process.BloccoProcessServiceManagerListener;
import com.welvaza.tpon.TPONService;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A process plugin: its setting screen built by BloccoProcessManager, the picker filled by
 * TPONService's getInput callback, user input, save with COMMAND; and its service binder answering
 * the host's BloccoProcessServiceManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BloccoProcessManagerTest {

    /**
     * Id of the Button that opens the picker dialog; it is also the request code used to start an
     * input's setting screen.
     */
    static final int PICKER = 1002;

    /** A process plugin's setting screen, written the way the SDK asks for. */
    public static class Screen extends Activity implements BloccoProcessManagerListener, BloccoServiceListener {
        /**
         * Created in onCreate; onPipe and onActivityResult both write commands through it.
         */
        BloccoProcessManager manager;
        final List<String> piped = new ArrayList<String>();
        /**
         * pid and processId from the most recent pipe, kept so the setting result that arrives
         * later is stored under the same plugin.
         */
        String pid, processId;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            Button picker = new Button(this);
            picker.setId(PICKER);
            layout.addView(picker);
            setContentView(layout);

            manager = new BloccoProcessManager(this, this);
            // buildUi adds controls to the screen, including the SAVE button that is later found
            // by its text.
            manager.buildUi(this, this);
            manager.setProcessActivityListener(this);
            manager.setBloccoServiceListener(this);
            manager.setUserInput(BloccoProcessManager.FORMAT_TYPE_TEXT);
            // getInput only starts the bind to TPONService; the picker is filled once the looper
            // idles.
            manager.getInput(PICKER, BloccoProcessManager.FORMAT_TYPE_TEXT);
        }

        @Override
        public void onPipe(String name, String pid, String processId, String formatType, String pluginType, String value) {
            piped.add(name + "," + pid + "," + processId + "," + formatType + "," + pluginType + "," + value);
            this.pid = pid;
            this.processId = processId;
            // pluginType "1" is the user's own text, which has its value at once; an input
            // plugin's command arrives later through onActivityResult.
            if (pluginType.equals("1")) {
                manager.setCommand(BloccoProcessManager.PLUGIN_TYPE_TEXT, "msg", pid, processId, value, "");
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == PICKER && resultCode == RESULT_OK) {
                // The INPUT entry takes the command the input's setting returned, plus the pid and
                // processId saved by the preceding onPipe.
                manager.setCommand(BloccoProcessManager.PLUGIN_TYPE_INPUT, "place", pid, processId, "",
                        data.getStringExtra("COMMAND"));
            }
        }

        public void onSave() {
            manager.save(this);
        }

        public void onCancel() {
            manager.cancel(this);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void addInput(String pkg, String invoke) {
        ContentValues v = new ContentValues();
        v.put("name", "In " + pkg);
        v.put("pname", "intro");
        v.put("pkgname", pkg);
        v.put("activity", pkg + ".Act");
        v.put("service", pkg + ".Svc");
        v.put("command", "");
        v.put("informat", "0");
        v.put("outformat", "8192");
        v.put("process", "0");
        v.put("invoke", invoke);
        app.getContentResolver().insert(TPONPlugins.TPONInput.CONTENT_URI, v);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The plugin list in the picker dialog that the picker button opens. */
    private static ListView openPicker(Screen screen) {
        // The picker is an AlertDialog whose custom view holds the list as its second child, so
        // this index depends on that layout.
        screen.findViewById(PICKER).performClick();
        ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return (ListView) layout.getChildAt(1);
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the label; returns the
     * first match, or null.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void settingScreenPicksInputsAndSavesItsCommand() throws Exception {
        // jp.in1 and jp.in2 are not installed: their icons are looked up and not found
        addInput("jp.in1", "1");
        addInput("jp.in2", "2");
        TPONService service = Robolectric.buildService(TPONService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.welvaza.tpon", "com.welvaza.tpon.TPONService"),
                service.onBind(new Intent("jp.tpon.PIPE")));
        // Building the screen runs onCreate, which starts the bind; idle() then lets TPONService
        // reply and fill the picker.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        idle();

        // rows: "User Input" header, "Your Input", the Text header, the two inputs
        ListView list = openPicker(screen);
        assertEquals(5, list.getAdapter().getCount());
        // Row 4 is jp.in2 (invoke 2). Its pipe carries its name, then pid 2, processId 0, format
        // 8192, pluginType 2 and an empty value, and its setting screen is started for a result.
        list.performItemClick(null, 4, 4);
        assertEquals("In jp.in2,2,0,8192,2,", screen.piped.get(0));
        ShadowActivity.IntentForResult setting = shadowOf(screen).getNextStartedActivityForResult();
        // A process plugin opens an input's setting with this action, not the jp.tpon.SETTING
        // action that BloccoSpinner uses.
        assertEquals("com.almevex.input.SETTING", setting.intent.getAction());
        assertEquals("jp.in2", setting.intent.getPackage());
        assertEquals(PICKER, setting.requestCode);
        // Delivering RESULT_OK with a COMMAND lets Screen.onActivityResult store the INPUT entry.
        shadowOf(screen).receiveResult(setting.intent, Activity.RESULT_OK,
                new Intent().putExtra("COMMAND", "0lti0k0gti0v0lti00sli0k0gti0"));

        // the user's own text
        openPicker(screen).performItemClick(null, 1, 1);
        // Row 1 is Your Input; it asks for text in an AlertDialog whose view is an EditText.
        AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(text).getView()).setText("hello");
        text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed text is piped with pid and processId 0 and pluginType 1, which Screen stores
        // as a TEXT entry.
        assertEquals("Your Input,0,0,8192,1,hello", screen.piped.get(1));

        find(screen.getWindow().getDecorView(), "SAVE").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String command = shadowOf(screen).getResultIntent().getStringExtra("COMMAND");
        // The saved command contains no raw '<' because it is written in the 0lt0/0gt0 form, which
        // is turned back before parsing.
        assertFalse(command.contains("<"));
        ArrayList<Hashtable<String, String>> inputs = BloccoXmlParser.parseCommands(
                command.replace("0lt0", "<").replace("0gt0", ">"));
        assertEquals(2, inputs.size());
        // The order of the two entries is not relied on, so each entry is picked out by its name
        // attribute.
        Hashtable<String, String> place = inputs.get(0).get("name").equals("place") ? inputs.get(0) : inputs.get(1);
        Hashtable<String, String> msg = inputs.get(0).get("name").equals("msg") ? inputs.get(0) : inputs.get(1);
        // The INPUT entry is saved with type 2 and keeps the input's returned command verbatim;
        // the TEXT entry is saved with type 1 and the typed value.
        assertEquals("2", place.get("type"));
        assertEquals("2", place.get("pid"));
        assertEquals("0", place.get("processId"));
        assertEquals("0lti0k0gti0v0lti00sli0k0gti0", place.get("command"));
        assertEquals("1", msg.get("type"));
        assertEquals("hello", msg.get("value"));
    }

    @Test
    public void serviceInputAnswersTheHost() {
        final List<String> calls = new ArrayList<String>();
        // The listener is registered through one new manager, but result is called on another, so
        // neither the listener nor the reply depends on one instance.
        new BloccoProcessManager(app).setProcessServiceListener(new BloccoProcessServiceListener() {
            public void onCall(String processCommand) {
                // pasrseCommand turns the process element's children into one table, for example
                // {msg=hello}.
                Hashtable<String, String> command = BloccoProcessManager.pasrseCommand(processCommand);
                calls.add(command.toString());
                new BloccoProcessManager(app).result(BloccoProcessManager.createOutputData(
                        BloccoProcessManager.FORMAT_TYPE_TEXT, command.get("msg") + "!"));
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("jp.proc", "jp.proc.ProcessService"), BloccoProcessManager.serviceInput());

        final List<String> results = new ArrayList<String>();
        BloccoProcessServiceManagerListener collect = new BloccoProcessServiceManagerListener() {
            public void onResult(String result) {
                results.add(result);
            }
        };
        BloccoProcessServiceManager host = new BloccoProcessServiceManager(app, "jp.proc", "jp.proc.ProcessService",
                "<process><msg>hello</msg></process>");
        host.setProcessServiceManagerListener(collect);
        // a second manager made before the first one's service connects keeps its own command
        BloccoProcessServiceManager second = new BloccoProcessServiceManager(app, "jp.proc", "jp.proc.ProcessService",
                "<process><msg>bye</msg></process>");
        second.setProcessServiceManagerListener(collect);
        // Both getService calls come before any idle, so both binds are pending at once and each
        // manager must keep its own command.
        host.getService();
        second.getService();
        idle();

        // Each call sees only its own manager's command, and each reply is the 0lt0/0gt0 form of
        // the text output with "!" appended.
        assertEquals("[{msg=hello}, {msg=bye}]", calls.toString());
        assertEquals("[0lt0text0gt0hello!0lt0/text0gt0, 0lt0text0gt0bye!0lt0/text0gt0]", results.toString());
        // Replying also started a service with the INPUTCAST action.
        assertEquals("jp.tpon.INPUTCAST", shadowOf(app).getNextStartedService().getAction());
        // a command with no <process> element gives null
        assertNull(BloccoProcessManager.pasrseCommand("<text>hello!</text>"));
    }
}
