package com.prinofen.util.control.umas;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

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
import com.zentevo.data.Data;

/**
 * UMAS in Modbus function 5A (UmasModbus over the ETG driver) against the PLC
 * stand-in on 127.0.0.1:502, and the UMAS simulation protocol (no device).
 */
public class UmasTest {

    static PlcStandIn plc;
    static PlcMemory mem;
    static IControlPublisher pub = new IControlPublisher() {
        public void publishValue(IControl c) {
        }
    };

    @BeforeClass
    public static void setUp() throws Exception {
        DriverProtocolFactory.InitFactory(new File("run/DC.properties"));
        plc = new PlcStandIn(502);
        plc.start();
        mem = plc.getMemory();
    }

    @AfterClass
    public static void tearDown() {
        plc.stop();
    }

    /** connects and sends the connect messages, as the PLC service does */
    static NetworkEntity device() {
        return device("127.0.0.1", "ETG", "UMASMB");
    }

    /**
     * The connect messages are sent in order and handed back with their answers through
     * setConnectParam; the protocol keeps the server's application signature from them.
     */
    static NetworkEntity device(String address, String driver, String protocol) {
        NetworkEntity ne = new NetworkEntity(address, driver, protocol, null);
        ne.connect();
        IMessage[] cm = ne.getProtocol().getConnectMessage(skeleton(ne));
        for (int i = 0; i < cm.length; i++)
            ne.getDriver().SendReceive(ne.getHandle(), cm[i], 5);
        ne.getProtocol().setConnectParam(cm, null);
        return ne;
    }

    static IMessage skeleton(NetworkEntity ne) {
        return ne.getDriver().getMessage(ne.getHandle(), ne.getAddress());
    }

    static Control control(NetworkEntity ne, String variable) {
        Control c = new Control(variable, variable);
        c.init(ne, pub);
        return c;
    }

    /** one poll of the control, as the PLC service does it */
    static Control poll(NetworkEntity ne, Control c) throws Exception {
        IProtocol p = ne.getProtocol();
        OptimizedMessage[] om = p.getOptimizedMessages(new ArrayList(), new IControl[] { c }, skeleton(ne), null);
        for (int i = 0; i < om.length; i++) {
            ne.getDriver().SendReceive(ne.getHandle(), om[i].getMessage(), 5);
            p.updateValues(om[i], om[i].getMessage().getResponse(), 0);
        }
        return c;
    }

    /**
     * Written through one control and read through a new one, so the value comes from the device.
     */
    static Control writeRead(NetworkEntity ne, String variable, String value) throws Exception {
        control(ne, variable).setStringValue(value);
        return poll(ne, control(ne, variable));
    }

    @Test
    public void umasModbusConnectsWritesAndReadsBack() throws Exception {
        NetworkEntity ne = device();
        try {
            // After connecting, the protocol holds the signature the server reports.
            assertEquals(mem.getSignature(), (int) ((Umas) ne.getProtocol()).mAppliChecksum);
            assertEquals(-1234, writeRead(ne, "%MW10", "-1234").getDataValue().getShort());
            assertEquals(-123456789, writeRead(ne, "%MD20", "-123456789").getDataValue().getInt());
            assertEquals(3.25f, writeRead(ne, "%MF30", "3.25").getDataValue().getFloat(), 0f);
            assertTrue(writeRead(ne, "%M5", "true").getDataValue().getBoolean());
            assertFalse(writeRead(ne, "%M5", "false").getDataValue().getBoolean());
            mem.setWord(40, 4321);
            Control c = poll(ne, control(ne, "%MW40"));
            assertEquals(4321, c.getDataValue().getShort());
            assertEquals(1, c.getDataValue().getQuality());
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void umasAndSimuUmasOverEtyWriteAndReadBack() throws Exception {
        String[] protocols = { "UMAS", "SimuUmas" };
        for (int i = 0; i < protocols.length; i++) {
            NetworkEntity ne = device("127.0.0.1:1.2;1.63", "ETY", protocols[i]);
            try {
                // The values differ per protocol so what the UMAS pass wrote cannot satisfy the
                // SimuUmas pass.
                assertEquals(-321 - i, writeRead(ne, "%MW60", "" + (-321 - i)).getDataValue().getShort());
                assertEquals(70000 + i, writeRead(ne, "%MD62", "" + (70000 + i)).getDataValue().getInt());
                assertEquals(1.5f + i, writeRead(ne, "%MF64", "" + (1.5f + i)).getDataValue().getFloat(), 0f);
                assertTrue(writeRead(ne, "%M66", "true").getDataValue().getBoolean());
            } finally {
                ne.disconnect();
            }
        }
    }

    @Test
    public void negativeAnswerMarksTheValueBadAndFailsTheWrite() throws Exception {
        NetworkEntity ne = device();
        try {
            Control out = poll(ne, control(ne, "%MD65535")); // past the end of the memory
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
    public void changedSignatureIsReported() throws Exception {
        NetworkEntity ne = device();
        int signature = mem.getSignature();
        try {
            Control c = poll(ne, control(ne, "%MW50"));
            mem.setSignature(signature + 1);
            try {
                poll(ne, c);
                fail();
            } catch (ProtocolException e) {
                assertEquals(ProtocolException.BAD_SIGNATURE, e.getStatus());
            }
            assertEquals(0, c.getDataValue().getQuality());
            Data d = new Data();
            d.setShort((short) 7);
            try {
                ne.write(d, c.getParsedAddress());
                fail();
            } catch (ProtocolException e) {
                assertEquals(ProtocolException.BAD_SIGNATURE, e.getStatus());
            }
            assertEquals(0, mem.getWord(50));
        } finally {
            mem.setSignature(signature);
            ne.disconnect();
        }
    }

    @Test
    public void simulationChangesValuesAndKeepsWrites() throws Exception {
        // The simulation needs no server and no connect messages.
        NetworkEntity ne = new NetworkEntity("localhost", "XWAY_SIMULATION", "UMAS_SIMULATION", null);
        ne.connect();
        Control w = control(ne, "%MW1");
        Control f = control(ne, "%MF2");
        Control b = control(ne, "%M3");
        w.setStringValue("100");
        poll(ne, w);
        // The simulation adds one to what was written: 100 written, 101 read. The REAL reads 2 on
        // its second poll, and the bit reads true then false.
        assertEquals(101, w.getDataValue().getShort());
        assertEquals(1, w.getDataValue().getQuality());
        poll(ne, f);
        poll(ne, f);
        assertEquals(2f, f.getDataValue().getFloat(), 0f);
        assertTrue(poll(ne, b).getDataValue().getBoolean());
        assertFalse(poll(ne, b).getDataValue().getBoolean());
    }

    @Test
    public void simuUmasReadsEachObjectTypeFromItsBlock() {
        // The same canned answer serves as both connect answers: byte 2 is 5A, byte 4 is 0xFE.
        Message answer = new Message(16); // F9 xact, 5A, pairing, FE, no signature
        answer.getResponse()[2] = 0x5A;
        answer.getResponse()[4] = (byte) 0xFE;
        SimuUmas p = new SimuUmas();
        p.setConnectParam(new IMessage[] { answer, answer }, null);
        // F9 xact 5A 00 22, checksum 4, type, size, then the block
        assertEquals(0x1C, p.getMessage(p.getParser().parse("%MW10"), true, new Message(64)).getRequest()[11]);
        assertEquals(0x19, p.getMessage(p.getParser().parse("%M10"), true, new Message(64)).getRequest()[11]);
        assertEquals(0x1C, p.getMessage(p.getParser().parse("%MF10"), true, new Message(64)).getRequest()[11]);
    }
}
