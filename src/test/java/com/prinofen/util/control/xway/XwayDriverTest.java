package com.prinofen.util.control.xway;

import static org.junit.Assert.*;

import org.junit.Test;

import standin.plc.PlcStandIn;

import com.prinofen.util.control.DriverException;
import com.prinofen.util.control.IMessage;

/**
 * XwayDriver through the XWAY SDK stand-in (native XwayJava), which carries its
 * frames to the PLC stand-in on 127.0.0.1:502.
 */
public class XwayDriverTest {

    /** UNI-TE request 36/37 07 68 07 ref qty [data] (%MW), as Unite builds it */
    static void words(IMessage m, int code, int ref, int[] data) {
        byte[] r = m.getRequest();
        int n = 0;
        r[n++] = (byte)code;
        r[n++] = 7;
        r[n++] = 0x68;
        r[n++] = 7;
        r[n++] = (byte)ref;
        r[n++] = (byte)(ref >> 8);
        r[n++] = (byte)data.length;
        r[n++] = 0;
        for (int i = 0; code == 0x37 && i < data.length; i++) {
            r[n++] = (byte)data[i];
            r[n++] = (byte)(data[i] >> 8);
        }
        m.setRequestLen(n);
    }

    @Test
    public void connectsWithMirrorTestThenReadsAndWrites() throws Exception {
        PlcStandIn plc = new PlcStandIn(502);
        plc.start();
        XwayDriver driver = new XwayDriver("XIP01");
        Object handle = null;
        try {
            handle = driver.Connect("0.2.0");
            assertTrue(driver.IsConnected(handle));
            assertEquals(239, driver.getDatagramLength(handle, "0.2.0")); // mirror of 239 bytes

            IMessage m = driver.getMessage(handle, "0.2.0");
            words(m, 0x37, 40, new int[] { 1234, -2 });
            driver.SendReceive(handle, m, 5000);
            assertEquals(1, m.getResponseLen());
            assertEquals((byte)0xFE, m.getResponse()[0]);
            assertEquals(1234, plc.getMemory().getWord(40));
            assertEquals(0xFFFE, plc.getMemory().getWord(41));

            plc.getMemory().setWord(42, 0x0A0B);
            words(m, 0x36, 41, new int[2]);
            driver.SendReceive(handle, m, 5000);
            byte[] a = m.getResponse();
            assertEquals(6, m.getResponseLen());
            assertEquals((byte)0x66, a[0]);
            assertEquals(7, a[1]);
            assertEquals((byte)0xFE, a[2]);
            assertEquals((byte)0xFF, a[3]);
            assertEquals(0x0B, a[4]);
            assertEquals(0x0A, a[5]);
        } finally {
            if (handle != null)
                driver.Disconnect(handle);
            plc.stop();
        }
        assertFalse(driver.IsConnected(handle));
    }

    @Test
    public void refusesWhenNoPlcAnswers() {
        XwayDriver driver = new XwayDriver("XIP01");
        // each attempt releases its SDK connections: the stand-in holds 32 of them
        for (int i = 0; i < 40; i++) {
            try {
                driver.Connect("0.2.0");
                fail();
            } catch (DriverException e) {
                assertTrue(e.getMessage(), e.getMessage().indexOf("ECONNREFUSED") != -1);
            }
        }
    }
}
