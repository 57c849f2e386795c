package com.prinofen.util.control;

import static org.junit.Assert.*;

import java.text.DecimalFormatSymbols;

import org.junit.Test;

public class FTTest {

    /**
     * Type codes passed as the third argument of parseValue and formatValue; the second argument
     * is the text format.
     */
    private static final short BOOL = 1, SINT = 2, INT = 4, UINT = 5, DINT = 6, UDINT = 7,
        REAL = 8, TIME = 10, DATE = 14, TOD = 15, DT_ = 16;

    @Test
    public void booleanIsZeroOrOneOfBoolOnly() {
        // Only "1"-style text parses, and only for the BOOL type; "2", empty text or another type
        // give null instead of throwing.
        assertEquals(new Byte((byte) 1), FT.parseValue("1", FT.BOOL, BOOL));
        assertNull(FT.parseValue("2", FT.BOOL, BOOL));
        assertNull(FT.parseValue("1", FT.BOOL, INT));
        assertNull(FT.parseValue("", FT.BOOL, BOOL));
    }

    @Test
    public void decimalKeepsTheRangeOfTheType() {
        // DEC is signed or unsigned by type: UINT 65535 comes back as an Integer, UDINT 4294967295
        // as a Long, and out-of-range text gives null.
        assertEquals("-1", FT.formatValue(new Short((short) -1), FT.DEC, INT));
        assertEquals(new Short((short) -1), FT.parseValue("-1", FT.DEC, INT));
        assertEquals(new Integer(65535), FT.parseValue("65535", FT.DEC, UINT));
        assertNull(FT.parseValue("-1", FT.DEC, UINT));
        assertNull(FT.parseValue("65536", FT.DEC, UINT));
        assertEquals(new Integer(-5), FT.parseValue("-5", FT.DEC, DINT));
        assertEquals(new Long(4294967295L), FT.parseValue("4294967295", FT.DEC, UDINT));
    }

    @Test
    public void hexAndBinaryAreUnsignedOnTheSizeOfTheType() {
        // HEX and BIN pad to the width of the type: INT -1 is FFFF, DINT 42 is eight digits.
        // "10000" needs 17 bits, too wide for INT.
        assertEquals("FFFF", FT.formatValue(new Short((short) -1), FT.HEX, INT));
        assertEquals("0000002A", FT.formatValue(new Integer(42), FT.HEX, DINT));
        assertEquals("00000101", FT.formatValue(new Byte((byte) 5), FT.BIN, SINT));
        assertEquals(new Integer(65535), FT.parseValue("FFFF", FT.HEX, UINT));
        assertNull(FT.parseValue("10000", FT.HEX, INT));
        // A SINT parsed from BIN comes back as a Short, while formatValue took a Byte.
        assertEquals(new Short((short) 5), FT.parseValue("101", FT.BIN, SINT));
    }

    @Test
    public void real() {
        // 12.5 formats with the default locale's separator, yet 123456 formats with a point, and
        // parsing takes "2.25" with a point.
        char sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        assertEquals("12" + sep + "5", FT.formatValue(new Float(12.5f), FT.REAL, REAL));
        assertEquals("123456.0", FT.formatValue(new Float(123456f), FT.REAL, REAL));
        assertEquals(new Float(2.25f), FT.parseValue("2.25", FT.REAL, REAL));
        assertNull(FT.parseValue("2.25", FT.REAL, DINT));
    }

    @Test
    public void ascii() {
        // Two characters per INT, the first in the high byte; "ABC" does not fit in 16 bits.
        assertEquals("AB", FT.formatValue(new Short((short) 0x4142), FT.ASCII, INT));
        assertEquals(new Short((short) 0x4142), FT.parseValue("AB", FT.ASCII, INT));
        assertNull(FT.parseValue("ABC", FT.ASCII, INT));
    }

    @Test
    public void time() {
        // 86400000 + 3600000 + 60000 + 1000 + 1 = 90061001 ms. Units that are zero are left out,
        // so 120000 ms prints as "2m".
        long t = 86400000L + 3600000L + 60000L + 1000L + 1L;
        assertEquals("1d_1h_1m_1s_1ms", FT.formatValue(new Long(t), FT.TIME, TIME));
        assertEquals("2m", FT.formatValue(new Long(120000), FT.TIME, TIME));
        assertEquals(new Long(t), FT.parseValue("1d_1h_1m_1s_1ms", FT.TIME, TIME));
        assertNull(FT.parseValue("2m", FT.TIME, UINT));
        assertNull(FT.parseValue("5x", FT.TIME, TIME));
    }

    @Test
    public void dateTimeOfDayAndDateAndTimeAreBcd() {
        // DATE, TOD and DT are BCD: the hex digits of 0x20240506 read 2024-05-06. Parsing accepts
        // unpadded fields but rejects 30 February and 24:00:00.
        assertEquals("2024-05-06", FT.formatValue(new Integer(0x20240506), FT.DATE, DATE));
        assertEquals(new Integer(0x20240506), FT.parseValue("2024-5-6", FT.DATE, DATE));
        assertNull(FT.parseValue("2024-02-30", FT.DATE, DATE));
        assertEquals("12:30:45", FT.formatValue(new Integer(0x12304500), FT.DATE, TOD));
        assertEquals(new Integer(0x12304500), FT.parseValue("12:30:45", FT.DATE, TOD));
        assertNull(FT.parseValue("24:00:00", FT.DATE, TOD));
        // DT keeps the date in the upper 32 bits and the time of day in the lower 32.
        long dt = (0x20240506L << 32) | 0x12304500L;
        assertEquals("2024-05-06-12:30:45", FT.formatValue(new Long(dt), FT.DATE, DT_));
        assertEquals(new Long(dt), FT.parseValue("2024-05-06-12:30:45", FT.DATE, DT_));
    }
}
