package com.prinofen.util.control.modbus;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.plc.PlcMemory;
import standin.plc.PlcStandIn;

import com.prinofen.util.control.Control;
import com.prinofen.util.control.DriverProtocolFactory;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IControlPublisher;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.Message;
import com.prinofen.util.control.NetworkEntity;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.prinofen.util.control.TCPIP;
import com.zentevo.data.Data;
import com.zentevo.data.MultiData;

/**
 * Modbus TCP drivers and protocols against the PLC stand-in on 127.0.0.1:502
 * (TCPIP connects to 502 only): what is written reads back from the same control.
 */
public class ModbusTcpTest {

    /**
     * One server for the whole class: memory written by one test is still there in the next.
     */
    static PlcStandIn plc;
    static PlcMemory mem;
    static IControlPublisher pub = new IControlPublisher() {
        public void publishValue(IControl c) {
        }
    };

    @BeforeClass
    public static void setUp() throws Exception {
        // device() looks drivers and protocols up by name, so the factory must be loaded before
        // any test runs.
        DriverProtocolFactory.InitFactory(new File("run/DC.properties"));
        plc = new PlcStandIn(502);
        plc.start();
        mem = plc.getMemory();
    }

    @AfterClass
    public static void tearDown() {
        plc.stop();
    }

    static NetworkEntity device(String driver, String protocol) {
        NetworkEntity ne = new NetworkEntity("127.0.0.1:1", driver, protocol, null);
        ne.connect();
        return ne;
    }

    static Control control(NetworkEntity ne, String variable) {
        Control c = new Control(variable, variable);
        c.init(ne, pub);
        return c;
    }

    /** one poll of the control, as the PLC service does it */
    static Control poll(NetworkEntity ne, Control c) throws Exception {
        IProtocol p = ne.getProtocol();
        OptimizedMessage[] om = p.getOptimizedMessages(new ArrayList(), new IControl[] { c },
            ne.getDriver().getMessage(ne.getHandle(), ne.getAddress()), null);
        for (int i = 0; i < om.length; i++) {
            ne.getDriver().SendReceive(ne.getHandle(), om[i].getMessage(), 5);
            p.updateValues(om[i], om[i].getMessage().getResponse(), 0);
        }
        return c;
    }

    /**
     * The write goes through one control and the read through a new one, so the value checked
     * comes from the device and not from the writing control.
     */
    static Control writeRead(NetworkEntity ne, String variable, String value) throws Exception {
        Control c = control(ne, variable);
        c.setStringValue(value);
        return poll(ne, control(ne, variable));
    }

    static void assertReadsBack(NetworkEntity ne) throws Exception {
        assertEquals(-1234, writeRead(ne, "40100", "-1234").getDataValue().getShort());
        assertEquals(-123456789, writeRead(ne, "40110;DINT", "-123456789").getDataValue().getInt());
        assertEquals(3.25f, writeRead(ne, "40120;REAL", "3.25").getDataValue().getFloat(), 0f);
        // Writing true then false checks that a bit write both sets and clears.
        assertTrue(writeRead(ne, "40130.3", "true").getDataValue().getBoolean());
        assertFalse(writeRead(ne, "40130.3", "false").getDataValue().getBoolean());
        assertTrue(writeRead(ne, "00140", "true").getDataValue().getBoolean());
        assertEquals(1, writeRead(ne, "00140", "true").getDataValue().getQuality());
    }

    @Test
    public void modbusNoOptEtgWritesWhereItReads() throws Exception {
        // With MODBUS nothing is subtracted from the number: register 40100 is word 100, coil
        // 00140 is bit 140, 40130 is word 130.
        NetworkEntity ne = device("ETG", "MODBUS");
        try {
            // Bits 0 and 15 are set first, so the round trip of bit 3 must leave the other bits as
            // they were.
            mem.setWord(130, 0x8001);
            assertReadsBack(ne);
            assertEquals(0xFB2E, mem.getWord(100)); // -1234 in register 40100's offset
            assertEquals(0x8001, mem.getWord(130)); // bit 3 set then cleared, the others kept
            assertTrue(mem.getBit(140));
            mem.setBit(150, true);
            mem.setWord(160, 4321);
            // Discrete inputs (1x) and input registers (3x) are read-only in Modbus, so they are
            // set in memory and only read back.
            assertTrue(poll(ne, control(ne, "10150")).getDataValue().getBoolean());
            assertEquals(4321, poll(ne, control(ne, "30160")).getDataValue().getShort());
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void modbusNoOptPollsWithoutNativeCode() throws Exception {
        NetworkEntity ne = device("SIMUETG", "ModbusNoOpt");
        try {
            assertReadsBack(ne);
            assertEquals(0xFB2E, mem.getWord(99)); // Modbus numbers registers from 1
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void modbusAndModbusTcpWrite() throws Exception {
        String[] protocols = { "Modbus", "MODBUSTCP" };
        for (int i = 0; i < protocols.length; i++) {
            NetworkEntity ne = device("SIMUNWM", protocols[i]);
            try {
                // Here the number counts from 1: 40201 is word 200, coil 00210 is bit 209. The
                // DINT goes low word first, and the value differs per protocol so what the first
                // pass wrote cannot pass the second.
                control(ne, "40201;DINT").setStringValue("" + (0x12345678 + i));
                assertEquals(0x5678 + i, mem.getWord(200));
                assertEquals(0x1234, mem.getWord(201));
                control(ne, "00210").setStringValue("true");
                assertTrue(mem.getBit(209));
                MultiData conf = new MultiData(); // IEC variable 7 + 30 of the application, 2A/06
                conf.setInt("SYMBOLE_ID", 7);
                conf.setInt("OFFSET", 30);
                conf.setString("TYPE", "INT");
                Data v = new Data();
                v.setShort((short)(-2 - i));
                ne.write(v, ne.getProtocol().getParser().parse("UNLOCATED", conf));
                // (short) -2 reads back as the unsigned word 0xFFFE, and -3 as 0xFFFD.
                assertEquals(0xFFFE - i, mem.getWord(37));
            } finally {
                ne.disconnect();
            }
        }
    }

    @Test
    public void exceptionAnswerMarksTheValueBadAndFailsTheWrite() throws Exception {
        NetworkEntity ne = device("ETG", "MODBUS");
        try {
            // A register the device can read gives quality 1; for "465535;DINT" it answers with an
            // exception, so the value gets quality 0 and the write throws BAD_RESPONSE_CODE.
            Control c = poll(ne, control(ne, "40300"));
            assertEquals(1, c.getDataValue().getQuality());
            Control out = poll(ne, control(ne, "465535;DINT"));
            assertEquals(0, out.getDataValue().getQuality());
            try {
                out.setStringValue("1");
                fail();
            } catch (ProtocolException e) {
                assertEquals(ProtocolException.BAD_RESPONSE_CODE, e.getStatus());
            }
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void arraysReadIntoTheirElements() throws Exception {
        NetworkEntity ne = device("ETG", "MODBUS");
        try {
            for (int i = 0; i < 64; i++)
                mem.setWord(300 + i, i);
            mem.setBit(402, true);
            mem.setBit(409, true);
            mem.setWord(500, 0x32EB); // -123456789, low word first
            mem.setWord(501, 0xF8A4);
            int f = Float.floatToIntBits(3.25f);
            mem.setWord(512, f & 0xFFFF);
            mem.setWord(513, f >>> 16);
            // Bits 402 and 409 of "00400:10" are elements 2 and 9; "40510:2;REAL" element 1 is
            // words 512 and 513, low word first.
            assertEquals(63, poll(ne, control(ne, "40300:64")).getDataValue().getShortArray()[63]);
            assertTrue(Arrays.equals(new boolean[] { false, false, true, false, false, false, false, false, false, true },
                poll(ne, control(ne, "00400:10")).getDataValue().getBooleanArray()));
            assertEquals(-123456789, poll(ne, control(ne, "40500:2;DINT")).getDataValue().getIntArray()[0]);
            assertEquals(3.25f, poll(ne, control(ne, "40510:2;REAL")).getDataValue().getFloatArray()[1], 0f);
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void answerReadWhenItComesInPieces() throws Exception {
        // The stream hands out at most 3 bytes per read, so header and body each take several
        // reads. The length field 5 counts the unit byte and the PDU 03 02 04D2, so the header is
        // 7 bytes, the body 4, and body[3] is 0xD2.
        byte[] frame = { 0, 1, 0, 0, 0, 5, 1, 3, 2, 4, (byte) 0xD2 }; // MBAP header, 03 02 04D2
        TCPIP driver = new ETGTCPIP();
        TCPIP.IOCB iocb = driver.new IOCB(false);
        iocb.input = new ByteArrayInputStream(frame) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertEquals(7, driver.readResponseHeader(iocb));
        byte[] body = new byte[256];
        assertEquals(4, driver.readResponse(iocb, body));
        assertEquals((byte) 0xD2, body[3]);
    }

    @Test
    public void writeRequestsOfTheModbusProtocol() throws Exception {
        Modbus p = new Modbus();
        MultiData conf = new MultiData(); // IEC variable, no application name set
        conf.setInt("SYMBOLE_ID", 7);
        conf.setInt("OFFSET", 30);
        conf.setString("TYPE", "INT");
        IMessage m = p.getMessage(p.getParser().parse("UNLOCATED", conf), false, new Message(256));
        Data v = new Data();
        v.setShort((short) 5);
        p.setValue(m, v);
        // 2A 00 06, name 9, time 4, date 2, quantity 2, type, index, address 4, value 2
        assertEquals(3 + 9 + 14 + 2, m.getRequestLen());
        // A BOOL array in registers parses, but setValue refuses it with BAD_ADDRESS.
        m = p.getMessage(p.getParser().parse("40019:2;BOOL"), false, new Message(256));
        v.setBooleanArray(new boolean[2]);
        try {
            p.setValue(m, v);
            fail();
        } catch (ProtocolException e) {
            assertEquals(ProtocolException.BAD_ADDRESS, e.getStatus());
        }
    }
}
