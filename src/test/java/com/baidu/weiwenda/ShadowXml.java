/*
 * Replaces android.util.Xml.parse(String, ContentHandler) under Robolectric with the JDK's SAX
 * parser, feeding the string to the caller's handler.
 */
package com.baidu.weiwenda;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/** android.util.Xml.parse runs on Expat, which Robolectric's android-all lacks; the JDK's SAX parser stands in. */
@Implements(Xml.class)
public class ShadowXml
{
	@Implementation
	public static void parse(String xml, ContentHandler handler) throws SAXException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
			// Namespace-aware, so the handler receives namespace URIs and local names in its
			// element callbacks.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		}
		catch (ParserConfigurationException | IOException e)
		{
			// Configuration and reader failures are wrapped, because SAXException is the only
			// checked exception the signature declares.
			throw new SAXException(e);
		}
	}
}
