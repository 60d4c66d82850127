/*
 * Makes Robolectric read the build settings, such as this app's manifest and resources, from
 * test_config_wifihotspotaction.properties instead of its default file. The file is loaded once in
 * the static block and returned on every call. If the resource is absent, load(null) throws a
 * NullPointerException, which escapes the IOException catch and fails class initialisation.
 */
package net.symelia.android.blocco.WifiHotspotAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test against the WifiHotspotAction app's own manifest and resources. */
public class WifiHotspotActionTestRunner extends RobolectricTestRunner {
    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = WifiHotspotActionTestRunner.class
                .getResourceAsStream("/com/android/tools/test_config_wifihotspotaction.properties")) {
            PROPERTIES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public WifiHotspotActionTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        return PROPERTIES;
    }
}
