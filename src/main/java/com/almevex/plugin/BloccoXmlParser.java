/*
 * Turns command XML strings into lists of string tables. parseProcessCommand and
 * pasrseInputCommand both hand the whole string to parseCommands. parseCommands cuts out each
 * <input ... </input> span by plain text search and runs parseCommand on it with an XmlPullParser.
 * parseCommand builds one table per fragment: a container start tag begins a fresh table, input
 * attributes go in by position, and each closing leaf tag stores the text read just before it
 * under that tag's name.
 */
package com.almevex.plugin;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BloccoXmlParser {

    private final static String CLASS = "BloccoXmlParser";
    private final static String TAG = "BloccoXmlParser";
    private static final boolean DEBUG = true;

    /**
     * Element names that also serve as keys in the returned tables; TYPE and NAME are the keys for
     * the two input attributes.
     */
    public static final String OUTPUT = "output";
    public static final String EVENT = "event";
    public static final String INPUT = "input";
    public static final String PROCESS = "process";
    public static final String NAME = "name";
    public static final String PID = "pid";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String PROCESS_ID = "processId";
    public static final String COMMAND = "command";
    public static final String IG = "ig";

    /**
     * プロセスコマンドのXMLを分割し、一つずつパースする。
     * @param xml XML文字列
     * @throws XmlPullParserException
     */
    public static ArrayList<Hashtable<String, String>> parseProcessCommand(String xml) throws XmlPullParserException{

        if(DEBUG){
            Log.d(TAG, "***********************************");
            Log.d(TAG, "BloccoXmlParser#parseProcessCommand()");
        }

        // コマンドを解析
        return parseCommands(xml);
    }

    /**
     * Gives the same result as parseProcessCommand for the same string; only the log text differs.
     */
    public static ArrayList<Hashtable<String, String>> pasrseInputCommand(String xml) throws XmlPullParserException{

        // XMLを入力毎に分割
        // <input type="EVENT" name="name" >
        // </input>

        if(DEBUG){
            Log.i(TAG, "***********************************");
            Log.i(TAG, "BloccoXmlParser#pasrseInputCommand()");
        }

        // コマンドを解析
        return parseCommands(xml);
    }

    public static ArrayList<Hashtable<String, String>> parseCommands(String xml) throws XmlPullParserException{

        // パース後のコマンドを保持
        ArrayList<Hashtable<String, String>> commandList = new ArrayList<Hashtable<String, String>>();

        if(DEBUG){
            Log.i(TAG, "***********************************");
            Log.i(TAG, "BloccoXmlParser#pasrseCommands()");
            Log.i(TAG, "xml="+xml);
            Log.i(TAG, "-----------------------------------");
        }

        // startIndex is both where each search begins and, after a fragment, the position of that
        // fragment's closing tag, so the next search finds the following "<input".
        int startIndex = 0;
        int endIndex = 0;

        while(true){

            // <input ... </input>の順に各プロセスの呼び出しタグを抜き出す
            startIndex = xml.indexOf("<input", startIndex);
            if(startIndex == -1) break;
            // Every "<input" needs a "</input>" somewhere after it; the search is plain text, so
            // an input nested in another or sitting inside a comment or CDATA is cut out like any
            // other.
            endIndex = xml.indexOf("</input>", startIndex);

            // 各プロセス呼び出しコマンド毎にparseメソッドを走らせ、
            // パース後のデータをArrayListに格納
            commandList.add(parseCommand(xml.substring(startIndex, endIndex+8)));
            startIndex = endIndex;

        }

        // A string with no "<input" gives an empty list, and the fragments come back in document
        // order.
        return commandList;
    }

    public static Hashtable<String, String> parseCommand(String xml) throws XmlPullParserException{

        if(DEBUG){
            Log.i(TAG, "***********************************");
            Log.i(TAG, "BloccoXmlParser#pasrseCommand()");
            Log.i(TAG, "xml="+xml);
            Log.i(TAG, "-----------------------------------");
        }

        // XmlPullParserインスタンス取得
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));

        // Stays null, and null is returned, when the fragment has no output, input, event, process
        // or ig start tag.
        Hashtable<String, String> hasharray = null;

        try {
            int eventType;
            // 最初のイベント
            eventType = xmlPullParser.getEventType();
            String tmpValue = "";
            // ドキュメントの最後までループ
            while(eventType != XmlPullParser.END_DOCUMENT){

                // 開始タグ
                if(eventType == XmlPullParser.START_TAG){
                    // Each container start tag replaces the table, so entries collected before a
                    // later container tag in the same fragment are dropped from the result.
                    if(xmlPullParser.getName().equals(OUTPUT)){
                        hasharray = new Hashtable< String, String>();
                    } else if(xmlPullParser.getName().equals(INPUT)){
                        hasharray = new Hashtable<String, String>();

                        // 属性の数チェック
                        if(xmlPullParser.getAttributeCount() != 2){
                            return hasharray;
                        }

                        // Values are taken by position, not by attribute name: <input type="EVENT"
                        // name="x"> gives type=EVENT and name=x, but <input name="x" type="EVENT">
                        // gives type=x and name=EVENT.
                        hasharray.put(TYPE, xmlPullParser.getAttributeValue(0));  // inputタグのtype属性
                        hasharray.put(NAME, xmlPullParser.getAttributeValue(1));    // inputタグのname属性

                        if(DEBUG){
                            Log.d(TAG, "input:type="+xmlPullParser.getAttributeValue(0));
                            Log.d(TAG, "input:name="+xmlPullParser.getAttributeValue(1));
                        }
                    } else if(xmlPullParser.getName().equals(EVENT)){
                        hasharray = new Hashtable<String, String>();
                    } else if(xmlPullParser.getName().equals(PROCESS)){
                        hasharray = new Hashtable<String, String>();
                    } else if(xmlPullParser.getName().equals(IG)){
                        hasharray = new Hashtable<String, String>();
                    }

                }else if(eventType == XmlPullParser.END_TAG){
                    // タグ名によって処理を分ける
                    if(xmlPullParser.getName().equals(PID)){
                        // Leaf end tags write into the table made by the latest container start
                        // tag, so a leaf must sit inside one; a leaf name repeated within the
                        // fragment overwrites the earlier value.
                        hasharray.put(PID, tmpValue);
                        if(DEBUG) Log.d(TAG, "pid="+tmpValue);
                    } else if(xmlPullParser.getName().equals(PROCESS_ID)){
                        hasharray.put(PROCESS_ID, tmpValue);
                        if(DEBUG) Log.d(TAG, "processId="+tmpValue);
                    } else if(xmlPullParser.getName().equals(VALUE)){
                        hasharray.put(VALUE, tmpValue);
                        if(DEBUG) Log.d(TAG, "value="+tmpValue);
                    } else if(xmlPullParser.getName().equals(COMMAND)){
                        hasharray.put(COMMAND, tmpValue);
                        if(DEBUG) Log.d(TAG, "command="+tmpValue);
                    } else if(!xmlPullParser.getName().equals(EVENT) &&
                            !xmlPullParser.getName().equals(IG) &&
                            !xmlPullParser.getName().equals(INPUT) &&
                            !xmlPullParser.getName().equals(PROCESS))
                    {
                        // process-tag,event-tag,ig-tag,input-tag以外を格納
                        hasharray.put(xmlPullParser.getName(), tmpValue);
                    }
                    // Reset after every end tag, so an element with no text of its own stores "";
                    // for an element with children, the stored text is whatever came after the
                    // last child's end tag.
                    tmpValue = "";
                    if(DEBUG) Log.d(TAG, xmlPullParser.getName()+"="+tmpValue);
                }else if(eventType == XmlPullParser.TEXT){
                    if(DEBUG) Log.d(TAG, "Text="+xmlPullParser.getText());
                    // Whitespace between tags also comes in as text and replaces the held value
                    // until the next end tag resets it.
                    tmpValue = xmlPullParser.getText();
                }else if(eventType == XmlPullParser.START_DOCUMENT){
                    if(DEBUG) Log.d(TAG, "Start document");
                }else if(eventType == XmlPullParser.END_DOCUMENT){
                    if(DEBUG) Log.d(TAG, "End document");
                }

                eventType = xmlPullParser.next();    // 次の要素行へ
                if(DEBUG) Log.d(TAG, "xmlPullParser.next()");
            }
        } catch (IOException e) {
            // An IOException is only logged, and the table filled so far is returned.
            e.printStackTrace();
            Log.e(TAG, "error: "+e.toString());
        } catch (XmlPullParserException e) {
            // A parse error is logged and rethrown; parseCommands does not catch it, so one bad
            // fragment ends the whole call without a list.
            e.printStackTrace();
            Log.e(TAG, "error: "+e.toString());
            throw e;
        }

        return hasharray;
    }
}
