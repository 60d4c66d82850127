/*
 * Checks that BloccoOutputManager reads an ACTION intent whose OUTPUT_CMD holds format data
 * escaped the way the host escapes it. Plain entries are read by name, and the escaped entry is
 * parsed back into format objects.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.almevex.plugin.format.FormatManager;
import com.almevex.plugin.format.LocationData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BloccoOutputManagerTest {

    @Test
    public void actionCarriesFormatDataAsTheHostEscapesIt() {
        LocationData place = new LocationData();
        // The ampersand checks that the address survives being built, escaped, nested inside
        // another element and parsed back unchanged.
        place.address = "Tokyo & Osaka";
        place.lat = "35.6";
        place.lon = "139.7";
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(place);
        // The host puts an input's result into OUTPUT_CMD with < and > written as &lt; and &gt;.
        String value = FormatManager.createOutputData(LocationData.type, list)
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        Intent action = new Intent("com.almevex.output.ACTION")
                .putExtra("OUTPUT_CMD", "<output><place>" + value + "</place><count>3</count></output>");

        BloccoOutputManager output = new BloccoOutputManager(RuntimeEnvironment.getApplication());
        output.setOutput(action);
        assertEquals("3", output.getCommand("count"));
        // parseOutputCommand returns the format type it found, and getData then holds the parsed
        // objects in their original order.
        assertEquals(LocationData.type, output.parseOutputCommand(output.getCommand("place")));
        LocationData got = (LocationData) output.getData().get(0);
        assertEquals("Tokyo & Osaka", got.address);
        assertEquals("139.7", got.lon);
    }
}
