package com.prinofen.util.control.umas;

import static org.junit.Assert.*;

import org.junit.Test;

import com.prinofen.util.control.ProtocolException;
import com.zentevo.data.MultiData;

public class UmasAnalyserTest {

    private final UmasAnalyser parser = new UmasAnalyser();

    private AddressUmas parse(String s) {
        return (AddressUmas) parser.parse(s);
    }

    @Test
    public void wordAddress() {
        // The prefix is case-insensitive: "%mw" parses as MW, a standard address of type INT, code
        // 4.
        AddressUmas a = parse("%mw100");
        assertEquals(AddressUmasConsts.STD, a.getAddressType());
        assertEquals(AddressUmasConsts.MW, a.getObjectType());
        assertEquals(100, a.getOffset());
        assertEquals(4, a.getDataType());
        assertFalse(a.isEBoolVar());
    }

    @Test
    public void bitWithoutXIsEboolArray() {
        // "%M" without X is a bit address; ":8" makes it an array of eight, as EBOOL, code 25.
        AddressUmas a = parse("%M5:8");
        assertEquals(AddressUmasConsts.MX, a.getObjectType());
        assertEquals(5, a.getOffset());
        assertEquals(8, a.getQuantity());
        assertEquals(25, a.getDataType());
        assertTrue(a.isEBoolVar());
    }

    @Test
    public void doubleAndFloatPrefixes() {
        AddressUmas d = parse("%MD10");
        assertEquals(AddressUmasConsts.MD, d.getObjectType());
        assertEquals(6, d.getDataType());
        AddressUmas f = parse("%MF12");
        assertEquals(AddressUmasConsts.MF, f.getObjectType());
        assertEquals(8, f.getDataType());
    }

    @Test
    public void rejectsWhatItCannotRead() {
        // Only %M-area addresses with a plain offset are accepted: no "%", other areas, bit or
        // index suffixes and the offset 70000 must all throw.
        String[] bad = { "MW1", "%QW1", "%ID1", "%MW1.2", "%MW1.2.3", "%MW1[2]", "%MW70000" };
        for (int i = 0; i < bad.length; i++) {
            try {
                parse(bad[i]);
                fail(bad[i]);
            } catch (ProtocolException e) {
            }
        }
    }

    private MultiData symbol(int block, int offset, String type) {
        MultiData conf = new MultiData();
        // SYMBOLE_ID holds the block in its high 32 bits and an offset in the low 32; OFFSET is
        // added to that offset, so block 5 with 100 and 2 gives 102.
        conf.setLong("SYMBOLE_ID", ((long) block << 32) | offset);
        conf.setInt("OFFSET", 2);
        conf.setString("TYPE", type);
        return conf;
    }

    @Test
    public void symbolGivesBlockOffsetAndType() {
        AddressUmas a = (AddressUmas) parser.parse("UNLOCATED", symbol(5, 100, "DINT"));
        assertEquals(AddressUmasConsts.BOL, a.getAddressType());
        assertEquals(5, a.getBlock());
        assertEquals(102, a.getOffset());
        assertEquals(6, a.getDataType());
        // Object size 4 for DINT; STRING and EBOOL below get 1.
        assertEquals(4, a.getObjectSize());
        assertFalse(a.isEBoolVar());
    }

    @Test
    public void stringSymbolTakesItsLength() {
        MultiData conf = symbol(1, 0, "STRING");
        conf.setInt("LENGTH", 12);
        AddressUmas a = (AddressUmas) parser.parse("UNLOCATED", conf);
        // A STRING takes its quantity from LENGTH.
        assertEquals(12, a.getQuantity());
        assertEquals(1, a.getObjectSize());
    }

    @Test
    public void eboolSymbol() {
        AddressUmas a = (AddressUmas) parser.parse("UNLOCATED", symbol(1, 0, "EBOOL"));
        assertTrue(a.isEBoolVar());
        assertEquals(1, a.getObjectSize());
    }

    @Test(expected = ProtocolException.class)
    public void symbolStillChecksItsLocatedAddress() {
        // A configuration does not excuse a located address that fails to parse.
        parser.parse("%QW1", symbol(1, 0, "INT"));
    }

    @Test(expected = ProtocolException.class)
    public void unlocatedNeedsASymbolId() {
        // UNLOCATED without SYMBOLE_ID is rejected.
        parser.parse("UNLOCATED", new MultiData());
    }
}
