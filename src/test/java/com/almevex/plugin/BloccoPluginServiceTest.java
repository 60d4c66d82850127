/*
 * Binds the plugin-side binders built by BloccoEventManager and BloccoInputManager, under a fake
 * plugin package, to the host's TPONEventServiceManager and TPONInputServiceManager. It then
 * checks the arguments the plugin listener receives, the result the host listener gets back, and
 * the change broadcast. A third test checks that values saved as empty read back as empty strings.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.almevex.plugin.format.FormatManager;
import com.almevex.plugin.format.TextData;
import com.welvaza.tpon.plugin.TPONEventListener;
import com.welvaza.tpon.plugin.TPONEventServiceManager;
import com.welvaza.tpon.plugin.TPONInputListener;
import com.welvaza.tpon.plugin.TPONInputServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Event plugin and input plugin: the binder the SDK builds for the plugin's service, asked by
 * the main app's service managers (the plugin's binder is handed to the host through the bind hook).
 */
@RunWith(RobolectricTestRunner.class)
public class BloccoPluginServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The plugin app: another package. */
    private final Context plugin = new ContextWrapper(app) {
        @Override
        public String getPackageName() {
            // Only the package name differs from the test application, so the managers report
            // jp.plugin, which matches the component the binders are registered under.
            return "jp.plugin";
        }
    };

    @Test
    public void eventPluginAnswersGetResultAndSendsEventcast() {
        // serviceEvent takes only the listener, so the listener calls result on this manager
        // itself.
        final BloccoEventManager manager = new BloccoEventManager(plugin);
        final List<String> calls = new ArrayList<String>();
        final TextData weather = new TextData();
        weather.data = "晴れ";
        // onCall answers synchronously: it stores one TextData under the text format and calls
        // result(true) before returning.
        IBinder binder = BloccoEventManager.serviceEvent(new BloccoEventListener() {
            public void onCall(String uid, String command, boolean myself) {
                calls.add(uid + " " + command + " " + myself);
                ArrayList<Object> list = new ArrayList<Object>();
                list.add(weather);
                manager.setResultObjectList(BloccoEventManager.FORMAT_TYPE_TEXT, list);
                manager.result(true);
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("jp.plugin", "jp.plugin.EventService"), binder);

        final List<String> results = new ArrayList<String>();
        // The plugin is expected to receive "1500" and the event command verbatim, with myself
        // false.
        TPONEventServiceManager host = new TPONEventServiceManager(app, "jp.other", "jp.plugin",
                "<event><city>Tokyo</city></event>", "1500", "jp.plugin.EventService");
        host.setTponEventListener(new TPONEventListener() {
            public void onResult(boolean check, String result) {
                results.add(check + " " + result);
            }
        });
        host.getService();
        // A single idle runs the bind, the call and the synchronous result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[1500 <event><city>Tokyo</city></event> false]", calls.toString());
        ArrayList<Object> expected = new ArrayList<Object>();
        expected.add(weather);
        // The host receives exactly the string that createOutputData builds for the same list,
        // with check true.
        assertEquals("[true " + FormatManager.createOutputData(BloccoEventManager.FORMAT_TYPE_TEXT, expected) + "]",
                results.toString());

        // sendEventcast broadcasts CHANGE to the host package, with the plugin's package name as
        // PKGNAME and no LOCALPKG.
        manager.sendEventcast();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent change = sent.get(sent.size() - 1);
        assertEquals("com.almevex.event.CHANGE", change.getAction());
        assertEquals("com.welvaza.tpon", change.getPackage());
        assertEquals("jp.plugin", change.getStringExtra("PKGNAME"));
        assertFalse(change.hasExtra("LOCALPKG"));
    }

    @Test
    public void inputPluginReadsTheEventResultAndAnswersGetResult() {
        final BloccoInputManager manager = new BloccoInputManager(plugin);
        final List<String> calls = new ArrayList<String>();
        manager.setInputListener(new BloccoInputListener() {
            public void onCall(String processId, String command, String eventResult) {
                calls.add(processId + " " + command);
                manager.parseInputCommand(eventResult);
                calls.add(manager.getFormatType() + " " + ((TextData) manager.getData().get(0)).data);
                manager.result(BloccoInputManager.createOutputData(BloccoInputManager.FORMAT_TYPE_TEXT, "東京"));
            }
        });
        // serviceInput takes no manager, yet the binder reaches the listener set on the manager
        // above.
        IBinder binder = BloccoInputManager.serviceInput();
        // with no host callback registered yet, a result is dropped
        manager.result(BloccoInputManager.createOutputData(BloccoInputManager.FORMAT_TYPE_TEXT, "x"));
        // Runs the first result's delayed work before the host binds, so that result cannot appear
        // in the list checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("jp.plugin", "jp.plugin.InputService"), binder);

        // the event's result as TPONService hands it on: '<' and '>' as 0lt0 and 0gt0
        final List<String> results = new ArrayList<String>();
        // The event result is passed in its 0lt0/0gt0 form, and parseInputCommand reads it back as
        // the text format holding 晴れ.
        TPONInputServiceManager host = new TPONInputServiceManager(app, "jp.plugin", "7",
                "<input><k>v</k></input>", "0lt0text0gt0晴れ0lt0/text0gt0", "jp.plugin.InputService");
        host.setInputListener(new TPONInputListener() {
            @Override
            public void onResult(String resultXml) {
                results.add(resultXml);
            }
        });
        host.getService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[7 <input><k>v</k></input>, " + BloccoInputManager.FORMAT_TYPE_TEXT + " 晴れ]", calls.toString());
        // result() was already called inside onCall, yet nothing has arrived after a plain idle.
        assertEquals(0, results.size());

        // result() answers about 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[<text>東京</text>]", results.toString());
    }

    /** Event and input plugins: a setting saved with an empty value reads back as empty. */
    @Test
    public void emptySavedValuesReadBackEmpty() {
        // An element with no text must give an empty string, not a missing key.
        Hashtable<String, String> event = BloccoEventManager.parseCommand("<event><city>Tokyo</city><memo></memo></event>");
        assertEquals("", event.get("memo"));

        BloccoInputManager input = new BloccoInputManager(plugin);
        // setInputForEdit takes a command in the encoded form an input setting returns, and
        // getCommand then reads its entries by name.
        input.setInputForEdit("0lti0city0gti0Tokyo0lti00sli0city0gti00lti0memo0gti00lti00sli0memo0gti0");
        assertEquals("Tokyo", input.getCommand("city"));
        assertEquals("", input.getCommand("memo"));
    }
}
