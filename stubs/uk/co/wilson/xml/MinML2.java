// Stands in for the MinML2 SAX2 parser (uk.co.wilson.xml), which is not available here.
// Written from this project's only caller (com.zentevo.ui.xml.XMLConverter): it keeps just
// the members that caller uses and hands the parsing on to the JDK's own SAX parser.
package uk.co.wilson.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Non validating, namespace aware SAX2 reader (ConfiguratorBuilder reads localName).
 * External DTDs are not loaded.
 */
public class MinML2
{
	protected ContentHandler contentHandler;
	protected ErrorHandler errorHandler;

	public MinML2()
	{
	}

	public void setContentHandler(ContentHandler handler)
	{
		contentHandler = handler;
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		errorHandler = handler;
	}

	public void parse(Reader in) throws IOException, SAXException
	{
		XMLReader reader;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader = factory.newSAXParser().getXMLReader();
		}
		catch(ParserConfigurationException e)
		{
			throw new SAXException(e);
		}

		if (contentHandler != null)
			reader.setContentHandler(contentHandler);
		if (errorHandler != null)
			reader.setErrorHandler(errorHandler);
		reader.parse(new InputSource(in));
	}
}
