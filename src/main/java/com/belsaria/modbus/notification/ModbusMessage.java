package com.belsaria.modbus.notification;

/*******************************************************************************
    File description:
	
  Name: ModbusMessage
  Description: A message including Messagecode, Symbolname and Value which
  is interpreted by the ModbusServer.
  Technology: Java

*******************************************************************************/
public class ModbusMessage
{
	/**
	 * ModbusClientNotifier sends the codes "UPD", "ADD" and "REM".
	 */
	private String myCode;
	private Symbol [] mySymbols = null;

	public ModbusMessage() {}
	
  /** Constructor with a code string and the symbols to notify.
      @param code the code string to identify the command
      @param symbols the symbols to notify the ModbusP server with */
	public ModbusMessage(String code, Symbol [] symbols)
	{
		myCode = code;
		// The array is stored as given, so later changes by the caller show up in this message.
		mySymbols = symbols;
	}

  /** Constructor with a code string and the symbol to notify.
      @param code the code string to identify the command
      @param symbol the symbol to notify the ModbusP server with */
	public ModbusMessage(String code, Symbol symbol)
	{
		myCode = code;
		mySymbols = new Symbol[1];
		mySymbols[0] = symbol;
	}
	
	public void setCode(String code) { myCode = code; }
	public String getCode() { return myCode; }

	public void setSymbols(Symbol[] symbols) { mySymbols = symbols; }
	public Symbol[] getSymbols() { return mySymbols; }

	public void setSymbol(Symbol symbol) {
		mySymbols = new Symbol[1];
		mySymbols[0] = symbol;
	}
	/**
	 * Returns null when no array is set. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	public Symbol getSymbol() { if (mySymbols!=null) return mySymbols[0];else return null; }

	/**
	 * Counts array slots, including null entries.
	 */
	public int getLength() { if (mySymbols!=null) return mySymbols.length;else return 0; }

	/**
	 * Returns "" whenever there are no symbols, even if a code is set.
	 */
	public String toString()
	{
		String msg = "";
		if(mySymbols!=null){
			msg=myCode+" SYMBOLS->";
			for(int i=0;i<mySymbols.length;i++ )
				msg+=mySymbols[i]+";";
		}
		return msg;
	}
}
