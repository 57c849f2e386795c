/*
 * Checked exception with no message, declared by the converter interface methods.
 */
package com.zentevo.ui.xml;

/**
* @see IXMLConverter
*/

public class MethodNotImplementedException extends Exception 
{

	public MethodNotImplementedException() 
	{
	}

}
