/*
 * ConfigurationParsingException subtype that hands its message straight to that constructor.
 */
package com.zentevo.ui.xml;

public class ProjectFileParsingException extends ConfigurationParsingException
{
	public ProjectFileParsingException(String message)
	{
		super(message);
	}
}
