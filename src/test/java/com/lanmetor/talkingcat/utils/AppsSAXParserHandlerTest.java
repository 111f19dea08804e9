/*
 * Parses a small document with the platform SAX parser and checks the handler's list.
 */
package com.lanmetor.talkingcat.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class AppsSAXParserHandlerTest {

	@Test
	public void entriesComeWholeAndTrimmedInDocumentOrder() throws Exception {
		// The &amp; entities can split the first entry's text across several characters() calls,
		// and the whitespace around it must be trimmed. Expecting b before a checks document
		// order.
		String xml = "<apps>\n <app>\n  market://details?id=b&amp;x=1&amp;y=2\n </app>\n <app>market://details?id=a</app>\n</apps>";
		AppsSAXParserHandler handler = new AppsSAXParserHandler();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		assertEquals(Arrays.asList("market://details?id=b&x=1&y=2", "market://details?id=a"),
				handler.getAppsArray());
	}
}
