package com.zentevo.ui.xml;

/**
* This is the factory class on the java side to create the IXMLConverter interface
* from the name of its implementing class.
*/		 
public class XMLConverterFactory
{
	/**
	 * Both names currently resolve to the same class.
	 */
	public static final String SERVER    = "com.zentevo.ui.xml.XMLConverter";
	public static final String CLIENT    = "com.zentevo.ui.xml.XMLConverter";

	/**
	* This function creates the implementation of this. 
	* @param implName  - implementation name 
	* @return IXMLConverter - instance
	*/		 
	public static final IXMLConverter getImpl(String implName) throws ImplementationNotFoundException
	{
		try
		{
			// The class needs a public no-argument constructor. Any load, instantiation or cast
			// failure becomes ImplementationNotFoundException.
			Class builderClass = Class.forName(implName);
			return (IXMLConverter) builderClass.newInstance();
		}	
		catch (Exception ex)
		{
			throw (new ImplementationNotFoundException());
		}
	}


}
