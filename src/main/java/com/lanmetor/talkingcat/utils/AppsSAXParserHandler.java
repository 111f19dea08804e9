package com.lanmetor.talkingcat.utils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of each app element of apps.xml, in document order.
 */
public class AppsSAXParserHandler extends DefaultHandler {

	private static final String APP = "app";

	private final ArrayList<String> appsArray = new ArrayList<String>();
	private StringBuilder text;

	public ArrayList<String> getAppsArray() {
		return appsArray;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (APP.equals(qName)) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may hand one element's text over in several calls, e.g. around &amp;.
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (APP.equals(qName)) {
			appsArray.add(text.toString().trim());
			text = null;
		}
	}
}
