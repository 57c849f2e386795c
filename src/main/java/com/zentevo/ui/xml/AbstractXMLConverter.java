package com.zentevo.ui.xml;

import com.zentevo.data.Data;
import com.zentevo.data.IData;
import com.zentevo.data.IMultiData;
import com.zentevo.framework.Configurator;
import com.zentevo.framework.SequencedConfigurator;
import com.zentevo.util.BASE64Encoder;
import com.zentevo.util.Encode;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 * @see com.zentevo.framework.Configurator
 */
public abstract class AbstractXMLConverter implements IXMLConverter
{
	/**
	 * The child with this key is written after all other nested children of the same object, but
	 * only outside a sequence.
	 */
	private static final String NOT_FOR_SERVICE_USE_TAG = "not_for_service_use";

	public static final String TAG_OBJECT   	= "object";
	public static final String TAG_PARAMETER    = "parameter";
  	public static final String ATT_NAME			= "name";
  	public static final String ATT_VALUE		= "value";
	public static final String BINARY 		= "binary";

  	
  	protected static final String INDENT = "\t";
  	
  	protected Stack stack;

  	/**
  	 * Number of tabs written before each tag. exportRecursively raises it once per nesting level
  	 * and lowers it before the closing tag.
  	 */
  	protected int indentLevel;

	  	  
  	/**
	* Deafult constructor 
	*/	
	public AbstractXMLConverter() 
	{
		stack = new Stack();
		indentLevel = 0;
	}

	/** 
	* This method readd a IXMLConverter from a file adn create a Configurator. 
	* @param fileName - input file name  
	* @return Configurator - new Configurator
	* @throws MethodNotImplementedException
	*/			
	public Configurator getConfiguratorFromFile(String fileName) throws MethodNotImplementedException, ConfigurationParsingException
	{
		// AbstractMethodError is an Error, not one of the declared checked exceptions, so callers
		// catching those will not see it.
		throw (new AbstractMethodError("mothod must be implemented in subclass"));	
	}
	
	/** 
	* This method creates a IXMLConverter from a stream  
	* @param InputStream
	* @return Configurator - new Configurator
	* @throws MethodNotImplementedException
	*/			
	public Configurator getConfiguratorFromStream(InputStream stream) throws MethodNotImplementedException, ConfigurationParsingException
	{
		throw (new AbstractMethodError("mothod must be implemented in subclass"));
	}
	
	
	/**
	 * this method will create a xml stream from a configurator
	 *
	 * @param conf
	 * @return the xml file as inputstream
	 * @throws MethodNotImplementedException
	 */
	public InputStream getXMLStreamFromConfigurator(Configurator conf) throws MethodNotImplementedException, ConfigurationParsingException
	{
		// The whole document is built in memory first and only then turned into UTF-8 bytes.
		StringBuffer buffer = new StringBuffer();  

		try
		{
			exportRecursively(conf, null, buffer, null);
		}
		catch (Exception ex)
		{
			// The message carries the text written so far, which shows how far the export got.
			throw (new ConfigurationParsingException("Writing Problem. Partial buffer:" + buffer.toString()));
		}

		return new ByteArrayInputStream(buffer.toString().getBytes(StandardCharsets.UTF_8));


	}

	/**
	 * This method writes the xml of a Configurator to the given stream as UTF-8
	 *
	 * @param conf - Configurator
	 * @param stream - OutputStream
	 * @throws MethodNotImplementedException
	 */
	public void writeConfiguratorToStream(Configurator conf, OutputStream stream) throws MethodNotImplementedException, ConfigurationParsingException
	{
		BufferedWriter bufferedWriter = null;
		OutputStreamWriter streamWriter = null;
		StringBuffer buffer = new StringBuffer();

		try
		{
			// The full XML is built before anything is written, so a build failure leaves the
			// stream untouched.
			exportRecursively(conf, null, buffer, null);
		}
		catch (Exception ex)
		{
			throw (new ConfigurationParsingException("Reading Problem. Partial buffer:" + buffer.toString()));
		}

		try
		{
			streamWriter = new OutputStreamWriter(stream, "UTF-8");
			bufferedWriter = new BufferedWriter(streamWriter);
			streamWriter.write(buffer.toString());
		}
		catch (IOException ex)
		{
			throw (new ConfigurationParsingException("Writing Problem. Partial buffer:" + buffer.toString()));
		}
		finally
		{
			try
			{
				// Closing the writers also closes the caller's stream. Close failures are ignored.
				if (bufferedWriter != null)
					bufferedWriter.close();
				if (streamWriter != null)
					streamWriter.close();
			}
			catch (Exception ex)
			{
				// ignore close failures
			}
		}
	}

	/**
	* This method reads the IMultiData object and writes it as XML into the buffer
	* @param IMultidata - multi data object  
	* @param StringBuffer - output buffer  
	* @throws Exception
	*/		
	private void exportRecursively(IMultiData data, String fieldName, StringBuffer buffer, String sequenceName) throws Exception
	{
		// When false, the children are sequence items: each is written with the sequence name as
		// tag and its key as the id attribute.
		boolean entering = true;

		if (fieldName == null)
		{
			// Four opening forms: the root gets <object>, a sequence gets <field
			// collectionName="seq">, a sequence item gets <seq id="field">, and anything else gets
			// <field>.
			startingTag(buffer, AbstractXMLConverter.TAG_OBJECT);
			buffer.append("\n");
		}
		else if (data instanceof SequencedConfigurator)
		{
			entering = false;
			startingTagAtt(buffer, fieldName, ConfiguratorBuilder.ATT_COLLECTIONNAME, ((SequencedConfigurator)data).getSequenceName());
			// Overrides the parameter so that every child of this sequence uses the sequence name
			// as its tag.
			sequenceName = ((SequencedConfigurator)data).getSequenceName();
		}
		else if (sequenceName != null)
		{
			startingTagAtt(buffer, sequenceName, ConfiguratorBuilder.ATT_ID, fieldName);
		}
		else
		{
			startingTag(buffer, fieldName);
			buffer.append("\n");
		}

		indentLevel++;

		// Nested configurators are exported after all simple values. HashSet order is unspecified,
		// so child order may differ between runs.
		HashSet hash = new HashSet();

		for (Iterator i = data.getMap().keySet().iterator();  i.hasNext();)
		{
			String key = (String)i.next();

			IData objData = data.getData(key);
			if (objData instanceof Data)
			{
				String xmlvalue;
				// Only the key "binary" is Base64-encoded, and its value must be a byte[]. All
				// other values go through Encode.encodeString.
				if	(key.equals(AbstractXMLConverter.BINARY))
					xmlvalue = filterValueToPutInXML(key, ((Data)objData).getObject());
				else
					xmlvalue = Encode.encodeString(((Data)objData).getString());

				if (entering)
				{
					writeSimpleTag(buffer, key, xmlvalue);
				}
				else
				{
					writeSimpleTagAtt(buffer, sequenceName, ConfiguratorBuilder.ATT_ID, key, xmlvalue);
				}
			}
			else 
			{
				hash.add(key);
			}
		}

		// the not_for_service_use child is written after all other children
		IMultiData notForServiceConfig = null;
		String notForServiceName = null;
		for (Iterator i = hash.iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			// Deferring not_for_service_use happens only outside a sequence. Inside one, it is
			// exported in hash order like any other item.
			if (entering)
			{
				if (key.equals(NOT_FOR_SERVICE_USE_TAG))
				{
					notForServiceConfig = (IMultiData) data.getData(key);  
					notForServiceName = key;  
				}
				else
					exportRecursively((IMultiData)data.getData(key), key, buffer, null);
			}
			else
				exportRecursively((IMultiData)data.getData(key), key, buffer, sequenceName);
		}
		if (notForServiceConfig != null && notForServiceName != null)
			exportRecursively(notForServiceConfig, notForServiceName, buffer, null);
		indentLevel--;
		// The closing tag must match the opening form. Example: field "list" with sequence "items"
		// gives <list collectionName="items"><items id="a">…</items></list>.
		closingTag(buffer, (fieldName == null ? AbstractXMLConverter.TAG_OBJECT : 
				(entering && sequenceName != null ? sequenceName : fieldName)), 
				true);
	}

	/**
	 * This method encodes the binary value as Base64; subclasses may override it
	 * @param key to filter
	 * @param val value of key
	 * @return string to put in Xml
	 */
	protected String filterValueToPutInXML(String key, Object val) 
	{
		// Any other type throws ClassCastException, which both export methods turn into
		// ConfigurationParsingException.
		byte[] binarydata = (byte[])val;  
		return (new BASE64Encoder().encode(binarydata)).toString();
	}
	
		
	/**
	 * Example: indentLevel 2 gives "\t\t".
	 */
	protected void generateIndent(StringBuffer buffer) 
	{
		String indentString = "";
		for (int i = 0; i < indentLevel; ++i)
			indentString += INDENT;
		buffer.append(indentString);
	}

	protected void startingTag(StringBuffer buffer, String tag) 
	{
		generateIndent(buffer);
		// No newline is written here. Callers add one only when the element will hold children, so
		// simple values stay on one line.
		buffer.append("<" + tag + ">");
	} 

	protected void startingTagAtt(StringBuffer buffer, String tag, String attname, String attvalue) 
	{
		generateIndent(buffer);
		// Only simple values pass through Encode. Tag names and attribute values are appended as
		// given.
		buffer.append("<" + tag + " " + attname + "=\"" + attvalue + "\">\n");
	} 

	protected void writeSimpleTagAtt(StringBuffer buffer, String tag, String attname, String attvalue, String value) 
	{
		generateIndent(buffer);
		buffer.append("<" + tag + " " + attname + "=\"" + attvalue + "\">");
		buffer.append(value);
		closingTag(buffer, tag, false);
	}

	protected void writeSimpleTag(StringBuffer buffer, String tag, String value) 
	{
		startingTag(buffer, tag);
		buffer.append(value);
		closingTag(buffer, tag, false);
	} 

	protected void closingTag(StringBuffer buffer, String tag, boolean tab) 
	{
		if (tab) generateIndent(buffer);
		buffer.append("</" + tag + ">\n" );
	} 

}
