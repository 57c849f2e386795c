package com.prinofen.util.sdkxway.JNIAccess;

/**
 * XwayStringException class
 * error raised when an XwayString cannot be converted
 */

public class XwayStringException extends Exception {

	/** the string that could not be converted.  */
	private String stringToConvert;
	/** explanation to indicate the error faced.  */
	private String explanation;
	
	/** constructor, call its inherited standard one
 	 */
	public XwayStringException( String StringToConvert, String ExceptionMsg ){
		// The message quotes the rejected string and puts the reason on a new line.
		super( "XwayString (" + StringToConvert + ") is not well formed due to : \n" + ExceptionMsg );
		stringToConvert = StringToConvert;
		explanation = ExceptionMsg;
	}

} // end of class com.prinofen.util.sdkxway.JNIAccess.XwayStringException
