/*
 * Parses an address string such as %MW10, %MD4, %M7, 400001 or 000017 into one of the ADD_ codes
 * and a zero-based number. It then answers which data types and formats fit that address, and
 * which client type string and address to use. Each constructor runs init, and every later method
 * reads only the addrTyp and addrValue that init stored.
 */
package com.belsaria.modbus.notification;

/*******************************************************************************
File description:

  Name: AddressUtil
  Description: AddressUtil allows to convert a given string to
  MODBUS related parameters.
  Technology: Java

  Accepted address forms: %MWi, %MDi, %Mi, 4xxxxx, 0xxxxx

*******************************************************************************/

public class AddressUtil
{
	/**
	 * Address kinds returned by checkAddress. ADD_ERR marks text that init could not parse, or
	 * whose number fell outside 0..65535.
	 */
	public static final int ADD_ERR = 0;
	public static final int ADD_MW = 1;
	public static final int ADD_MD = 2;
	public static final int ADD_M = 3;
	public static final int ADD_4X = 4;
	public static final int ADD_0X = 5;

	public static final String DT_INT = "INT";
	public static final String DT_DINT = "DINT";
	public static final String DT_BOOL = "BOOL";
	public static final String DT_EBOOL = "EBOOL";

	public static final String FT_DEC = "DECIMAL";
	public static final String FT_BOOL = "BOOLEAN";

	private int addrValue;
	private int addrTyp;
	private String FCAddress;

	// true si on est en mode gnenral
	private static boolean modeNOE = false; 

	/**
	 * Sets the static modeNOE before parsing, so the flag also applies to every later instance
	 * built with the one-argument constructor.
	 */
	public AddressUtil(String addr, boolean isModeNOE)
	{
		modeNOE = isModeNOE;

		init(addr);
	}

	public AddressUtil(String addr)
	{
		init(addr);
	}

	public void init(String addr)
	{
		// The uppercase copy lets lowercase input such as %mw3 parse. A null addr fails here,
		// outside the try, with a NullPointerException.
		FCAddress = addr.toUpperCase();
		int addV = -1;
		int typ = 0;
		
		try
		{
			if (FCAddress.charAt(0)=='%')
			{
				// The digits start at index 2 after %M, or at index 3 when a W or D suffix
				// follows. %M5 reads 5, and %MW12 reads 12.
				int start = 2;

				if (FCAddress.charAt(1) != 'M') throw new Exception("");
					
				typ=ADD_M;
				
				if (FCAddress.charAt(2)=='W')
				{
					typ=ADD_MW; start++;
				}
				if (FCAddress.charAt(2)=='D')
				{
					typ=ADD_MD; start++;
				}
				
				// An empty or non-numeric tail, as in %MW, throws here and ends as ADD_ERR. In NOE
				// mode, %MW10 becomes 9.
				addV = Integer.parseInt(FCAddress.substring(start));

				// correction de l'adresse ModbusLite --> ModbusP
				if (modeNOE) addV--;
			}
			else
			{
				// The digits after the leading 0 or 4 are one-based, so 400001 stores 0 and 400000
				// gives -1, which fails the range check. The digits are parsed before the prefix
				// is tested, so 512 is rejected only afterwards.
				addV = Integer.parseInt(FCAddress.substring(1));
				addV--;
				if ((FCAddress.charAt(0) =='0') || (FCAddress.charAt(0) =='4'))
				{
					if (FCAddress.charAt(0)=='0') typ=ADD_0X;else typ=ADD_4X;
				}
				else throw new Exception("");
			}

			if ((addV < 0) || (addV > 65535)) throw new Exception("");
		}
		catch(Exception e)
		{
			// Index errors on short input such as an empty string or % also land here. addrValue
			// still receives whatever addV held.
			typ=ADD_ERR;
		}

		addrValue = addV;
		addrTyp = typ;
	}

	public int checkAddress()
	{
		return addrTyp;
	}

	/**
	 * Narrows checkTypeAndFormat for editing: EBOOL is refused on %M and DINT on %MW, while 4x
	 * keeps DINT.
	 */
	public boolean checkTypeAndFormatEdit(String type, String format)
	{
		boolean res = checkTypeAndFormat(type, format);
		if (res)
		{
			// Examine any type, format specific to this address
			if (addrTyp == ADD_M)
			{
				if (type.compareTo(DT_EBOOL) == 0) res = false; // no EBOOL access for the %M zone
			}
			if (addrTyp == ADD_MW)
			{
				if (type.compareTo(DT_DINT) == 0) res = false; // MW only support 16 bits int addressing
			}
		}
		return res;
	}

	/**
	 * An empty format counts as the default. For ADD_MW, INT with an empty format or DECIMAL
	 * passes, and BOOL fails. ADD_ERR always gives false.
	 */
	public boolean checkTypeAndFormat(String type, String format)
	{
		boolean res = false;

		switch (addrTyp)
		{
			case ADD_ERR : break;
			case ADD_M :
			{
				if (((type.compareTo(DT_BOOL) == 0) || (type.compareTo(DT_EBOOL) == 0)) && ((format.length()==0) || (format.compareTo(FT_BOOL)==0))) res = true;
			} break;
			case ADD_MD :
			{
				if ((type.compareTo(DT_DINT) == 0) && ((format.length()==0) || (format.compareTo(FT_DEC)==0))) res = true;
			} break;
			case ADD_MW :
			case ADD_4X :
			{
				if (((type.compareTo(DT_INT) == 0) || (type.compareTo(DT_DINT) == 0)) && ((format.length()==0) || (format.compareTo(FT_DEC)==0))) res = true;
			} break;
			case ADD_0X :
			{
				if (((type.compareTo(DT_BOOL) == 0)) && ((format.length()==0) || (format.compareTo(FT_BOOL)==0))) res = true;
			} break;
		}

		return res;
	}

	/**
	 * DINT on MW or 4x, and every MD, becomes int32swap; INT becomes register; bit addresses
	 * become coil. An invalid pair yields an empty string.
	 */
	public String getTypeMBClient(String type, String format)
	{
		String res = "";

		if (checkTypeAndFormat(type, format))
		{
			switch (addrTyp)
			{
				case ADD_MW : case ADD_4X:
				{
					if (type.compareTo(DT_DINT) == 0) res = "int32swap";
					else res = "register"; 
				} break;
				case ADD_MD :
				res = "int32swap"; break;
				case ADD_0X :
					case ADD_M :
				res = "coil"; break;
			}
		}

		return res;
	}

	public String getAddressMBClient()
	{
		String res = "";

		if (addrTyp != ADD_ERR) res = String.valueOf(addrValue);

		return res;
	}

	/**
	 * Returns -1 for ADD_ERR even when init parsed a number.
	 */
	public int getAddress()
	{
		int res = -1;

		if (addrTyp != ADD_ERR) res = addrValue;

		return res;
	}

	public String[] GetTypeFromAddress()
	{
		String[] res;

		switch (addrTyp)
		{
			case ADD_MW :
			{
				res = new String[1]; 
				res[0] = DT_INT;
			} break;
			case ADD_MD :
			{
				res = new String[1];
				res[0] = DT_DINT;
			} break;
			case ADD_M :
			{
				res = new String[1];
				res[0] = DT_BOOL;
			} break;
			case ADD_4X :
			{
				res = new String[2];
				res[0] = DT_INT;
				res[1] = DT_DINT;
			} break;
			case ADD_0X :
			{
				res = new String[1];
				res[0] = DT_BOOL;
			} break;
			default :
			res = new String[0];
		}

		return res;
	}

	public String[] GetFormatFromAddress()
	{
		String[] res;

		switch (addrTyp)
		{
			case ADD_MW :
			case ADD_MD :
			case ADD_4X :
			{
				res = new String[1]; res[0]=FT_DEC;
			} break;
			case ADD_M :
			case ADD_0X :
			{
				res = new String[1]; res[0]=FT_BOOL;
			} break;
			default :
				res = new String[0];
		}

		return res;
	}
}
