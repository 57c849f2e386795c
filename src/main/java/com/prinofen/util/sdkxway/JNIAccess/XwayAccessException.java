package com.prinofen.util.sdkxway.JNIAccess;

/**
 * XwayAccessException class
 * error raised by the XwayAccess services
 */

public class XwayAccessException extends Exception {

	/** ServiceName to indicate which XwayAccess method has been caught.  */
	private String serviceName;
	/** explanation to indicate the error faced.  */
	private String explanation;
	
	/** constructor, call its inherited standard one
 	 */
	public XwayAccessException( String ExceptionServiceName, String ExceptionMsg ){
		// The full message is "XwayAccess::" + service + " " + text, for example
		// "XwayAccess::Attach connection not opened".
		super( "XwayAccess::" + ExceptionServiceName + " " + ExceptionMsg );
		serviceName = ExceptionServiceName;
		explanation = ExceptionMsg;
	}

	/** returns a String with explanation to indicate the error faced. */
	public String getExplanation(){
		// Returns the text as passed, without the service prefix.
		return new String( explanation );
	}

} // end of class com.prinofen.util.sdkxway.JNIAccess.XwayAccessException
