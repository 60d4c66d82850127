/*
 * Checks the lookups BloccoPluginUtils makes for built-in plugin ids, whose icons and names must
 * equal this app's own resources. It also checks the plugin list dialog BloccoUtils builds from
 * the provider's event and output rows.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaza.tpon.R;
import com.welvaza.tpon.plugin.TPONPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BloccoPluginUtils lookups for a plugin id, and com.almevex.plugin.BloccoUtils' picker dialog. */
@RunWith(RobolectricTestRunner.class)
public class BloccoPluginUtilsTest {

    /**
     * A built-in plugin id is this app's package, a '|' and a class-style path; the tests append
     * event, output or process names to it.
     */
    private static final String APPS = "com.welvaza.tpon|com.almevex.plugin.apps.";

    private final Application app = RuntimeEnvironment.getApplication();

    private boolean isIcon(int drawable, String id) {
        BitmapDrawable icon = (BitmapDrawable) BloccoPluginUtils.getDrawableFromPackageName(app, id);
        // sameAs compares pixels, so two separately decoded images of the same resource count as
        // equal.
        return BitmapFactory.decodeResource(app.getResources(), drawable).sameAs(icon.getBitmap());
    }

    @Test
    public void iconNameAndReceiverForAPluginId() {
        assertTrue(isIcon(R.drawable.plugin_event_app_e001_icon, APPS + "event.e001"));
        assertTrue(isIcon(R.drawable.plugin_event_app_e014_icon, APPS + "event.e014"));
        assertTrue(isIcon(R.drawable.plugin_event_app_e015_icon, APPS + "event.e015"));
        assertTrue(isIcon(R.drawable.plugin_output_app_o008_icon, APPS + "output.o008"));

        assertEquals(app.getString(R.string.service_name_p007),
                BloccoPluginUtils.getAppNameFromPackageName(app, APPS + "process.P007Service"));
        assertEquals(app.getString(R.string.string_app_name_e001),
                BloccoPluginUtils.getAppNameFromPackageName(app, APPS + "event.e001"));
        // For the process id the receiver is a short name, while output o013 gives a fully
        // qualified class name; both are expected exactly as returned.
        assertEquals("P007Receiver", BloccoPluginUtils.getReceiverNameFromPackageName(app, APPS + "process.P007Service"));
        assertEquals("com.almevex.plugin.apps.output.o013.InputReceiver",
                BloccoPluginUtils.getReceiverNameFromPackageName(app, APPS + "output.o013"));

        // a package that is not installed: no icon, no name
        assertNull(BloccoPluginUtils.getDrawableFromPackageName(app, "jp.not.installed"));
        assertNull(BloccoUtils.getDrawableFromPackageName(app, "jp.not.installed"));
        // A package that is not installed gives null for an icon but an empty string for a name.
        assertEquals("", BloccoPluginUtils.getAppNameFromPackageName(app, "jp.not.installed"));
    }

    /** A built-in plugin, which has no package of its own, gets a row like an installed app. */
    @Test
    public void pickerDialogsListEveryPluginApp() {
        ContentValues v = new ContentValues();
        v.put("name", "Event");
        v.put("activity", "Act");
        v.put("service", "Svc");
        v.put("intro", "intro");
        v.put("url", "");
        v.put("format_type", 0);
        v.put("appType", 1);
        // The same event row is inserted twice, once under a built-in id and once under this app's
        // package, so the dialog should list two rows.
        for (String pkg : new String[] {APPS + "event.e001", app.getPackageName()}) {
            v.put("package", pkg);
            app.getContentResolver().insert(TPONPlugins.TPONEvent.CONTENT_URI, v);
        }
        // The output row reuses the values minus service and format_type.
        v.remove("service");
        v.remove("format_type");
        v.put("package", APPS + "output.o001");
        app.getContentResolver().insert(TPONPlugins.TPONOutput.CONTENT_URI, v);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Dialog dialog = new BloccoUtils(activity).createDialog(BloccoUtils.ACT_EVENT);
        dialog.show();
        // shown over the activity's window
        assertNotNull(dialog.getWindow().getAttributes().token);
        assertEquals("イベントアプリ一覧", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.app_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking the second row must not throw; nothing else about its effect is checked.
        list.performItemClick(null, 1, 1);

        Dialog outputs = new BloccoUtils(activity).createDialog(BloccoUtils.ACT_OUTPUT);
        outputs.show();
        // Only the one output row appears, so the dialog lists rows of the requested kind only.
        assertEquals(1, ((ListView) outputs.findViewById(R.id.app_list_view)).getAdapter().getCount());

        // getUbiqueCode is only checked to consist of digits.
        assertTrue(BloccoUtils.getUbiqueCode().matches("[0-9]+"));
    }
}
