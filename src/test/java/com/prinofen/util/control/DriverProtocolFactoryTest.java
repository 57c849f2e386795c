package com.prinofen.util.control;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.prinofen.util.control.modbus.ETGTCPIP;
import com.prinofen.util.control.modbus.Modbus;

public class DriverProtocolFactoryTest {

    @Test
    public void aClassThatFailsToLoadLeavesTheNextLines() {
        // The factory is loaded from the properties file first, so the parsed sections below add
        // to an already loaded factory.
        DriverProtocolFactory.InitFactory(new File("run/DC.properties"));
        // A line naming a class that cannot be loaded must not stop the parser: the entries after
        // it must still register.
        DriverProtocolFactory.DriverParser("[BEGINDRIVER]\nLOST no.such.Driver\nETG2 com.prinofen.util.control.modbus.ETGTCPIP\n[ENDDRIVER]");
        DriverProtocolFactory.ProtocolParser("[BEGINPROTOCOL]\nLOST no.such.Protocol\nModbus2 com.prinofen.util.control.modbus.Modbus\n[ENDPROTOCOL]");
        assertTrue(DriverProtocolFactory.getDriver("ETG2") instanceof ETGTCPIP);
        assertTrue(DriverProtocolFactory.getProtocol("Modbus2") instanceof Modbus);
    }
}
