package com.almevex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloccoEditManagerTest {

    @Test
    public void savedOutputCommandComesBackForEditing() {
        String saved = "<output><input type='1' name='value'><value>1</value></input>"
                + "<input type=\"2\" name=\"place\"><pid>p1</pid><processId>7</processId>"
                + "<command>c</command></input></output>";
        BloccoEditManager edit = new BloccoEditManager();
        String command = edit.createEditCommand(saved);
        assertEquals("<EDIT><TEXT><NAME>value</NAME><value>1</value></TEXT>"
                + "<INPUT><NAME>place</NAME><pid>p1</pid><processId>7</processId><value></value>"
                + "<command>c</command></INPUT></EDIT>", command);

        edit.setEdit(new Intent("com.almevex.output.SETTING").putExtra("EDIT", command));
        assertEquals("1", edit.getCommand("value"));
        // The INPUT entry is stored, so it is returned itself; an unknown key gets a new entry.
        assertSame(edit.getBloccoSavaData("place"), edit.getBloccoSavaData("place"));
        assertNotSame(edit.getBloccoSavaData("other"), edit.getBloccoSavaData("other"));
    }
}
