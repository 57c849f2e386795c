package com.prinofen.util.control.modbus;

import static org.junit.Assert.*;

import org.junit.Test;

import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.MultiData;

public class ModbusAnalyserTest {

    private final ModbusAnalyser parser = new ModbusAnalyser();

    private AddressModbus parse(String s) {
        return (AddressModbus) parser.parse(s);
    }

    @Test
    public void registerWithoutSuffixIsInt() {
        // The leading digit 4 picks ref4x and the rest is the offset, 40010 giving 10; without a
        // suffix the type is INT, code 4, one word.
        AddressModbus a = parse("40010");
        assertEquals(AddressModbusConsts.ref4x, a.idRefType);
        assertEquals(10, a.offset);
        assertEquals(4, a.iDataType);
        assertEquals(1, a.getQuantity());
    }

    @Test
    public void typeSuffixAndSizeOnRegister() {
        // ":2" is the word count and ";REAL" the type, code 8; the leading 3 picks ref3x.
        AddressModbus a = parse("30020:2;REAL");
        assertEquals(AddressModbusConsts.ref3x, a.idRefType);
        assertEquals(20, a.offset);
        assertEquals(2, a.getQuantity());
        assertEquals(8, a.iDataType);
    }

    @Test
    public void coilIsBoolWhateverTheSuffix() {
        // A coil is always BOOL, code 1; the DINT suffix is ignored.
        AddressModbus a = parse("00005;DINT");
        assertEquals(AddressModbusConsts.ref0x, a.idRefType);
        assertEquals(1, a.iDataType);
    }

    @Test
    public void bitInRegister() {
        // ".12" selects bit 12 of the register at offset 1.
        AddressModbus a = parse("40001.12");
        assertEquals(1, a.offset);
        assertEquals(12, a.bitNumber);
    }

    @Test
    public void rejectsWhatItCannotRead() {
        // Bad reference digit, non-digit offset, UNLOCATED without configuration and a zero size
        // must all fail with BAD_ADDRESS.
        String[] bad = { "50001", "4x001", "UNLOCATED", "40001:0" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail(bad[i]);
            } catch (ProtocolException e) {
                assertEquals(bad[i], ProtocolException.BAD_ADDRESS, e.getStatus());
            }
        }
    }

    @Test
    public void unlocatedSymbolTakesIdOffsetLengthAndType() {
        MultiData conf = new MultiData();
        conf.setInt("SYMBOLE_ID", 7);
        conf.setInt("OFFSET", 30);
        conf.setInt("LENGTH", 4);
        conf.setString("TYPE", "DINT");
        AddressModbus a = (AddressModbus) parser.parse("UNLOCATED", conf);
        assertEquals(AddressModbusConsts.refSym, a.idRefType);
        assertEquals(7, a.idSymbol);
        assertEquals(30, a.offset);
        // LENGTH 4 with type DINT gives a quantity of 2.
        assertEquals(2, a.getQuantity());
        assertEquals(6, a.iDataType);
    }

    @Test(expected = ProtocolException.class)
    public void unlocatedSymbolNeedsOffset() {
        MultiData conf = new MultiData();
        conf.setInt("SYMBOLE_ID", 7);
        parser.parse("UNLOCATED", conf);
    }

    @Test
    public void modbusAddressAndTypeOfTheConfigurationWin() {
        MultiData conf = new MultiData();
        conf.setString("MB_Address", "40020");
        conf.setString("TYPE", "UINT");
        // With MB_Address set, the located text "%MW20" is not used: reference and offset come
        // from 40020, the type from TYPE, and OFFSET ends up in idSymbol.
        conf.setInt("OFFSET", 3);
        conf.setBoolean("Big_Endian", true);
        AddressModbus a = (AddressModbus) parser.parse("%MW20", conf);
        assertEquals(AddressModbusConsts.ref4x, a.idRefType);
        assertEquals(20, a.offset);
        assertEquals(5, a.iDataType);
        assertEquals(3, a.idSymbol);
        assertTrue(a.bigEndian);
    }
}
