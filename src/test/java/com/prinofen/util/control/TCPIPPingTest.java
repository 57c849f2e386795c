package com.prinofen.util.control;

import static org.junit.Assert.*;

import org.junit.Test;

import standin.plc.PlcStandIn;

import com.prinofen.util.control.modbus.ETGTCPIP;

/**
 * A TCPIP driver with a connect parameter pings the host first (native JNI
 * stand-in: does 127.0.0.1 accept a connection on 502 within 1 s).
 */
public class TCPIPPingTest {

    @Test
    public void connectsWhenThePlcAnswersThePing() throws Exception {
        PlcStandIn plc = new PlcStandIn(502);
        plc.start();
        try {
            ETGTCPIP driver = new ETGTCPIP();
            Object handle = driver.Connect("127.0.0.1:1", "1");
            assertTrue(driver.IsConnected(handle));
            driver.Disconnect(handle);
        } finally {
            plc.stop();
        }
    }

    @Test
    public void refusesWhenNoPingReply() {
        try {
            new ETGTCPIP().Connect("127.0.0.1:1", "1");
            fail();
        } catch (DriverException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("No ping reply") != -1);
        }
    }
}
