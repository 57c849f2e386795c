package com.zentevo.data;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class DataTest {

    @Test
    public void newDataIsNull() {
        Data d = new Data();
        assertEquals(IData.TYPE_NULL, d.getValueType());
        assertTrue(d.isEmpty());
        assertEquals(0, d.size());
        assertEquals(new Data(), d);
        assertTrue(d.toString().indexOf("null") >= 0);
        try {
            d.getBooleanArray();
            fail();
        } catch (TypeMismatch e) {
        }
    }

    @Test
    public void nullObjectEmptiesData() {
        Data d = new Data();
        d.setInt(5);
        d.setObject(null);
        assertTrue(d.isEmpty());
    }

    @Test
    public void textOnNullDataIsAString() {
        Data d = new Data();
        d.setString("12");
        assertEquals(IData.TYPE_STRING, d.getValueType());
        assertEquals(12, d.getInt());
    }

    @Test
    public void longObjectKeepsItsValue() {
        Data d = new Data();
        d.setObject(new Long(1L << 40));
        assertEquals(IData.TYPE_LONG, d.getValueType());
        assertEquals(1L << 40, d.getLong());
    }

    @Test
    public void numericTextOnTypeWithoutValue() {
        Data s = new Data();
        s.setValueType(IData.TYPE_STRING);
        s.setString("12");
        assertEquals("12", s.getString());
        Data d = new Data();
        d.setValueType(IData.TYPE_DOUBLE);
        d.setString("2.5");
        assertEquals("2.5", d.getString());
    }

    @Test
    public void multiDataDoubleAndQuality() {
        MultiData m = new MultiData();
        m.setDouble("d", 0.1);
        assertEquals(0.1, m.getDouble("d"), 0);
        m.setQuality(IData.QUALITY_GOOD);
        m.setQuality(IData.QUALITY_BAD);
        assertEquals(IData.QUALITY_BAD, m.getQuality());
    }

    @Test
    public void booleanArray() {
        Data d = new Data();
        d.setBooleanArray(new boolean[] { true, false, true });
        assertEquals(IData.TYPE_BOOLEAN_ARRAY, d.getValueType());
        assertEquals("101", d.getString());
        assertEquals(1, d.getInt());
        d.setString("\0\1");
        assertEquals(3, d.getBooleanArray().length);
        assertFalse(d.getBooleanArray()[0]);
        assertTrue(d.getBooleanArray()[1]);
        assertFalse(d.getBooleanArray()[2]);
    }

    @Test
    public void objectBooleanArrayIsTypedOnRead() {
        Data d = new Data();
        d.setObject(new boolean[] { false, true });
        assertEquals(IData.TYPE_BOOLEAN_ARRAY, d.getValueType());
        assertFalse(d.getBoolean());
    }

    @Test
    public void booleanArraySurvivesSerialisation() throws Exception {
        Data d = new Data();
        d.setBooleanArray(new boolean[] { true, false });
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(d);
        oo.close();
        Data r = (Data) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
        assertEquals(3, r.getValueType());
        assertEquals("10", r.getString());
    }

    @Test
    public void numbersParseInPlace() {
        Data i = new Data();
        i.setInt(0);
        i.setString("-12");
        assertEquals(IData.TYPE_INT, i.getValueType());
        assertEquals("-12", i.getString());
        Data f = new Data();
        f.setFloat(1.5f);
        assertEquals("1.5", f.getString());
        f.setString("2.25");
        assertEquals(IData.TYPE_FLOAT, f.getValueType());
        assertEquals(2.25f, f.getFloat(), 0f);
    }

    @Test
    public void unsignedValuesReadPositive() {
        Data d = new Data();
        d.setSignedType(false);
        d.setShort((short) -1);
        assertEquals("65535", d.getString());
        d.setString("-2");
        assertEquals(65534, d.getLong());
        d.setInt(-1);
        assertEquals(4294967295L, d.getLong());
    }

    private static void timeRoundTrip(int type, String text, long value) {
        Data d = new Data();
        d.setTime(0, type);
        d.setString(text);
        assertEquals(text, value, d.getTime());
        assertEquals(text, d.getString());
    }

    @Test
    public void timeTypesParseAndFormatThroughFT() {
        timeRoundTrip(IData.TYPE_DATE, "2024-05-06", 0x20240506L);
        timeRoundTrip(IData.TYPE_TOD, "12:30:45", 0x12304500L);
        timeRoundTrip(IData.TYPE_DT, "2024-05-06-12:30:45", (0x20240506L << 32) | 0x12304500L);
        timeRoundTrip(IData.TYPE_TIME, "1h_2m_3s", 3723000L);
    }

    @Test
    public void badTimeTextMarksQualityBad() {
        Data d = new Data();
        d.setTime(0x20240506L, IData.TYPE_DATE);
        d.setQuality(1);
        d.setString("2024-13-01");
        assertEquals(0, d.getQuality());
        assertEquals(0x20240506L, d.getTime());
    }
}
