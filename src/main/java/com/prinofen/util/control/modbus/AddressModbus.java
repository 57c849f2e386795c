/*
 * Holds one parsed Modbus reference: its area code, symbol id, offset, data type, bit number and
 * byte order. The constructor hands the size and a key packed from area, symbol and offset to the
 * base class. getCompatibleDataTypes then lists the data type codes allowed for the area.
 */
package com.prinofen.util.control.modbus;

import com.prinofen.util.control.Address;

public final class AddressModbus extends Address implements AddressModbusConsts {
    byte    idRefType;
    int     idSymbol;
    int     offset;
    short   iDataType;
    int     iSizeType;
    int     bitNumber;
    boolean bigEndian = false;

    AddressModbus(byte modbusTypeAddress, int iSymbol, int offSet, int size, short iDataType,
                  int bitNumber) {
        super(size, calculateHashCode(modbusTypeAddress, iSymbol, offSet));
        this.idRefType = modbusTypeAddress;
        this.idSymbol=iSymbol;
        this.offset=offSet;
        this.iDataType=iDataType;
        this.bitNumber=bitNumber;
    }

    /**
     * Area goes from bit 28 up, symbol from bit 18 up, offset in the low bits; e.g. area 4, symbol
     * 0, offset 1 gives 0x40000001.
     */
    private static int calculateHashCode(byte modbusTypeAddress, int iSymbol, int offSet){
        return (modbusTypeAddress << 28) |( iSymbol << 18 ) | offSet;
    }

    /**
     * Gets the compatibleDataTypes attribute of the AddressModbus object
     * @return   The compatibleDataTypes value 
     */
    public short[] getCompatibleDataTypes(boolean bWrite) {
        // Symbolic references accept only their own declared type. Other areas get a fixed list,
        // and unknown areas get {0}.
        if (idRefType == refSym)
            return new short[] { iDataType };
        switch (idRefType) {
            case ref0x:
            case ref1x:
                return new short[] { 1 };
            case ref3x:
            case ref4x:
            case ref6x:
                return new short[] { 4, 5, 6, 7, 8, 10 };
            case refMem:
                return new short[] { 5 };
        }
        return new short[] { 0 };
    }
}
