/*
 * Converts plugin edit data between XML forms and keeps the most recently loaded edit state for
 * lookups. createEditCommand turns a list of input elements, read by parseInputCommand, into an
 * EDIT document of TEXT, INPUT and PROCESS entries. setEdit hands an Intent's "EDIT" extra to
 * parseEditCommand, which reads that document back into two name-keyed fields: plain text values
 * and BloccoSaveData records. getCommand and getBloccoSavaData read those fields, so they find
 * nothing until setEdit has run. Every parser swaps '&' for the marker 0amp0 before parsing and
 * restores it in names and text, so bare ampersands do not stop the pull parser.
 */
package com.almevex.plugin;

import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BloccoEditManager {

	// TAG
	private static final String TAG = "BLOCCO_EDIT_MANAGER";

	private static final String CLASS = "BloccoEditManager";

	/**
	 * Gates every Log.i trace in this class; the Log.e calls in createEditCommand run regardless.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Maps the NAME of each TEXT entry to its value; it is replaced whole by parseEditCommand or
	 * by the SETTING branch of setEdit, and getCommand reads it.
	 */
	private Hashtable<String, String> hasharray = new Hashtable<String, String>();
	/**
	 * Maps the NAME of each INPUT or PROCESS entry to its record; only parseEditCommand replaces
	 * it, and getBloccoSavaData reads it.
	 */
	private Hashtable<String, BloccoSaveData> saveDataList = new Hashtable<String, BloccoSaveData>();

	/**
	 * Builds an EDIT document from an input-list XML string; for example, an input whose type
	 * attribute is the text-type number, with name "a&b" and value "x", gives
	 * <EDIT><TEXT><NAME>a&b</NAME><value>x</value></TEXT></EDIT>.
	 */
	public String createEditCommand(String cmd) {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#createEditCommand(" + "String cmd" + ")");
			Log.i(TAG, "cmd=" + cmd);
			Log.i(TAG, "-----------------------------------");
		}

		StringBuilder newCommand = new StringBuilder(256);
		ArrayList<Hashtable<String, String>> inputList = null;

		// xmlをパースする
		try {
			inputList = this.parseInputCommand(cmd);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		// create command
		newCommand.append("<EDIT>");
		// Entries come out in document order; an entry whose type matches none of the three plugin
		// types is dropped without output.
		for ( int index = 0 ; index < inputList.size() ; index++ ) {
			String key = inputList.get(index).get("name");
			String type = inputList.get(index).get("type");
			if (DEBUG) {
				Log.i(TAG, "key=" + key);
				Log.i(TAG, "type=" + type);
			}
			
			// The type attribute is kept as a string, so it is compared against the decimal text
			// of each plugin-type constant.
			if (type.equals(Integer.toString(BloccoBaseManager.PLUGIN_TYPE_TEXT))) {

				String value = inputList.get(index).get("value");
				// A missing value is written as an empty element, because StringBuilder would
				// otherwise append the text "null".
				if ( value == null ) {
					value = "";
					Log.e(TAG, "null string to null !! by text");
				}
				newCommand.append("<TEXT>");
				newCommand.append("<NAME>").append(key).append("</NAME>");
				newCommand.append("<value>").append(value).append("</value>");
				newCommand.append("</TEXT>");

			} else if (type.equals(Integer.toString(BloccoBaseManager.PLUGIN_TYPE_INPUT))) {

				String command = "";
				try {
					command = inputList.get(index).get("command");
				} catch(NullPointerException e) {
					e.printStackTrace();
				}
				
				String value = inputList.get(index).get("value");
				if ( value == null ) {
					value = "";
					Log.e(TAG, "null string to null !! by input");
				}
				newCommand.append("<INPUT>");
				newCommand.append("<NAME>").append(key).append("</NAME>");
				// pid and processId are appended as stored, so a field absent from the input
				// appears as the text "null"; names and values keep a restored raw '&', which
				// parseEditCommand escapes again before parsing.
				newCommand.append("<pid>").append(inputList.get(index).get("pid")).append("</pid>");
				newCommand.append("<processId>").append(inputList.get(index).get("processId")).append("</processId>");
				newCommand.append("<value>").append(value).append("</value>");
				newCommand.append("<command>").append(command).append("</command>");
				newCommand.append("</INPUT>");

			} else if (type.equals(Integer.toString(BloccoBaseManager.PLUGIN_TYPE_PROCESS))) {

				String command = "";
				try {
					command = inputList.get(index).get("command");
				} catch(NullPointerException e) {
					e.printStackTrace();
				}

				String value = inputList.get(index).get("value");
				if ( value == null ) {
					value = "";
					Log.e(TAG, "null string to null !!  by process");
				}
				newCommand.append("<PROCESS>");
				newCommand.append("<NAME>").append(key).append("</NAME>");
				newCommand.append("<pid>").append(inputList.get(index).get("pid")).append("</pid>");
				newCommand.append("<processId>").append(inputList.get(index).get("processId")).append("</processId>");
				newCommand.append("<value>").append(value).append("</value>");
				newCommand.append("<command>").append(command).append("</command>");
				newCommand.append("</PROCESS>");

			}
		}
		newCommand.append("</EDIT>");

		return newCommand.toString();
	}

	/**
	 * Collects one table per input element, with the keys type, name, pid, processId, value and
	 * command; the same algorithm as parseInputCommandForEdit, but with output as the wrapper tag.
	 */
	private ArrayList<Hashtable<String, String>> parseInputCommand(String xml)
			throws XmlPullParserException {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#parseInputCommand(" + "String xml" + ")");
			Log.i(TAG, "xml=" + xml);
			Log.i(TAG, "-----------------------------------");
		}

		// make xml String and convert
		String s = xml.replaceAll("&", "0amp0");
		// The '&' characters were swapped for 0amp0 on the line above, so the parser never sees an
		// entity reference; text and the name attribute undo the swap.
		StringReader sr = new StringReader(s);
		Hashtable<String, String> hasharray = null;

		// xmlをパースする
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// setInput sits outside the try, so a failure here is the only XmlPullParserException that
		// leaves this method; later parse errors are caught below.
		xmlPullParser.setInput(sr);

		String value = "";
		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					// Only an input start tag opens a record, and its attributes are read by
					// position: type must come first and name second.
					if (!xmlPullParser.getName().equals("output")
							&& xmlPullParser.getName().equals("input")) {
						hasharray = new Hashtable<String, String>();

						// Logic部分はtypeとnameだけをセットする。
						hasharray.put("type", xmlPullParser.getAttributeValue(0));

						// keyの名前は&をエスケープしているので、ここで戻す
						hasharray.put("name",
								xmlPullParser.getAttributeValue(1).replaceAll(
										"0amp0",
										"&"));

						if (xmlPullParser.getAttributeValue(0).equals(
								Integer.toString(BloccoBaseManager.PLUGIN_TYPE_TEXT))) {
							if (DEBUG)
								Log.i(TAG, "yourself");
							// Text entries get "0" for pid, processId and command up front; any
							// matching child elements closed later still overwrite these.
							hasharray.put("pid", "0");
							hasharray.put("processId", "0");
							hasharray.put("command", "0");
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Each field end tag stores the most recent text event into the open record
					// and clears it, so a stored value is not carried into the next field.
					if (!xmlPullParser.getName().equals("output")) {
						// hasharrayを設定して、次へ
						if (xmlPullParser.getName().equals("input")) {

							list.add(hasharray);
							// A fresh table is started so fields closed after this input are not
							// written into the record already in the list.
							hasharray = new Hashtable<String, String>();

						} else if (xmlPullParser.getName().equals("pid")) {
							hasharray.put("pid", value);
							if (DEBUG)
								Log.i(TAG, "pid=" + value);
							value = "";
						} else if (xmlPullParser.getName().equals("processId")) {
							hasharray.put("processId", value);
							if (DEBUG)
								Log.i(TAG, "processId=" + value);
							value = "";
						} else if (xmlPullParser.getName().equals("value")) {
							hasharray.put("value", value);
							if (DEBUG)
								Log.i(TAG, "value=" + value);
							value = "";
						} else if (xmlPullParser.getName().equals("command")) {
							hasharray.put("command", value);
							if (DEBUG)
								Log.i(TAG, "command=" + value);
							value = "";
						}

					}
					if (DEBUG)
						Log.i(TAG, xmlPullParser.getName() + "=" + value);
				} else if (eventType == XmlPullParser.TEXT) {

					// Whichever text event came last becomes the pending value, with 0amp0 turned
					// back into '&'.
					if (DEBUG)
						Log.i(TAG, "Text=" + xmlPullParser.getText());

					// keyの名前は&をエスケープしているので、ここで戻す
					value = xmlPullParser.getText().replaceAll(
							"0amp0",
							"&");
				}

				if (DEBUG)
					Log.i(TAG, "Next");
				eventType = xmlPullParser.next();
				if (DEBUG)
					Log.i(TAG, "eventType" + ":" + eventType);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		}

		// On a parse error the list still holds every input that closed before the error, possibly
		// none.
		return list;
	}

	/**
	 * Prefers the stored INPUT or PROCESS record for the key; otherwise it returns a new record
	 * whose value is the TEXT value from getCommand, which is null for an unknown key.
	 */
	public BloccoSaveData getBloccoSavaData(String key) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#getBloccoSavaData()");
			Log.i(TAG, "key=" + key);
			Log.i(TAG, "-----------------------------------");
		}

		BloccoSaveData bsd = saveDataList.get(key);
		if ( bsd == null ) {
			bsd = new BloccoSaveData();
			bsd.setValue(getCommand(key));
		}
		
		return bsd;
	}
	
	/**
	 * Looks up a TEXT entry's value by name, returning null if absent; a null key throws, because
	 * Hashtable rejects null keys.
	 */
	public String getCommand(String key) {
		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#getCommand(" + "String key" + ")");
			Log.i(TAG, "key=" + key);
			Log.i(TAG, "-----------------------------------");
		}

		String command = hasharray.get(key);

		if (DEBUG)
			Log.i(TAG, "command=" + command);

		return command;

	}

	public void setEdit(Intent intent) {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#setEdit(" + "Intent intent" + ")");
			Log.i(TAG, "-----------------------------------");
		}

		// The intent needs a non-null action; the SETTING action replaces only the text table
		// through BloccoEventManager and leaves saveDataList unchanged.
		if(intent.getAction().equals("com.almevex.event.SETTING")) {
			
			hasharray = BloccoEventManager.pasrseCommand(intent.getStringExtra("EDIT"));
			
		} else {
			try {
				this.parseEditCommand(intent.getStringExtra("EDIT") );
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads an EDIT document such as createEditCommand builds: TEXT entries become name-to-value
	 * pairs, and INPUT and PROCESS entries become BloccoSaveData records keyed by NAME.
	 */
	private void parseEditCommand(String editCommand)
			throws XmlPullParserException {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#parseEditCommand(" + "String editCommand"
					+ ")");
			Log.i(TAG, "editCommand=" + editCommand);
			Log.i(TAG, "-----------------------------------");
		}

		String s = editCommand.replaceAll("&", "0amp0");
		StringReader sr = new StringReader(s);

		// xmlをパースする
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(sr);

		// Results go into new local tables and are copied into the fields only after the whole
		// document parses, so a parse error keeps the previous state.
		Hashtable<String, String> hash = new Hashtable<String, String>();
		Hashtable<String, BloccoSaveData> bsdTable = new Hashtable<String, BloccoSaveData>();
		String name = null;
		String value = null;
		// Until the first INPUT or PROCESS opens, NAME and value text is also written into this
		// unused placeholder record.
		BloccoSaveData bsd = new BloccoSaveData();

		try {
			int eventType = xmlPullParser.getEventType();
			String tmpValue = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					// EDIT and TEXT need no setup; each INPUT or PROCESS start begins a new record
					// for the field end tags that follow.
					if ( xmlPullParser.getName().equals("EDIT") ) {
						
					} else if ( xmlPullParser.getName().equals("TEXT") ) {
						
						
					} else if ( xmlPullParser.getName().equals("INPUT") ||
								xmlPullParser.getName().equals("PROCESS") ) {
						
						bsd = new BloccoSaveData();
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {

					if ( xmlPullParser.getName().equals("EDIT") ) {
						
					} else if ( xmlPullParser.getName().equals("TEXT") ) {
						
						if (DEBUG)
							Log.i(TAG, "END TEXT");
						if (DEBUG)
							Log.i(TAG, "name=" + name);
						if (DEBUG)
							Log.i(TAG, "value=" + value);
						
						// Hashtable refuses null, so a NAME and a value must have closed before
						// the first TEXT entry closes; a repeated name keeps the later value.
						hash.put(name, value);
						name = "";
						value = "";
						
					} else if (xmlPullParser.getName().equals("NAME") ){
						name = tmpValue;
						// The record is null after an INPUT or PROCESS closes, so a following TEXT
						// entry's NAME and value go only into the local name and value.
						if ( bsd != null ) {
							bsd.setName(tmpValue);
						}
						tmpValue = "";
						
					} else if ( xmlPullParser.getName().equals("pid") ) {
						bsd.setPid(tmpValue);
						if (DEBUG)
							Log.i(TAG, "pid=" + tmpValue);
						tmpValue = "";
					} else if (xmlPullParser.getName().equals("processId")) {
						bsd.setProcessId(tmpValue);
						if (DEBUG)
							Log.i(TAG, "processId=" + tmpValue);
						tmpValue = "";
					} else if (xmlPullParser.getName().equals("value")) {
						value = tmpValue;
						if ( bsd != null ) {
							bsd.setValue(tmpValue);
						}
						if (DEBUG)
							Log.i(TAG, "value=" + tmpValue);
						tmpValue = "";
					} else if (xmlPullParser.getName().equals("command")) {
						bsd.setCommand(tmpValue);
						if (DEBUG)
							Log.i(TAG, "command=" + tmpValue);
						tmpValue = "";
					} else if (xmlPullParser.getName().equals("INPUT") ||
							xmlPullParser.getName().equals("PROCESS") ) {
						
						// The closing tag name gives the plugin type, stored as the decimal text
						// of its constant.
						String type;
						if ( xmlPullParser.getName().equals("INPUT")) {
							type = Integer.toString(BloccoBaseManager.PLUGIN_TYPE_INPUT);
						} else {
							type = Integer.toString(BloccoBaseManager.PLUGIN_TYPE_PROCESS);
						}
						bsd.setPluginType(type);
						// Records are keyed by their NAME, so a repeated name keeps the later
						// record.
						bsdTable.put(name, bsd);
						// Clearing the record stops later TEXT fields from changing the one just
						// stored.
						bsd = null;
						name = "";
					}
				if (DEBUG)
					Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
				} else if (eventType == XmlPullParser.TEXT) {

					if (DEBUG)
						Log.i(TAG, "Text=" + xmlPullParser.getText());
					tmpValue = xmlPullParser.getText().replaceAll(
							"0amp0",
							"&");
				}
				if (DEBUG)
					Log.i(TAG, "Next");
				eventType = xmlPullParser.next();
				if (DEBUG)
					Log.i(TAG, "eventType" + ":" + eventType);
			}

			// Reached only when the loop ends at END_DOCUMENT without an exception.
			hasharray = hash;
			saveDataList = bsdTable;
			
			if (DEBUG)
				Log.i(TAG, "hasharray.size()=" + hasharray.size());
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		}
	}

	/**
	 * Parses input-list XML whose tag characters are encoded as markers; for example,
	 * 0lt0pid0gt070lt00sl0pid0gt0 becomes <pid>7</pid>, and each input element yields one table,
	 * as in parseInputCommand.
	 */
	public ArrayList<Hashtable<String, String>> parseInputCommandForEdit(
			String xml) throws XmlPullParserException {

		if (DEBUG) {
			Log.i(TAG, "***********************************");
			Log.i(TAG, CLASS + "#parseInputCommandForEdit(" + "String xml"
					+ ")");
			Log.i(TAG, "xml=" + xml);
			Log.i(TAG, "-----------------------------------");
		}

		// Wrapping in a process element gives the document the single root that XML requires, so
		// several input elements can sit side by side.
		String s = "<process>" + xml.replaceAll("0lt0", "<")
									.replaceAll("0gt0", ">")
									.replaceAll("0sl0", "/")
						+"</process>";

		if (DEBUG)
			Log.i(TAG, "xml(replaced)=" + s);
		String tmpValue = "";
		// Escaping '&' happens after marker decoding, so any '&' inside a decoded value is also
		// kept from the parser.
		s = s.replaceAll("&", "0amp0");
		StringReader sr = new StringReader(s);

		// xmlをパースする
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(sr);
		Hashtable<String, String> hasharray = null;
		ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					if (DEBUG)
						Log.i(TAG, "End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					// As in parseInputCommand, only input opens a record, and type and name are
					// read from attribute positions 0 and 1.
					if (!xmlPullParser.getName().equals("process")
							&& xmlPullParser.getName().equals("input")) {
						hasharray = new Hashtable<String, String>();

						// Logic部分はtypeとnameだけをセットする。
						hasharray.put("type", xmlPullParser.getAttributeValue(0));

						// keyの名前は&をエスケープしているので、ここで戻す
						hasharray.put("name",
								xmlPullParser.getAttributeValue(1).replaceAll(
										"0amp0",
										"&"));

						if (DEBUG) {
							Log.i(TAG, "input:type=" + xmlPullParser.getAttributeValue(0));
							Log.i(TAG, "input:name=" + xmlPullParser.getAttributeValue(1));
						}
						if (xmlPullParser.getAttributeValue(0).equals(
								Integer.toString(BloccoBaseManager.PLUGIN_TYPE_TEXT))) {
							if (DEBUG)
								Log.i(TAG, "yourself");
							hasharray.put("pid", "0");
							hasharray.put("processId", "0");
							hasharray.put("command", "0");
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (!xmlPullParser.getName().equals("process")) {
						// hasharrayを設定して、次へ
						if (xmlPullParser.getName().equals("input")) {

							// A completed input joins the list, and a fresh table takes later
							// fields; errors are caught, so a partial list is returned.
							list.add(hasharray);
							hasharray = new Hashtable<String, String>();

						} else if (xmlPullParser.getName().equals("pid")) {
							hasharray.put("pid", tmpValue);
							if (DEBUG)
								Log.i(TAG, "pid=" + tmpValue);
							tmpValue = "";
						} else if (xmlPullParser.getName().equals("processId")) {
							hasharray.put("processId", tmpValue);
							if (DEBUG)
								Log.i(TAG, "processId=" + tmpValue);
							tmpValue = "";
						} else if (xmlPullParser.getName().equals("value")) {
							hasharray.put("value", tmpValue);
							if (DEBUG)
								Log.i(TAG, "value=" + tmpValue);
							tmpValue = "";
						} else if (xmlPullParser.getName().equals("command")) {
							hasharray.put("command", tmpValue);
							if (DEBUG)
								Log.i(TAG, "command=" + tmpValue);
							tmpValue = "";
						}

					}
					if (DEBUG)
						Log.i(TAG, xmlPullParser.getName() + "=" + tmpValue);
				} else if (eventType == XmlPullParser.TEXT) {

					if (DEBUG)
						Log.i(TAG, "Text=" + xmlPullParser.getText());

					// keyの名前は&をエスケープしているので、ここで戻す
					tmpValue = xmlPullParser.getText().replaceAll(
							"0amp0",
							"&");
				}

				if (DEBUG)
					Log.i(TAG, "Next");
				eventType = xmlPullParser.next();
				if (DEBUG)
					Log.i(TAG, "eventType" + ":" + eventType);
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		} catch (IOException e) {
			e.printStackTrace();
			if (DEBUG)
				Log.i(TAG, "error: " + e);
		}

		return list;
	}

}
