package com.prinofen.util.control;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.plc.PlcStandIn;

/**
 * BusX / BusXSync through the bus card stand-in (native JNIBusx), which carries
 * their frames to the PLC stand-in on 127.0.0.1:502.
 */
public class BusXTest {

    PlcStandIn plc;

    @Before
    public void setUp() throws Exception {
        plc = new PlcStandIn(502);
        plc.start();
    }

    @After
    public void tearDown() {
        plc.stop();
    }

    /** UNI-TE request 36/37 07 68 07 ref 1 [value] (%MW) */
    static IMessage word(BusX driver, Object handle, int code, int ref, int value) {
        IMessage m = driver.getMessage(handle, "0.2");
        byte[] r = m.getRequest();
        // ref and value go low byte first, so ref 50 gives 50, 0.
        byte[] req = { (byte)code, 7, 0x68, 7, (byte)ref, (byte)(ref >> 8), 1, 0, (byte)value, (byte)(value >> 8) };
        System.arraycopy(req, 0, r, 0, req.length);
        // A write (0x37) carries the two value bytes, 10 bytes in all, while a read stops at 8.
        m.setRequestLen(code == 0x37 ? 10 : 8);
        return m;
    }

    @Test
    public void busXSyncWritesAndReads() {
        BusX driver = new BusXSync();
        Object handle = driver.Connect("0.2", null);
        try {
            assertTrue(driver.IsConnected(handle));
            assertFalse(driver.isAsyncSupported(handle));
            IMessage m = word(driver, handle, 0x37, 50, 4321);
            driver.SendReceive(handle, m, 2);
            assertEquals((byte)0xFE, m.getResponse()[0]);
            assertEquals(4321, plc.getMemory().getWord(50));

            plc.getMemory().setWord(51, 0x1234);
            m = word(driver, handle, 0x36, 51, 0);
            driver.SendReceive(handle, m, 2);
            byte[] a = m.getResponse();
            assertEquals((byte)0x66, a[0]);
            // The word comes back low byte first, so 0x1234 arrives as 0x34, 0x12.
            assertEquals(0x34, a[2]);
            assertEquals(0x12, a[3]);
        } finally {
            driver.Disconnect(handle);
        }
        assertFalse(driver.IsConnected(handle));
    }

    @Test
    public void busXSendsThenQueriesTheAnswer() throws Exception {
        BusX driver = new BusX();
        Object handle = driver.Connect("0.2", null);
        try {
            assertTrue(driver.isAsyncSupported(handle));
            plc.getMemory().setWord(60, 77);
            IMessage m = word(driver, handle, 0x36, 60, 0);
            driver.Send(handle, m);
            long end = System.currentTimeMillis() + 2000;
            // BusX is asynchronous: Query is polled every 5 ms until the answer is in or 2 s have
            // passed.
            while (!driver.Query(handle, m) && System.currentTimeMillis() < end)
                Thread.sleep(5);
            assertEquals((byte)0x66, m.getResponse()[0]);
            assertEquals(77, m.getResponse()[2]);
        } finally {
            driver.Disconnect(handle);
        }
    }

    @Test
    public void noAnswerWhenThePlcIsGone() {
        BusX driver = new BusX();
        Object handle = driver.Connect("0.2", null);
        try {
            // The first exchange proves the link is up; the second, with the PLC gone, must throw.
            driver.SendReceive(handle, word(driver, handle, 0x36, 60, 0), 1);
            plc.stop();
            driver.SendReceive(handle, word(driver, handle, 0x36, 60, 0), 1);
            fail();
        } catch (DriverException e) {
            // the link is lost
        } finally {
            driver.Disconnect(handle);
        }
    }
}
