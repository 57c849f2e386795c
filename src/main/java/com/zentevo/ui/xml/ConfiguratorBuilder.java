/*
 * Rebuilds a Configurator tree from XML in the form AbstractXMLConverter writes, as SAX callbacks
 * arrive. startElement pushes a fresh child configurator onto stack, characters gathers the text
 * into stringBuffer, and endElement pops the child again. A leaf element, whose buffer is still
 * set when it ends, has its child configurator replaced in the parent by a string parameter, or by
 * decoded bytes when it is named binary. An element with children stays a configurator.
 */
package com.zentevo.ui.xml;

import com.zentevo.framework.Configurator;
import com.zentevo.framework.SequencedConfigurator;
import com.zentevo.framework.TFProcess;
import com.zentevo.util.BASE64Decoder;

import java.io.IOException;
import java.util.Stack;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ConfiguratorBuilder implements ContentHandler,ErrorHandler
{
	protected static final Category cat = Category.getInstance(ConfiguratorBuilder.class.getName());      

	protected Configurator conf; 
	protected Stack stack;
	protected StringBuffer stringBuffer = null;
	protected boolean isClient;
	
	protected static final String TAG_OBJECT = "object";

	protected Configurator currentConf = conf;  

	public static final String BINARY_TAG = "binary";
	public static final String ATT_COLLECTIONNAME = "collectionName";
	public static final String ATT_ID = "id";
	public static final String DEVICE_TAG = "Device";
	/**
	 * Id of the last started element that had an id attribute; endElement uses it as the key
	 * inside a sequenced configurator.
	 */
	String currentID = "";

	public ConfiguratorBuilder(Configurator initial)
	{
		stack = new Stack();
		conf = initial;

		TFProcess tfProcess = TFProcess.getProcess();
		
		if (tfProcess == null)
			isClient = true;
		else
			isClient = !tfProcess.isServer();

	}

	// ContentHandler ////////////////////////////////////////////////////////

	public void setDocumentLocator(Locator locator)
	{
	}

	public void startDocument()throws SAXException
	{
	}

	public void endDocument()throws SAXException
	{
	}

	public void startPrefixMapping(String prefix, String uri)throws SAXException
	{
	}

	public void endPrefixMapping(String prefix)throws SAXException
	{
	}


	public void startElement(String uri, String localName, String qName, Attributes atts)
	throws SAXException
	{
		// for the root element push the top configurator
		if (stack.size() == 0)
		{
			// The root element's own name is not stored; its children go straight into conf.
			stack.push(conf);
		}
		else if (localName.equals(DEVICE_TAG))
		{
			// A Device element reuses the configurator already held under Device in the parent, so
			// a second Device element, or one already in the initial configurator, adds to it
			// instead of replacing it.
			Configurator reuseconf = (Configurator)((Configurator)stack.peek()).getData(DEVICE_TAG);
			if (reuseconf != null)
				stack.push(reuseconf);
			else
				stack.push(addConfigurator((Configurator)stack.peek(), localName));
		}
		else if (atts.getValue(ATT_COLLECTIONNAME) != null)
		{
			// sequenced Configurator
			String seqName = atts.getValue(ATT_COLLECTIONNAME);

			stack.push(addSequencedConfigurator((Configurator)stack.peek(), localName, seqName));
		}
		else if (atts.getValue(ATT_ID) != null)
		{
			// sequenced Configurator element
			currentID = atts.getValue(ATT_ID);

			// Example: <item id="a">x</item> inside a sequence creates a child keyed "a", and
			// endElement later swaps it for the string "x".
			stack.push(addConfigurator((Configurator)stack.peek(), currentID));
		}
		else
			// Normal Configurator
			stack.push(addConfigurator((Configurator)stack.peek(), localName));

		// collect the element text
		stringBuffer = new StringBuffer();
	}

	public void endElement(String uri, String localName, String qName)
	throws SAXException
	{
		// A sequenced configurator is never turned into a parameter, even when it has no children.
		if (stack.peek() instanceof SequencedConfigurator)
			// sequenced Configurator
			stringBuffer = null;
		stack.pop();

		// A buffer that is still set means no child element ended since this element started, so
		// it was a leaf; an empty stack means the root element just closed.
		if (stringBuffer != null && !stack.isEmpty())
		{
			// The placeholder child is removed, keyed by currentID inside a sequence, and the text
			// is then stored under the same key.
			if (stack.peek() instanceof SequencedConfigurator)
			{
				// sequenced Configurator
				((SequencedConfigurator)stack.peek()).remove(currentID);
			}
			else
				((Configurator)stack.peek()).remove(localName);

			if	(localName.equals(BINARY_TAG))
			{
				if	(stringBuffer != null)
				{
					byte[] binarybuf;
					try
					{
						binarybuf = decode(stringBuffer.toString());
					}
					catch (IOException ioex)
					{
						// A Base64 decoding failure stores null instead of aborting the parse.
						binarybuf = null;
					}
					stringBuffer = null;
					addBinaryParameter((Configurator)stack.peek(), localName, binarybuf);    
				}
			} 
			else
			{
				if (stack.peek() instanceof SequencedConfigurator)
				{
					// sequenced Configurator
					addParameter((SequencedConfigurator)stack.peek(), currentID, stringBuffer.toString());
				}
				else
					addParameter((Configurator)stack.peek(), localName, stringBuffer.toString());
			}
		}
		stringBuffer = null;    
	}

	public void characters(char ch[], int start, int length)
	throws SAXException
	{
		// Text seen after a child element has closed is dropped, since endElement nulls the
		// buffer.
		if (stringBuffer == null)
			return;

		if (cat.isDebugEnabled())
			cat.debug("binary parameter length=" + length + ") ch=" + new String(ch, start, length));

		if (length == 0)
			return;

		// A parser may split one text node over several calls, so the chunks are appended.
		stringBuffer.append(ch, start, length);
	}

	public void ignorableWhitespace(char ch[], int start, int length)
	throws SAXException
	{
	}

	public void processingInstruction(String target, String data)
	throws SAXException
	{
	}


	public void skippedEntity(String name)
	throws SAXException
	{
	}

	// ErrorHandler //////////////////////////////////////////////////////////
	public void warning(SAXParseException e)
	throws SAXException
	{
		// Each of the three error callbacks only logs at debug level and does not rethrow.
		cat.debug("SAXParseException : " + e.getMessage(), e);
	}

	public void error(SAXParseException e)
	throws SAXException
	{
		cat.debug("SAXParseException : " + e.getMessage(), e);
	}

	public void fatalError(SAXParseException e)
	throws SAXException
	{
		cat.debug("SAXParseException : " + e.getMessage(), e);
	}


	protected void addParameter(Configurator conf, String name, String param)
	{
		conf.setString(name, param);
	}

	protected void addBinaryParameter(Configurator conf, String name, Object param)
	{
		conf.setObject(name, param);
	}

	protected Configurator addConfigurator(Configurator conf, String name)
	{
		Configurator c = new Configurator();
		conf.setData(name, c);
		return c;
	}

	protected Configurator addSequencedConfigurator(Configurator conf, String name, String collectionName)
	{
		SequencedConfigurator c = new SequencedConfigurator(collectionName);
		conf.setData(name, c);
		return c;
	}

	private byte[] decode(String data) throws IOException
	{
		BASE64Decoder decoder = new BASE64Decoder();
		return decoder.decodeBuffer(data);
	}



}
