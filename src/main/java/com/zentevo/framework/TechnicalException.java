package com.zentevo.framework;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * TechnicalException Technical version
 */
public class TechnicalException extends Exception {

    private static final String EXPLICIT_MESSAGE = "TE001";
    private static final String EXCEPTION_MESSAGE = "TE002";
        
    final private String msg;
    
    /**
     * The chained cause is kept here, not as Throwable's cause. The printStackTrace overrides
     * print it after this exception's own trace.
     */
    private java.lang.Throwable _previousThrowable = null; // chained thrown execption

    public TechnicalException(String mesg) {
        msg = mesg;
    }
    
  	/**
  	 * The message is taken from the cause; if that is null, getMessage returns an empty string.
  	 */
  	public TechnicalException(Throwable cause) {
  		msg = cause.getMessage();
  		_previousThrowable = cause;
    }

	public void printStackTrace() {
	    super.printStackTrace();
	    
	    if (_previousThrowable != null)
	        _previousThrowable.printStackTrace();
	}

	/**
	 * Never returns null.
	 */
	public String getMessage(){
		if (msg != null){
	    	return msg.toString();
		} else {
			return "";
		}
	}
		
	public void printStackTrace(java.io.PrintStream s) {
	    super.printStackTrace(s);
	    
	    if (_previousThrowable != null) 
	        _previousThrowable.printStackTrace(s);
	}

	public void printStackTrace(java.io.PrintWriter s) {
	    super.printStackTrace(s);
	    
	    if (_previousThrowable != null)
	        _previousThrowable.printStackTrace(s);
	}


/*********************************************************************
 * G E T - P R E V I O U S - E X C E P T I O N
 *********************************************************************/
   /**
    * Returns the nested exception.
    *
    * @return the nested exception
    */
	public java.lang.Throwable getPreviousException() {
    	return _previousThrowable;
	}

/*********************************************************************
 * G E T - O R I G I N A L - M E S S A G E
 *********************************************************************/
	/**
     * Returns the original message if any. The original message is the first non TechnicalException.   
     *
     * @return the original message if any
     */
	public String getOriginalMessage() {
	    Throwable previous = this;
	    Throwable original = previous;	
		
	    while (previous != null) {
	       original = previous;	
	       if (original instanceof TechnicalException)
	           previous = ((TechnicalException)original).getPreviousException();
	       else
	           break;
	    } 
		
	    return original.getMessage();
	}

/*********************************************************************
 * P R I N T - M E S S A G E 
 *********************************************************************/
/**
 * Prints the original message.
 */
	public void printMessage() {
	    // Prints "message: [ original ]" between blank lines.
	    System.out.println("\n");
	    System.out.println(getMessage() + 
	        ": [ " + getOriginalMessage() + " ]");
	    System.out.println("\n");
	}

/*********************************************************************
 * P R I N T - M E S S A G E - A N D - S T A C K - T R A C E 
 *********************************************************************/
/**
 * Prints the original message and stack trace.
 */
	public void printMessageAndTrace() {
	    printMessage();
	    printStackTrace();
	    System.out.println("\n");
	}



}
