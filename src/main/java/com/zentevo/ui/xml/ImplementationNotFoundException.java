/*
 * Checked exception with no message, thrown by the converter factory.
 */
package com.zentevo.ui.xml;

/**
* @see IXMLConverter
*/
public class ImplementationNotFoundException extends Exception
{
	public ImplementationNotFoundException()
	{
	}

}
