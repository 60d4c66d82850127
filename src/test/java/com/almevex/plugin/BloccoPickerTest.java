/*
 * Drives the older pickers against a real TPONService bound in the same process. setUp registers
 * two input plugins and one process plugin, binds the service under its component name and builds
 * a screen holding one Spinner. Each test calls getInput, idles the looper so the bind and the
 * delayed reply run, then fires selections and checks what reaches onPipe and which setting
 * activity starts. The save tests read the COMMAND extra the managers put into the screen's result
 * and parse it back.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welvaza.tpon.ITPONServiceCallback;
import com.welvaza.tpon.TPONService;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * BloccoSpinner and BloccoManager / BlockManager: the input pickers of the older API filled by
 * TPONService's getInput callback, the selection handed to the plugin, and the saved commands.
 */
@RunWith(RobolectricTestRunner.class)
public class BloccoPickerTest {

    /**
     * The Spinner's view id; it is passed to getInput as the view to fill, and BloccoSpinner also
     * uses it as the request code for the setting screen.
     */
    static final int PICKER = 1001;

    /** The plugin's setting screen: one Spinner. */
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            Spinner spinner = new Spinner(this);
            // The pickers find the Spinner by this id, so the id must be set before the layout
            // becomes the content view.
            spinner.setId(PICKER);
            layout.addView(spinner);
            setContentView(layout);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Screen screen;
    /**
     * Each onPipe call appends one comma-joined line here, and last() returns the newest one.
     */
    private final List<String> piped = new ArrayList<String>();

    @Before
    public void setUp() {
        // Adds two input plugins with invoke types 1 and 2; the invoke value comes back as
        // invokeType in onPipe, and the invoke-2 plugin is the one whose setting screen the tests
        // expect to open.
        addInput("jp.in1", "1");
        addInput("jp.in2", "2");
        // A process plugin with the same output format, which the tests expect to be left out of
        // the picker list.
        ContentValues p = new ContentValues();
        p.put("name", "Proc");
        p.put("package", "jp.proc");
        p.put("activity", "jp.proc.Act");
        p.put("service", "jp.proc.Svc");
        p.put("intro", "i");
        p.put("outputFormat", 8192);
        p.put("type", 1);
        app.getContentResolver().insert(TPONPlugins.TPONProcess.CONTENT_URI, p);

        // The real service's binder is registered for its component name, so a picker's
        // bindService call reaches it directly.
        TPONService service = Robolectric.buildService(TPONService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.welvaza.tpon", "com.welvaza.tpon.TPONService"),
                service.onBind(new Intent("jp.tpon.PIPE")));
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    private void addInput(String pkg, String invoke) {
        ContentValues v = new ContentValues();
        // The spinner label joins name and pname, so "In jp.in2" and "intro" show as "In
        // jp.in2>intro".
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

    /** Runs the bind and TPONService's reply (its Handler answers 100 ms later). */
    private static void idle() {
        // idleFor advances the looper clock, so the reply that is due 100 ms later actually runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Spinner spinner() {
        return (Spinner) screen.findViewById(PICKER);
    }

    private String last() {
        return piped.get(piped.size() - 1);
    }

    private void select(int position) {
        // Calls the picker's own OnItemSelectedListener directly, with no row view and with the
        // position also used as the id.
        spinner().getOnItemSelectedListener().onItemSelected(spinner(), null, position, position);
    }

    @Test
    public void bloccoSpinnerPipesTheSelectedInputAndOpensItsSetting() {
        BloccoSpinner picker = new BloccoSpinner(screen, screen);
        picker.setServiceListener(new BloccoServiceListener() {
            @Override
            public void onPipe(String pid, String processId, String formatType, String invokeType, String value) {
                piped.add(pid + "," + processId + "," + formatType + "," + invokeType + "," + value);
            }
        });
        // getInput only starts the bind; the list stays unfilled until idle() lets the service
        // connect and reply.
        picker.getInput(PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        idle();
        // free input plus the two inputs; the process plugin is not offered
        assertEquals(3, spinner().getAdapter().getCount());
        // Row 0 is free input, and the inputs follow in insertion order: jp.in1 at 1 and jp.in2 at
        // 2.
        assertEquals("In jp.in2>intro", spinner().getAdapter().getItem(2));

        select(2);
        // The fields are pid, processId, formatType, invokeType and value. jp.in2 gives pid 2,
        // processId 0, format 8192, invoke 2 and an empty value.
        assertEquals("2,0,8192,2,", last());
        ShadowActivity.IntentForResult setting = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("jp.tpon.SETTING", setting.intent.getAction());
        assertEquals("jp.in2", setting.intent.getPackage());
        assertEquals(PICKER, setting.requestCode);

        // Row 0 opens an AlertDialog holding an EditText. Its positive button pipes the typed text
        // with pid and processId -1 and with format and invoke 0.
        select(0);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("abc");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-1,-1,0,0,abc", last());

        // a second getInput on the same screen binds again and refills the list
        addInput("jp.in3", "1");
        picker.getInput(PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        idle();
        // A count of 4 means the list was replaced rather than appended to: free input plus three
        // inputs.
        assertEquals(4, spinner().getAdapter().getCount());
    }

    @Test
    public void bloccoManagerPipesTheSelectionAndSavesCommands() throws Exception {
        // BloccoManager's onPipe variant reports pid, processId, invokeType and the package name,
        // not the format and value.
        BloccoManager manager = new BloccoManager();
        manager.setServiceListener(new BloccoServiceListener() {
            @Override
            public void onPipe(String pid, String processId, String invokeType, String pkgname) {
                piped.add(pid + "," + processId + "," + invokeType + "," + pkgname);
            }
        });
        // Unlike BloccoSpinner, BloccoManager takes the context, the activity and the view id on
        // every getInput call.
        manager.getInput(screen, screen, PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        idle();
        assertEquals(3, spinner().getAdapter().getCount());
        select(1);
        assertEquals("1,0,1,jp.in1", last());
        // the twin selection listener opens an input plugin's setting (request code 1)
        new BloccoSpinnerListener(manager).onItemSelected(spinner(), null, 2, 2);
        assertEquals("2,0,2,jp.in2", last());
        ShadowActivity.IntentForResult setting = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("jp.tpon.SETTING", setting.intent.getAction());
        assertEquals("jp.in2", setting.intent.getPackage());
        // BloccoSpinnerListener starts the setting with the fixed request code 1, not the
        // spinner's id.
        assertEquals(1, setting.requestCode);
        // a second getInput on the same manager binds again and refills the list
        addInput("jp.in3", "1");
        manager.getInput(screen, screen, PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        idle();
        assertEquals(4, spinner().getAdapter().getCount());

        manager.setCommand("city", "Tokyo");
        // saveEvent wraps the entries in a pipe element and sets it as the COMMAND of the screen's
        // result.
        manager.saveEvent(screen);
        String pipe = shadowOf(screen).getResultIntent().getStringExtra("COMMAND");
        assertEquals("<pipe><city>Tokyo</city></pipe>", pipe);
        // pasrseCommand returns one table per pipe element, keyed by tag.
        assertEquals("Tokyo", BloccoManager.pasrseCommand(pipe).get(0).get("city"));

        BloccoManager output = new BloccoManager();
        // setOutputCommand stores each entry as an input with type 2 and a name attribute, and its
        // text is read back under the key value.
        output.setOutputCommand("msg", "hi");
        output.saveOutputEvent(screen);
        String out = shadowOf(screen).getResultIntent().getStringExtra("COMMAND");
        assertEquals("<output><input type='2' name='msg'><value>hi</value></input></output>", out);
        assertEquals("hi", BloccoManager.pasrseOutputCommand(out).get(0).get("value"));

        BlockManager block = new BlockManager();
        block.setCommand("a", "1");
        block.setCommand("b", "2");
        block.saveEvent(screen);
        ArrayList<Hashtable<String, String>> pipes =
                BlockManager.pasrseCommand(shadowOf(screen).getResultIntent().getStringExtra("COMMAND"));
        assertEquals("1", pipes.get(0).get("a"));
        assertEquals("2", pipes.get(0).get("b"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void blockManagerCommandsKeepEmptyValuesAndUserText() throws Exception {
        // Both managers must keep an empty value as an empty string, and must carry &, < and > in
        // user text unchanged through save and parse.
        BlockManager block = new BlockManager();
        block.setCommand("a", "1");
        block.setCommand("b", "");
        block.setCommand("c", "Tom & Jerry <3>");
        block.saveEvent(screen);
        Hashtable<String, String> pipe =
                BlockManager.pasrseCommand(shadowOf(screen).getResultIntent().getStringExtra("COMMAND")).get(0);
        assertEquals("", pipe.get("b"));
        assertEquals("Tom & Jerry <3>", pipe.get("c"));

        BloccoManager manager = new BloccoManager();
        manager.setCommand("a", "1");
        manager.setCommand("b", "");
        manager.setCommand("c", "Tom & Jerry <3>");
        manager.saveEvent(screen);
        pipe = BloccoManager.pasrseCommand(shadowOf(screen).getResultIntent().getStringExtra("COMMAND")).get(0);
        assertEquals("", pipe.get("b"));
        assertEquals("Tom & Jerry <3>", pipe.get("c"));
    }

    /** Across processes the service's reply arrives on a binder thread; the spinner is filled on the main thread. */
    @Test
    public void inputListFromABinderThreadFillsTheSpinner() throws Exception {
        BloccoSpinner picker = new BloccoSpinner(screen, screen);
        picker.getInput(PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        // The reply is made on another thread before the main looper is idled, so the count
        // changes only if the callback hands its work to the main thread.
        replyFromBinderThread(BloccoSpinner.class, picker);
        // One input came back, so the list holds free input plus that one row.
        assertEquals(2, spinner().getAdapter().getCount());

        BloccoManager manager = new BloccoManager();
        manager.setServiceListener(new BloccoServiceListener() { });
        manager.getInput(screen, screen, PICKER, BloccoInputManager.FORMAT_TYPE_TEXT);
        replyFromBinderThread(BloccoManager.class, manager);
        assertEquals(2, spinner().getAdapter().getCount());
    }

    private void replyFromBinderThread(Class<?> type, Object picker) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // connects and registers the callback
        // Reads the callback the picker registered with the service from its private mCallback
        // field, so it can be invoked the way the service would.
        Field f = type.getDeclaredField("mCallback");
        f.setAccessible(true);
        final ITPONServiceCallback callback = (ITPONServiceCallback) f.get(picker);
        // Each list holds one element, so the reply describes one input; only the seventh list
        // gets "1" instead of "x".
        final List<String> one = Arrays.asList("x");
        // Exceptions thrown on the worker thread would not fail the test by themselves, so they
        // are captured here and checked after join.
        final Throwable[] error = new Throwable[1];
        Thread binder = new Thread(new Runnable() {
            public void run() {
                try {
                    callback.getInputCallback(one, one, one, one, one, one, Arrays.asList("1"), one, one);
                } catch (Throwable t) {
                    error[0] = t;
                }
            }
        });
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(error[0]);
    }
}
