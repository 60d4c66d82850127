/*
 * Runs TPONService from start to finish under Robolectric. setUp writes one plugin of each kind
 * into the providers and binds the event, input and process service intents to the SDK's own
 * binders, whose listeners answer in the same process. A test saves plans and has the event plugin
 * report a change. It then runs TPONService with the intent that report produced and reads the
 * outcome from broadcasts, notifications, the forms the log server received, and callbacks.
 * inputCalls and noticesAtEventCheck record, in call order, what the listeners saw.
 */
package com.welvaza.tpon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import applog.LogServer;

import com.almevex.plugin.BloccoEventManager;
import com.almevex.plugin.BloccoInputManager;
import com.almevex.plugin.BloccoProcessManager;
import com.almevex.plugin.format.TextData;
import com.almevex.setting.Blocco;
import com.welvaza.tpon.plugin.TPONPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * TPONService started by its intents and bound: a plan run, the log upload, the input list for plugin
 * screens, the SDK emulators. The plugins are the SDK's binders as a plugin app's services return them.
 */
@RunWith(RobolectricTestRunner.class)
public class TPONServiceTest {
    /**
     * Each kind has its own package, so a failure notice shows which plugin failed.
     */
    private static final String EVENT = "jp.plugin.rain";
    private static final String INPUT = "jp.plugin.city";
    private static final String PROCESS = "jp.plugin.upper";
    private static final String OUTPUT = "jp.plugin.speaker";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each input call is recorded as the command, a space, then the event result.
     */
    private final List<String> inputCalls = new ArrayList<String>();
    /**
     * This is the latest notification text at the moment each event check starts, or null if
     * nothing has been posted yet.
     */
    private final List<String> noticesAtEventCheck = new ArrayList<String>();

    @Before
    public void setUp() {
        ContentResolver cr = app.getContentResolver();
        // In the empty tables each of these rows gets pid 1, which is why savePlan's event id and
        // output id are both 1.
        cr.insert(TPONPlugins.TPONEvent.CONTENT_URI, row("name", "Rain", "package", EVENT, "service", EVENT + ".EventService",
                "format_type", TextData.type, "appType", 1));
        cr.insert(TPONPlugins.TPONInput.CONTENT_URI, row("name", "City", "pkgname", INPUT, "process", "0",
                "service", INPUT + ".InputService", "informat", TextData.type, "outformat", TextData.type, "invoke", 1));
        cr.insert(TPONPlugins.TPONProcess.CONTENT_URI, row("name", "Upper", "package", PROCESS, "service", PROCESS + ".ProcessService",
                "outputFormat", TextData.type, "type", 0));
        cr.insert(TPONPlugins.TPONOutput.CONTENT_URI, row("name", "Speaker", "package", OUTPUT, "receiver", OUTPUT + ".Receiver", "appType", 1));

        // The plugins' services: an event that answers "rain", an input that answers its city,
        // a process that upper-cases the values it is given; input and process answer <false></false> to "fail".
        IBinder event = BloccoEventManager.serviceEvent((uid, command, myself) -> {
            noticesAtEventCheck.add(lastNotificationText());
            BloccoEventManager manager = new BloccoEventManager(app);
            manager.setResultObject(TextData.type, "rain");
            manager.result(true);
        });
        // The input listener strips every tag from the command and wraps the rest in text, so
        // "<input><city>Tokyo</city></input>" gives "<text>Tokyo</text>". A command containing
        // "fail" gets DATA_FALSE instead.
        new BloccoInputManager(app).setInputListener((processId, command, eventResult) -> {
            inputCalls.add(command + " " + eventResult);
            new BloccoInputManager(app).result(command.contains("fail") ? TPONService.DATA_FALSE : "<text>" + command.replaceAll("<[^>]*>", "") + "</text>");
        });
        // The process listener strips tags the same way but upper-cases the rest, so a value of
        // abc comes back as "<text>ABC</text>".
        new BloccoProcessManager(app).setProcessServiceListener(command -> new BloccoProcessManager(app).result(
                command.contains("fail") ? TPONService.DATA_FALSE : "<text>" + command.replaceAll("<[^>]*>", "").toUpperCase() + "</text>"));
        // Input and process share the INPUTCAST action and are told apart only by their explicit
        // service class.
        bindHook("com.almevex.event.SERVICE_CHECK", EVENT, EVENT + ".EventService", event);
        bindHook("jp.tpon.INPUTCAST", INPUT, INPUT + ".InputService", BloccoInputManager.serviceInput());
        bindHook("jp.tpon.INPUTCAST", PROCESS, PROCESS + ".ProcessService", BloccoProcessManager.serviceInput());
    }

    /**
     * Unlike the helper in TPONDataTest, this one turns every value into a String, so
     * TextData.type is stored as text.
     */
    private static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    private void bindHook(String action, String pkg, String service, IBinder binder) {
        // A bindService call with an intent equal to this one, same action and class, receives the
        // given binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setClassName(pkg, service),
                new ComponentName(pkg, service), binder);
    }

    /** A running plan on the event plugin in event slot 1, with the given output command (as BloccoOutputManager saves it). */
    private void savePlan(String outputCmd) {
        savePlan("1700000000000", 0, outputCmd);
    }

    /**
     * slot is 0-based, so slot 1 puts the event in the plan's second event slot. Output id 1 is
     * the Speaker row, and the final 1 saves the plan as running.
     */
    private void savePlan(String uid, int slot, String outputCmd) {
        int[] eventId = new int[5];
        String[] eventPkg = new String[5];
        String[] eventCmd = new String[5];
        int[] eventType = new int[5];
        eventId[slot] = 1;
        eventPkg[slot] = EVENT;
        eventCmd[slot] = "0lt0when0gt0rain0lt0/when0gt0";
        eventType[slot] = TextData.type;
        new BloccoServiceManager(app).savePlan(uid, "Rain plan " + uid, eventId, eventPkg, eventCmd, eventType, 1, OUTPUT, outputCmd, 1);
    }

    /** Runs TPONService with the intent TPONReceiver started it with. */
    private TPONService runStarted(String action) {
        // If the action was started more than once, the last start wins. If it was never started,
        // started stays null and the assert line throws.
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (action.equals(intent.getAction())) {
                started = intent;
            }
        }
        assertEquals(TPONService.class.getName(), started.getComponent().getClassName());
        TPONService service = Robolectric.buildService(TPONService.class, started).create().startCommand(0, 1).get();
        // Two seconds of looper time let the service's posted work and the plugins' replies
        // through the bound binders finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return service;
    }

    /** The event plugin reports a change (BloccoEventManager.sendEventcast from its own package). */
    private void fire() {
        // The wrapper makes the SDK send the report as coming from EVENT's package.
        new BloccoEventManager(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return EVENT;
            }
        }).sendEventcast();
        // Idling delivers the report to TPONReceiver, which starts TPONService with EVENTCAST, and
        // runStarted then runs that start.
        shadowOf(Looper.getMainLooper()).idle();
        runStarted("com.almevex.main.EVENTCAST");
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        // Matching broadcasts come back in the order they were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private Bundle lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // This throws if nothing has been posted, which is why lastNotificationText checks for an
        // empty list first.
        return all.get(all.size() - 1).extras;
    }

    private String lastNotificationText() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : lastNotification().getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The event's answer goes to the input plugin; a typed value, the input's and the process's answers go to the output plugin. */
    @Test
    public void planRunSendsTheGatheredInputsToTheOutputPlugin() {
        // The output command holds three inputs. A is a typed value, B asks input plugin 1, and C
        // asks the process with an input embedded in its command.
        savePlan("<output><input type='1' name='A'><value>hello</value></input>"
                + "<input type=\"2\" name=\"B\"><pid>1</pid><processId>0</processId><command>0lt0city0gt0Tokyo0lt0/city0gt0</command></input>"
                + "<input type='3' name='C'><pid>1</pid><processId></processId>"
                + "<command>0lt0input type='1' name='x'0gt00lt0value0gt0abc0lt0/value0gt00lt0/input0gt0</command></input></output>");
        fire();

        // There is exactly one input call. The expected string shows the command arriving with
        // real tags and wrapped in <input>, while the event result arrives still in its stored
        // form.
        assertEquals(List.of("<input><city>Tokyo</city></input> 0lt0text0gt0rain0lt0/text0gt0"), inputCalls);
        List<Intent> actions = sent("com.almevex.output.ACTION");
        assertEquals(1, actions.size());
        assertEquals(OUTPUT, actions.get(0).getPackage());
        // Each answer is placed in an element named by the input's name attribute. The plugins'
        // answers are XML-escaped inside it, while A's value stays plain.
        assertEquals("<output><A>hello</A><B>&lt;text&gt;Tokyo&lt;/text&gt;</B><C>&lt;text&gt;ABC&lt;/text&gt;</C></output>",
                actions.get(0).getStringExtra("OUTPUT_CMD"));
        assertEquals("イベントが発火しました。", lastNotification().getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * A plan whose input or process plugin answers <false></false> gives the failure notification naming that
     * plugin's package and sends no output; the next plan on the event still runs. That plan's only event is in slot 2.
     */
    @Test
    public void pluginAnsweringFalseGivesTheFailureNotificationAndTheNextPlanRuns() {
        // Plan 1's input plugin fails, plan 2's process fails, and plan 3 puts the event in its
        // second slot and succeeds.
        savePlan("1", 0, "<output><input type=\"2\" name=\"B\"><pid>1</pid><processId>0</processId><command>0lt0city0gt0fail0lt0/city0gt0</command></input></output>");
        savePlan("2", 0, "<output><input type='3' name='C'><pid>1</pid><processId></processId>"
                + "<command>0lt0input type='1' name='x'0gt00lt0value0gt0fail0lt0/value0gt00lt0/input0gt0</command></input></output>");
        savePlan("3", 1, "<output><input type=\"2\" name=\"B\"><pid>1</pid><processId>0</processId><command>0lt0city0gt0Kobe0lt0/city0gt0</command></input></output>");
        fire();

        // Entry 0 is taken at plan 1's check. Entries 1 and 2 are taken at the checks of plans 2
        // and 3, and hold the failure notices plans 1 and 2 left, so each plan runs after the one
        // before has posted.
        assertEquals(List.of("原因となったアプリ:" + INPUT, "原因となったアプリ:" + PROCESS), noticesAtEventCheck.subList(1, 3));
        // Entry 0 is plan 1's failed call. Plan 2 calls only the process, so entry 1 is plan 3's
        // call.
        assertEquals("<input><city>Kobe</city></input> 0lt0text0gt0rain0lt0/text0gt0", inputCalls.get(1));
        List<Intent> actions = sent("com.almevex.output.ACTION");
        // Only plan 3 reaches the output plugin.
        assertEquals(1, actions.size());
        assertEquals("<output><B>&lt;text&gt;Kobe&lt;/text&gt;</B></output>", actions.get(0).getStringExtra("OUTPUT_CMD"));
    }

    /** With the log flag 1 each plan run posts its own log form to the log server (the stand-in on 127.0.0.1). */
    @Test
    public void planRunWithLogOnPostsTheLog() throws Exception {
        LogServer server = new LogServer(0);
        // The property is set before the plan run, so the service posts to this server.
        System.setProperty("tpon.log.url", server.url());
        try {
            ContentValues log = new ContentValues();
            log.put("log", 1);
            // This is the same setting update TPONDataTest checks, turning the log flag on.
            app.getContentResolver().update(Blocco.Setting.CONTENT_URI, log, null, null);
            savePlan("1", 0, "<output><input type='1' name='A'><value>hello</value></input></output>");
            savePlan("2", 0, "<output><input type='1' name='A'><value>bye</value></input></output>");
            fire();

            // The uploads do not happen on the main looper, so the test polls up to 100 times at
            // 100 ms, about 10 s, until both forms have arrived.
            for (int i = 0; i < 100 && server.forms().size() < 2; i++) {
                Thread.sleep(100);
            }
            Map<String, Map<String, String>> byName = new HashMap<String, Map<String, String>>();
            for (Map<String, String> form : server.forms()) {
                // The forms are keyed by plan name, so the order of the two uploads does not
                // matter. A repeated name would overwrite the earlier form.
                byName.put(form.get("name"), form);
            }
            assertEquals(Set.of("Rain plan 1", "Rain plan 2"), byName.keySet());
            Map<String, String> form = byName.get("Rain plan 1");
            // The uid field is "nosim", not the plan's uid.
            assertEquals("nosim", form.get("uid"));
            assertEquals("1", form.get("pid"));
            assertTrue(form.get("xdata").contains("<event1_pkg>" + EVENT + "</event1_pkg>"));
            assertTrue(form.get("xdata").contains("<output_result><output><A>hello</A></output></output_result>"));
            // The data and xdata fields carry the same text.
            assertEquals(form.get("xdata"), form.get("data"));
            assertEquals("Bloccoから送付されてきたコマンド:", form.get("message"));
            assertTrue(byName.get("Rain plan 2").get("xdata").contains("<output_result><output><A>bye</A></output></output_result>"));
        } finally {
            // These steps run even when an assert fails, so later tests neither see the property
            // nor leave the server running.
            System.clearProperty("tpon.log.url");
            server.stop();
        }
    }

    /** getInput answers the callback registered under the same button id with the nine lists; processes only for non-process callers. */
    @Test
    public void getInputAnswersEachButtonsCallbackWithMatchingInputs() throws Exception {
        // Feed's outformat is 1, not TextData.type, so it appears in neither answer.
        app.getContentResolver().insert(TPONPlugins.TPONInput.CONTENT_URI, row("name", "Feed", "pkgname", "jp.plugin.feed", "outformat", 1));
        // The jp.tpon.PIPE bind returns the service's binder, and asInterface wraps it for calls
        // from this test.
        IBinder binder = Robolectric.buildService(TPONService.class).create().get().onBind(new Intent("jp.tpon.PIPE"));
        ITPONService service = ITPONService.Stub.asInterface(binder);
        final List<List<String>> forOutput = new ArrayList<List<String>>();
        final List<List<String>> forProcess = new ArrayList<List<String>>();
        service.registerCallback(callback(forOutput), 1);
        service.registerCallback(callback(forProcess), 2);
        // The third argument picks the callback by its registered id. The middle argument is the
        // caller's kind: 3 is the value process entries carry in list 0, and with 3 the processes
        // are left out.
        service.getInput(TextData.type, 2, 1);
        service.getInput(TextData.type, 3, 2);
        // The answers are posted, so the looper runs for 200 ms before the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(9, forOutput.size());
        assertEquals(List.of("2", "3"), forOutput.get(0)); // appType: input, process
        // List 2 holds the names and list 7 the packages, in the same row order as list 0.
        assertEquals(List.of("City", "Upper"), forOutput.get(2));
        assertEquals(List.of(INPUT, PROCESS), forOutput.get(7));
        assertEquals(List.of("City"), forProcess.get(2));
    }

    /** A plugin screen's callback (ITPONServiceCallback): keeps the nine lists of the last answer. */
    private static ITPONServiceCallback callback(final List<List<String>> lists) {
        return new ITPONServiceCallback.Stub() {
            @Override
            public void getInputCallback(List<String> appType, List<String> pid, List<String> name, List<String> formatType,
                    List<String> intro, List<String> processId, List<String> invoke, List<String> pkgName, List<String> activity) {
                // Each call replaces the lists, so only the last answer is kept.
                lists.clear();
                lists.addAll(List.of(appType, pid, name, formatType, intro, processId, invoke, pkgName, activity));
            }
        };
    }

    /** The SDK emulators for event and output plugins. */
    @Test
    public void sdkEmulatorsReachThePlugins() {
        // The event emulator makes TPONReceiver start TPONService with EVENTCAST.EMU. Its toast
        // shows Result:true because the event binder always reports true.
        app.sendBroadcast(new Intent("com.almevex.event.emu.CHANGE").putExtra("PKGNAME", EVENT).putExtra("COMMAND", "<when>rain</when>"));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted("jp.tpon.EVENTCAST.EMU");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Result:true"));
        assertEquals("イベントが発火しました。", lastNotification().getCharSequence(Notification.EXTRA_TEXT).toString());

        // The setting emulator starts the plugin's setting activity, addressed by action and
        // package.
        app.sendBroadcast(new Intent("com.almevex.event.emu.SETTING").putExtra("PKGNAME", EVENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals("com.almevex.event.SETTING", setting.getAction());
        assertEquals(EVENT, setting.getPackage());

        app.sendBroadcast(new Intent("jp.tpon.OUTPUT.EMU.ACTIVITY").putExtra("PKGNAME", OUTPUT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        setting = shadowOf(app).getNextStartedActivity();
        assertEquals("jp.tpon.SETTING", setting.getAction());
        assertEquals(OUTPUT, setting.getPackage());

        // The output emulator's command reaches the output plugin unchanged, and with no plan
        // running this is the only ACTION broadcast.
        app.sendBroadcast(new Intent("jp.tpon.OUTPUT.EMU.SERVICE").putExtra("PKGNAME", OUTPUT).putExtra("COMMAND", "<output><A>hi</A></output>"));
        shadowOf(Looper.getMainLooper()).idle();
        runStarted("jp.tpon.OUTPUT.EMU");
        Intent action = sent("com.almevex.output.ACTION").get(0);
        assertEquals(OUTPUT, action.getPackage());
        assertEquals("<output><A>hi</A></output>", action.getStringExtra("OUTPUT_CMD"));
    }
}
