package com.zentevo.ui.xml;

import com.zentevo.framework.Configurator;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class <code>IXMLConverter</code> exports the interface for the configurator builder implementation.
 */
public interface IXMLConverter
{

  	/** 
  	* This method readd a Configurator from a file. 
  	* @param fileName - input file name  
  	* @return Configurator - new Configurator
	* @throws MethodNotImplementedException
  	*/			
	public Configurator getConfiguratorFromFile(String fileName) throws MethodNotImplementedException, ConfigurationParsingException;
  

	/**
	 * This method creates an input stream of an xml file, from a given configurator
	 * @param conf - Configurator to read in xml
	 * @return InputStream - xml as inputstream
	 * @throws MethodNotImplementedException
	 */
	public InputStream getXMLStreamFromConfigurator(Configurator conf) throws MethodNotImplementedException, ConfigurationParsingException;

	
	
	 
  	/**
  	* This method creates a Configurator from a stream  
  	* @param stream - InputStream  	
	* @return Configurator 
	* @throws MethodNotImplementedException
	*/			
	public Configurator getConfiguratorFromStream(InputStream stream) throws MethodNotImplementedException, ConfigurationParsingException;

	/**
	 * This method write a Configurator to the given OutputStream
	 * @param conf - Configurator
	 * @param stream  - OutputStream 
	 * @throws MethodNotImplementedException
	 */
	public void  writeConfiguratorToStream(Configurator conf, OutputStream stream) throws MethodNotImplementedException, ConfigurationParsingException;
	
}
