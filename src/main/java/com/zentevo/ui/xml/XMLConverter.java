/*
 * Reads UTF-8 XML into a new Configurator using the MinML2 parser, with a ConfiguratorBuilder as
 * both content and error handler; writing is inherited from AbstractXMLConverter. The two
 * interface read methods delegate to _getConfiguratorFromStream and turn any failure into a
 * ConfigurationParsingException after logging the cause.
 */
package com.zentevo.ui.xml;

import com.zentevo.framework.Configurator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import uk.co.wilson.xml.MinML2;

/**
 * 
 * Converts between xml and Configurator objects using the MinML2 parser.
 *
 * @see IXMLConverter
 *
 */
public class XMLConverter extends AbstractXMLConverter
{  	
	protected static final Category cat = Category.getInstance(XMLConverter.class.getName());      

	/** 
	* This method readd a Configurator from a file. 
	* @param fileName  
	* @return Configurator - new configuration after reading the file  
	* @throws MethodNotImplementedException
	*/			
	public Configurator getConfiguratorFromFile(String fileName)throws MethodNotImplementedException, ConfigurationParsingException
	{
		Configurator conf;
		try
		{
			FileInputStream fileInputStream = new FileInputStream(fileName);
			conf = _getConfiguratorFromStream(fileInputStream);
			fileInputStream.close();
		}
		catch(SAXParseException spe)
		{
			// SAXParseException is caught before the general case so the line and column reach the
			// log.
			cat.debug("Error parsing file "+ fileName + " in line "+spe.getLineNumber()+" and column "+ spe.getColumnNumber(), spe); 
			throw(new ConfigurationParsingException("Parsing Exception for file " +fileName));
		}
		catch(Exception ex)
		{
			cat.debug("Error getting configurator from file "+fileName,ex);
			throw(new ConfigurationParsingException("Error getting configuration for file "+fileName));
		}

		return conf;
	}

		/**
	* @param InputStream
	* @return Configurator - new Configurator
	* @throws MethodNotImplementedException
	*/			
	public Configurator getConfiguratorFromStream(InputStream stream)throws ConfigurationParsingException
	{
		Configurator conf = null;
		try
		{		
			conf = _getConfiguratorFromStream(stream);
		}
		catch(Exception e)
		{
			cat.error("",e);
			throw(new ConfigurationParsingException("Parsing Exception"));
		}
		return conf;	
	}
	
	/**
	 * Unlike the wrapping methods, this one lets IOException and SAXException reach the caller.
	 */
	public Configurator _getConfiguratorFromStream(InputStream stream)throws IOException, SAXException
	{
		Configurator conf = null;
		conf = new Configurator();


		// use java non validating parser			
		MinML2 minML = new MinML2();

		ConfiguratorBuilder builder;

		// The builder fills conf in place, so the object returned below holds the parsed tree.
		builder = new ConfiguratorBuilder(conf);
		minML.setContentHandler(builder);
		minML.setErrorHandler(builder);


		// The input is decoded as UTF-8 whatever its XML declaration says, matching the UTF-8 the
		// writer produces.
		String encoding = "UTF-8";

		InputStreamReader reader = new InputStreamReader(stream, encoding);
		minML.parse(reader);
		// Closing the reader also closes the caller's stream when parsing succeeds.
		reader.close();

		if(cat.isDebugEnabled() && (conf != null))
			cat.debug("configuration = "+conf);

		return conf;	

	}

}
