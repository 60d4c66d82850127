/*
 * Tests that FormatManager's output data XML survives a round trip: createOutputData writes typed
 * data objects and setCommand reads them back, both in raw form and with angle brackets
 * entity-escaped. A second test follows the host's path, wrapping the escaped data in an output
 * command, pulling it out with getArrayListXml, unescaping it and then reading its format tag and
 * tweet.
 */
package com.almevex.plugin.format;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatManagerTest {

    @Test
    public void outputDataRoundTripsPlainAndEscaped() {
        ArrayList<Object> list = new ArrayList<Object>();
        for (String time : new String[] {"10", "23"}) {
            TimeData data = new TimeData();
            data.hour = time;
            list.add(data);
        }
        // The type constant names the data class, and setCommand later reports the same constant
        // through getFormatType.
        String xml = FormatManager.createOutputData(TimeData.type, list);

        // Running the same checks on the raw XML and on its entity-escaped copy shows setCommand
        // accepts either form.
        for (String command : new String[] {xml, xml.replaceAll("<", "&lt;").replaceAll(">", "&gt;")}) {
            FormatManager manager = new FormatManager();
            manager.setCommand(command);
            assertEquals(TimeData.type, manager.getFormatType());
            assertEquals(2, manager.getData().size());
            TimeData second = (TimeData) manager.getData().get(1);
            assertEquals("23", second.hour);
        }
        // Values are escaped in the data XML.
        TimeData marked = new TimeData();
        // The appended item sits at index 2, after the two time entries, and holds XML special
        // characters that must come back unchanged.
        marked.min = "<5> & 6";
        list.add(marked);
        FormatManager manager = new FormatManager();
        manager.setCommand(FormatManager.createOutputData(TimeData.type, list));
        assertEquals("<5> & 6", ((TimeData) manager.getData().get(2)).min);

        // The text form that the input and process managers write by hand.
        manager.setCommand("<text>hello</text>");
        assertEquals(TextData.type, manager.getFormatType());
        assertEquals("hello", ((TextData) manager.getData().get(0)).data);
    }

    @Test
    public void logReadsTheTweetOfAnOutputCommand() {
        TwitterData tweet = new TwitterData();
        tweet.text = "hi";
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(tweet);
        // As the host builds OUTPUT_CMD, then reads it back for the log.
        String value = FormatManager.createOutputData(TwitterData.type, list)
                .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        // The escaped data is placed as the text of the msg element, beside other elements that
        // getArrayListXml must not return first.
        String outputCmd = "<output><msg>" + value + "</msg><n>1</n></output>";

        // Element 0 of the list is the msg text, still entity-escaped, which is why the next line
        // turns it back into markup.
        String inputXml = (String) FormatManager.getArrayListXml(outputCmd).get(0);
        inputXml = inputXml.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        assertEquals("twitter", FormatManager.getFormatTag(inputXml));
        assertEquals("hi", ((TwitterData) FormatManager.createTwitterFormat(inputXml).get(0)).text);
        // Input with no tag yields an empty string rather than null.
        assertEquals("", FormatManager.getFormatTag("1"));
    }
}
