package com.prinofen.util.sdkxway.JNIAccess;

/**
 * XwayString class
 * utilities to convert a string (familiar client representation) to
 * native tool dedicated types (like array of int)
 */

public class XwayString{

	// Attributes
	private String theString;

	public XwayString( String theString ){
		this.theString = theString;
	}


	/** This method returns the String without any processing.  */
	public String GetString(){
		return theString;
	}


	/** This method returns an array of int.
	 *  it assumes that string come as following :
	 *  <ul>
 	 *  <li> format is idem IP address notation : xx.xx.xx.xx
 	 *  <li> each xx is one or two hexa digits, 0 to F in upper or lower case.
 	 *  <li> only '.' are authorized as elements separator.
 	 *  <li> only one element separator is authorized between elements.
 	 *  <li> an empty string raises an exception.
 	 *  </ul>
	 *
	 *@exception com.prinofen.util.sdkxway.JNIAccess.XwayStringException
	 */
	public int[] GetIntArray() throws XwayStringException {
		int nbElems = 0;
		// A null string fails here with NullPointerException, not XwayStringException.
		int strLen = theString.length();
		int token = 0;
		int ch = 0;
		int strStart = 0;

		if (strLen == 0){
			throw new XwayStringException(theString, "empty string !");
		}

		// detecting the number of sub field (separator = '.')
		for (ch = 0; ch < strLen; ch++){
			if (theString.charAt(ch) == '.'){
				nbElems++;
			}
		}
		// number of elements is the number of separators + 1
		int[] ret = new int[nbElems+1];

		for (token = 0; token <= nbElems; token++){
			ret[token]	= 0;
			int digit = 0;

			// Reads at most three characters per element and stops at '.' or the end of the
			// string. A third digit is read only so that it can be rejected below.
			while ((strStart < strLen) && (digit < 3) && (theString.charAt(strStart) != '.')){
				switch (theString.charAt(strStart)){
					case '0' :
					case '1' :
					case '2' :
					case '3' :
					case '4' :
					case '5' :
					case '6' :
					case '7' :
					case '8' :
					case '9' : {
							// Hex accumulation: "fe" gives 15*16 + 14 = 254, so each element ends
							// up 0 to 255.
							ret[token] = ret[token]*16 +
								theString.charAt(strStart) - '0';
						} break;
					case 'A' :
					case 'B' :
					case 'C' :
					case 'D' :
					case 'E' :
					case 'F' : {
							ret[token] = ret[token]*16 +
								theString.charAt(strStart) - 'A' + 10;
						} break;
					case 'a' :
					case 'b' :
					case 'c' :
					case 'd' :
					case 'e' :
					case 'f' : {
							ret[token] = ret[token]*16 +
								theString.charAt(strStart) - 'a' + 10;
						} break;
					// Any other character, spaces included, throws at once.
					default : {
							throw new XwayStringException(theString,
							theString.charAt(strStart) + " is not an hexa digit !");
						}
				} // end of switch..
				strStart++;
				digit++;
			} // end of while..

			// A digit count of 0 means an empty element, as in "1..2" or a leading or trailing
			// '.'. A count of 3 means more than two digits.
			if ((digit == 0) || (digit == 3)){
				throw new XwayStringException(theString,
				"element number (" + token + ") is not a 2 hexa digit number !");
			}
			// Skips the '.' that ended this element.
			if (strStart < strLen){
				strStart++;
			}
		} // end of for each byte

		return ret;
	} // end of GetIntArray...


	/** This method returns an array of bytes.
	 *  it assumes that string comes as following :
	 *  <ul>
 	 *  <li> format is idem IP address notation : xx.xx.xx.xx
 	 *  <li> each xx is one or two hexa digits, 0 to F in upper or lower case.
 	 *  <li> only '.' are authorized as elements separator.
 	 *  <li> only one element separator is authorized between elements.
 	 *  <li> an empty string raises an exception.
 	 *  </ul>
	 *
	 *@exception com.prinofen.util.sdkxway.JNIAccess.XwayStringException
	 */
	public byte[] GetByteArray() throws XwayStringException {
		int[] intArray = GetIntArray();
		byte[] ret = new byte[intArray.length];

		for ( int num = 0; num < ret.length; num++) {
			// Narrowing to byte turns values 0x80 to 0xFF negative; for example, 0xFE gives -2.
			ret[num] = (byte)intArray[num];
		}
		return ret;
	}

}
