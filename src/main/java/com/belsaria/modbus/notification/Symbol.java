/*
 * Holds one notified symbol, made of a name, a type code that selects the width of its value, a
 * state flag, the value itself and a short address. It turns the value and the address into bytes
 * for sending. getByteValue picks the byte count from the type code, so the type must be set
 * before it is called.
 */
package com.belsaria.modbus.notification;

import com.zentevo.util.Conversion;

public class Symbol {
	private String myName;
	// Type: 0 => 1 bits / 1 => 16 bits / 2 => 32 bits
	private byte myType;
	// State flag.
	private byte myState;
	/**
	 * Kept as a long so one field can carry any of the three widths; encoding keeps only the low
	 * bits that fit the width chosen by myType.
	 */
	private long myValue;
	private short myAddress;
	
	// Type of symbol status
	// One bit.
	public static final byte SYMBOL_1_BIT = 0;
	// 16 bits.
	public static final byte SYMBOL_16_BITS = 1;
	// 32 bits.
	public static final byte SYMBOL_32_BITS = 2;
	
	
	/**
	 * Leaves myType at 0, which is SYMBOL_1_BIT, and leaves the value, state and address at 0.
	 */
	public Symbol() {
		super();
	}
	
	public Symbol(String pName) {
        myName = pName;
    }
    
    public Symbol(String pName, long pValue) {
    	myName = pName;
        myValue = pValue;
    }
    
    public Symbol(String pName, byte pType, long pValue) {
    	myName = pName;
        myType = pType;
        myValue = pValue;
    }

    public Symbol(String pName, byte pType, short pAddress) {
        myName = pName;
        myType = pType;
        myAddress = pAddress;
    }

    public String getName() {
        return myName;
    }
    
    public void setName(String pName) {
        myName = pName;
    }

    public byte getType() {
        return myType;
    }
    
    public void setType(byte pType) {
        myType = pType;
    }

    public byte getState() {
        return myState;
    }
    
    public void setState(byte pState) {
        myState = pState;
    }

    public long getValue() {
        return myValue;
    }
    
    public void setValue(long pVal) {
        myValue = pVal;
    }
    
    /**
     * Returns 1, 2 or 4 bytes according to myType, and null for any other type code.
     */
    public byte [] getByteValue() {
        byte [] theByte = null;
        switch(myType) {
            case SYMBOL_1_BIT:
                theByte = new byte[1];
                // Keeps only the low byte, so a value of 0x1FF is sent as 0xFF.
                theByte[0] = (byte)(myValue & 0xFF);
                break;
            case SYMBOL_16_BITS:
                theByte = new byte [2];
                // The cast drops the upper bits, so a value of 0x12345 is encoded as 0x2345.
                Conversion.shortToByte(theByte, 0, (short) myValue);
                break;
            case SYMBOL_32_BITS:
                theByte = new byte [4];
                Conversion.intToByte(theByte, 0, (int) myValue);
                break;
            default :
                theByte = null;
        }
        return theByte;
    }

	/**
	 * Always two bytes, built from myAddress by the same short conversion used for 16-bit values.
	 */
	public byte[] getAddress() {
		byte[] theByte = new byte [2];
		Conversion.shortToByte(theByte, 0, myAddress);
		return theByte;
	}

    public void setAddress(short pAddress) {
        myAddress = pAddress;
    }
    
    public String toString() {
    	return myName + "; type = " + myType + "; address = " + myAddress + "; value = " + myValue;
    }

}
