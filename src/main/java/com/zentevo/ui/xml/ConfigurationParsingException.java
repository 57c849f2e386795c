/*
 * Checked exception carrying a text that getSpecialMessage returns.
 */
package com.zentevo.ui.xml;

public class ConfigurationParsingException extends Exception
{
	String message;

	public ConfigurationParsingException(String message)
	{
		this.message = message; 
	}

	public String getSpecialMessage()
	{
		return message;
	}
}
