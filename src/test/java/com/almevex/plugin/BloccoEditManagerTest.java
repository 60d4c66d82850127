/*
 * Checks that BloccoEditManager turns a saved output command back into the EDIT command a setting
 * screen reads. It also checks that setEdit then serves each named entry through getCommand and
 * getBloccoSavaData. A second test does the same for an event plugin's flat saved command,
 * including an entry saved with an empty value.
 */
package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloccoEditManagerTest {

    @Test
    public void savedOutputCommandComesBackForEditing() throws Exception {
        // The three inputs carry types 1, 2 and 3, and the expected EDIT command maps them to
        // TEXT, INPUT and PROCESS. Both single-quoted and double-quoted attributes are used, so
        // both must parse.
        String saved = "<output><input type='1' name='value'><value>1</value></input>"
                + "<input type=\"2\" name=\"place\"><pid>p1</pid><processId>7</processId>"
                + "<command>c</command></input>"
                + "<input type='3' name='upper'><pid>p2</pid><processId>8</processId><command>d</command></input></output>";
        BloccoEditManager edit = new BloccoEditManager();
        String command = edit.createEditCommand(saved);
        assertEquals("<EDIT><TEXT><NAME>value</NAME><value>1</value></TEXT>"
                + "<INPUT><NAME>place</NAME><pid>p1</pid><processId>7</processId><value></value>"
                + "<command>c</command></INPUT>"
                + "<PROCESS><NAME>upper</NAME><pid>p2</pid><processId>8</processId><value></value>"
                + "<command>d</command></PROCESS></EDIT>", command);

        edit.setEdit(new Intent("com.almevex.output.SETTING").putExtra("EDIT", command));
        assertEquals("1", edit.getCommand("value"));
        // The INPUT entry is stored, so it is returned itself; an unknown key gets a new entry.
        assertSame(edit.getBloccoSavaData("place"), edit.getBloccoSavaData("place"));
        assertNotSame(edit.getBloccoSavaData("other"), edit.getBloccoSavaData("other"));
        // The plugin reads the saved PROCESS entry back.
        BloccoSaveData process = edit.getBloccoSavaData("upper");
        // getPluginType returns the saved type attribute as text, so the PROCESS entry reads back
        // as "3". Its value is empty because the saved input had no value element.
        assertEquals(List.of("upper", "p2", "8", "", "d", "3"), List.of(process.getName(), process.getPid(),
                process.getProcessId(), process.getValue(), process.getCommand(), process.getPluginType()));

        // The same input in its encoded form (0lt0, 0gt0, 0sl0).
        assertEquals("1", edit.parseInputCommandForEdit(
                "0lt0input type='1' name='value'0gt00lt0value0gt010lt00sl0value0gt00lt00sl0input0gt0").get(0).get("value"));
    }

    @Test
    public void eventSettingEntriesComeBackForEditing() {
        // An event plugin's saved command; memo was saved with an empty value.
        BloccoEditManager edit = new BloccoEditManager();
        // The event command has no input wrappers: each child of the root element becomes an entry
        // keyed by its tag.
        edit.setEdit(new Intent("com.almevex.event.SETTING").putExtra("EDIT", "<event><city>Tokyo</city><memo></memo></event>"));
        assertEquals("Tokyo", edit.getBloccoSavaData("city").getValue());
        assertEquals("", edit.getBloccoSavaData("memo").getValue());
    }
}
