/*
 * Converts between format XML and lists of format data objects by reflection over FORMAT_CLASSES.
 * setCommand parses a string of records into instances of those classes, filling each field from
 * the child element of the same name, and keeps the list and the first record's type for getData
 * and getFormatType. createOutputData goes the other way, writing each non-static field as an
 * escaped child element. The static helpers read an output element's child values or the first
 * element name, and parse errors are logged rather than thrown.
 */
package com.almevex.plugin.format;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import android.util.Log;
import android.util.Xml;

/**
 * フォーマットデータ（*Data）とXMLの変換
 * 
 * One element per record, named after its format (the *Data class name less "Data", lower case,
 * e.g. &lt;text&gt;, &lt;location&gt;, &lt;twitter&gt;), with one child element per field of the
 * *Data class. The format type is the *Data class's type constant.
 */
public class FormatManager {
	private static final String TAG = "FormatManager";

	// フォーマットのデータクラス（同じtype値の組は先のクラスが代表）
	private static final Class<?>[] FORMAT_CLASSES = {
		RSSData.class, LocationData.class, StockData.class, StationData.class, WeatherData.class,
		WheatherData.class, MailData.class, StatusData.class, ScheduleData.class, TwitterData.class,
		CallData.class, ContactData.class, WebData.class, TextData.class, UrlData.class,
		TimeData.class, PersonData.class, NameData.class, TelephoneData.class, GeoData.class,
		DateData.class, DatetimeData.class, AccountData.class, AddressData.class,
		EMailAddressData.class, EventData.class };

	private int formatType = 0;									// フォーマットの種別
	private ArrayList<Object> data = new ArrayList<Object>();	// 解析したデータ

	/**
	 * フォーマットXMLを解析する（&amp;lt;/&amp;gt;でエスケープされたものも可）
	 * @param xml フォーマットXML
	 */
	public void setCommand(String xml) {
		Log.i(TAG, "xml:" + xml);
		// Reset first, so a failed or empty parse leaves type 0 and an empty list instead of the
		// previous command's result.
		formatType = 0;
		data = new ArrayList<Object>();
		// TPONServiceから届く値は&lt;/&gt;でエスケープされている
		if (xml.trim().startsWith("&lt;")) {
			// Only a value starting with an escaped tag is unescaped; xml must not be null, since
			// trim() runs before the try.
			xml = xml.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The <format> wrapper gives several top-level records one root, so records sit at
			// depth 2 and fields at depth 3; <text><data>v</data></text> yields one TextData whose
			// data field is "v".
			parser.setInput(new StringReader("<format>" + xml + "</format>"));
			Object record = null;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
					eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					Class<?> c = getFormatClass(parser.getName());
					// An unknown tag leaves record null, so its child elements are skipped until
					// the next known record.
					record = (c == null) ? null : c.newInstance();
					if (record != null) {
						data.add(record);
						// Only the first recognized record sets the type; later records of another
						// class leave it unchanged.
						if (formatType == 0) formatType = getType(c);
					}
				} else if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 3 && record != null) {
					// A child with no matching field, or a field that cannot be set, throws; the
					// catch then ends the parse and keeps the records added so far.
					Field field = record.getClass().getDeclaredField(parser.getName());
					field.set(record, parser.nextText());
				} else if (eventType == XmlPullParser.TEXT && parser.getDepth() == 2 && record instanceof TextData) {
					// <text>値</text> の形
					((TextData) record).data += parser.getText();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}
	}

	/**
	 * @return 解析したフォーマットの種別（無い場合は0）
	 */
	public int getFormatType() {
		return formatType;
	}

	/**
	 * @return 解析したデータ（*Dataのリスト）
	 */
	public ArrayList<?> getData() {
		return data;
	}

	/**
	 * *Dataのリストからフォーマットの出力データを作成する
	 * @param type フォーマットの種別（*Data以外の要素を入れる要素名に使う）
	 * @param list *Dataのリスト
	 * @return 出力データ
	 */
	public static String createOutputData(int type, ArrayList<?> list) {
		String xml = "";
		try {
			for (Object obj : list) {
				String tag = getTagName(obj.getClass());
				// A plain value such as "a<b" with a type that maps to TextData becomes
				// <text>a&lt;b</text>; an unknown type also falls back to <text>.
				if (tag == null) {
					// *Data以外（文字列など）は種別の要素に値をそのまま入れる
					tag = getTagName(getFormatClass(type));
					xml += "<" + tag + ">" + escape(String.valueOf(obj)) + "</" + tag + ">";
					continue;
				}
				xml += "<" + tag + ">";
				// Fields are written in getDeclaredFields order, which Java does not guarantee to
				// match declaration order.
				for (Field field : obj.getClass().getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) continue;
					Object value = field.get(obj);
					// A null field becomes an empty element, which setCommand reads back as an
					// empty string.
					xml += "<" + field.getName() + ">" + escape(value == null ? "" : value.toString())
							+ "</" + field.getName() + ">";
				}
				xml += "</" + tag + ">";
			}
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Error", e);
		}
		Log.i(TAG, "outputData:" + xml);
		return xml;
	}

	/**
	 * &lt;output&gt;の子要素の値を順に取得する
	 * @param outputXml 出力コマンド
	 * @return 値（String）のリスト
	 */
	public static ArrayList<?> getArrayListXml(String outputXml) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The input is neither wrapped nor unescaped, so it needs one root element;
			// <output><a>1</a><b>2</b></output> gives ["1","2"], and a child holding elements
			// makes nextText throw and ends the list there.
			parser.setInput(new StringReader(outputXml));
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
					eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					list.add(parser.nextText());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}
		return list;
	}

	/**
	 * @param xml フォーマットXML
	 * @return 最初の要素名（無い場合は空文字）
	 */
	public static String getFormatTag(String xml) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
					eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG) return parser.getName();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error", e);
		}
		return "";
	}

	/**
	 * @param xml &lt;twitter&gt;のフォーマットXML
	 * @return TwitterDataのリスト
	 */
	public static ArrayList<?> createTwitterFormat(String xml) {
		FormatManager manager = new FormatManager();
		// The result holds every record setCommand recognized, not only TwitterData.
		manager.setCommand(xml);
		return manager.getData();
	}

	// 要素名（クラス名から"Data"を除いて小文字）、*Data以外はnull
	private static String getTagName(Class<?> c) {
		for (Class<?> formatClass : FORMAT_CLASSES) {
			// EMailAddressData, for example, gives "emailaddress".
			if (formatClass == c) return c.getSimpleName().replace("Data", "").toLowerCase();
		}
		return null;
	}

	// 要素名または種別からデータクラスを取得
	private static Class<?> getFormatClass(String tag) {
		for (Class<?> c : FORMAT_CLASSES) {
			// getTagName never returns null here because c comes from FORMAT_CLASSES; a null tag
			// just matches nothing.
			if (getTagName(c).equals(tag)) return c;
		}
		return null;
	}

	private static Class<?> getFormatClass(int type) {
		for (Class<?> c : FORMAT_CLASSES) {
			if (getType(c) == type) return c;
		}
		return TextData.class;
	}

	// データクラスのtype定数（無い場合は0）
	private static int getType(Class<?> c) {
		try {
			// getInt(null) reads a static field; a missing, non-public or non-static type field
			// ends in the catch as 0.
			return c.getField("type").getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String escape(String value) {
		// & is replaced first so the & of the entities added next is not escaped again; "a<b&c"
		// becomes "a&lt;b&amp;c".
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
