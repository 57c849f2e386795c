package com.prinofen.util.control.modbus;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.plc.PlcMemory;
import standin.plc.PlcStandIn;

import com.prinofen.util.control.Control;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IControlPublisher;
import com.prinofen.util.control.IDriver;
import com.prinofen.util.control.IMessage;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.NetworkEntity;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;

/**
 * Polling through the Modbus request optimiser (native JNIReqOpt) over the ETG
 * driver, against the PLC stand-in on 127.0.0.1:502.
 */
public class ModbusOptimizerTest {

    PlcStandIn plc;
    PlcMemory mem;
    NetworkEntity ne;
    /**
     * Publishing does nothing; the tests read the values from the controls themselves.
     */
    IControlPublisher pub = new IControlPublisher() {
        public void publishValue(IControl c) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new server per test, so memory written in one test is not seen by the next.
        plc = new PlcStandIn(502);
        plc.start();
        mem = plc.getMemory();
        final IDriver driver = new ETGTCPIP();
        final IProtocol protocol = new MODBUSTCP();
        ne = new NetworkEntity("127.0.0.1:1", "ETG", "MODBUSTCP", null) {
            // init() is overridden so m_Nt is the driver built here rather than one looked up by
            // name, and no factory has to be loaded.
            public synchronized void init() {
                m_Nt = driver;
            }
            public IProtocol getProtocol() {
                return protocol;
            }
        };
        ne.connect();
    }

    @After
    public void tearDown() {
        ne.disconnect();
        plc.stop();
    }

    IControl[] controls(String[] variables) {
        IControl[] c = new IControl[variables.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = new Control(variables[i], variables[i]);
            ((Control)c[i]).init(ne, pub);
        }
        return c;
    }

    /**
     * The driver's message for this handle and address is the template the protocol fills for each
     * optimized request.
     */
    OptimizedMessage[] optimize(IControl[] c) throws Exception {
        IMessage skeleton = ne.getDriver().getMessage(ne.getHandle(), ne.getAddress());
        return ne.getProtocol().getOptimizedMessages(new ArrayList(), c, skeleton, null);
    }

    /** one poll, as the PLC service does it */
    OptimizedMessage[] poll(IControl[] c) throws Exception {
        OptimizedMessage[] om = optimize(c);
        for (int i = 0; i < om.length; i++) {
            // Each message is sent and its answer decoded into all the controls it covers before
            // the next one goes out.
            ne.getDriver().SendReceive(ne.getHandle(), om[i].getMessage(), 5);
            ne.getProtocol().updateValues(om[i], om[i].getMessage().getResponse(), 0);
        }
        return om;
    }

    /** function code, start and count of a read request */
    static String request(OptimizedMessage om) {
        // Start and count are 16-bit big-endian; "& 0xFF" stops Java from sign-extending each
        // byte.
        byte[] r = om.getMessage().getRequest();
        assertEquals(5, om.getMessage().getRequestLen());
        return r[0] + " " + (((r[1] & 0xFF) << 8) | (r[2] & 0xFF)) + " " + (((r[3] & 0xFF) << 8) | (r[4] & 0xFF));
    }

    @Test
    public void neighbouringControlsShareOneRequest() throws Exception {
        mem.setWord(10, 0xFB2E);                            // 40011 INT -1234
        mem.setWord(11, 0x32EB);                            // 40012 DINT -123456789, low word first
        mem.setWord(12, 0xF8A4);
        int f = Float.floatToIntBits(3.25f);                // 40014 REAL
        mem.setWord(13, f & 0xFFFF);
        mem.setWord(14, f >>> 16);
        mem.setWord(15, 7);                                 // 40016:3
        mem.setWord(16, 8);
        mem.setWord(17, 9);
        mem.setWord(18, 0x0104);                            // 40019.2 and .8
        mem.setWord(30, 4321);                              // 30031
        mem.setBit(20, true);                               // 00021
        mem.setBit(23, true);                               // 00023:4 = F T F T
        mem.setBit(25, true);

        // The controls are out of address order and three bits share 40019, so the grouping cannot
        // depend on the order given.
        IControl[] c = controls(new String[] { "40011", "00023:4", "40012;DINT", "40014;REAL",
            "40016:3", "40019.2;BOOL", "30031", "00021", "40019.8;BOOL", "40019.3;BOOL" });
        OptimizedMessage[] om = poll(c);

        // One request per function code: coils (1), input registers (4), holding registers (3), in
        // that order. The function 3 request starts at 10 (40011) and counts 9 words up to 40019;
        // its 7 elements are 40011, 40012, 40014, 40016:3 and the three bits of 40019.
        assertEquals(3, om.length);
        assertEquals("1 20 6", request(om[0]));             // coils 00021-00026
        assertEquals("4 30 1", request(om[1]));             // input register 30031
        assertEquals("3 10 9", request(om[2]));             // registers 40011-40019
        assertEquals(7, om[2].nbElts);

        assertEquals(-1234, c[0].getDataValue().getShort());
        assertTrue(java.util.Arrays.equals(new boolean[] { false, true, false, true },
            c[1].getDataValue().getBooleanArray()));
        assertEquals(-123456789, c[2].getDataValue().getInt());
        assertEquals(3.25f, c[3].getDataValue().getFloat(), 0f);
        assertTrue(java.util.Arrays.equals(new short[] { 7, 8, 9 }, c[4].getDataValue().getShortArray()));
        assertTrue(c[5].getDataValue().getBoolean());
        assertEquals(4321, c[6].getDataValue().getShort());
        assertTrue(c[7].getDataValue().getBoolean());
        assertTrue(c[8].getDataValue().getBoolean());
        assertFalse(c[9].getDataValue().getBoolean());
        // Quality 1 marks a value that was read; the exception tests get 0.
        for (int i = 0; i < c.length; i++)
            assertEquals(c[i].getName(), 1, c[i].getDataValue().getQuality());
    }

    @Test
    public void requestsSplitWhereTheLimitsSay() throws Exception {
        // MAX_NUMBER_REGS = MAX_NUMBER_COILS = 100
        assertEquals(1, optimize(controls(new String[] { "40001", "40100" })).length);
        OptimizedMessage[] om = optimize(controls(new String[] { "40101", "40001" }));
        assertEquals(2, om.length);
        assertEquals("3 0 1", request(om[0]));
        assertEquals("3 100 1", request(om[1]));
        assertEquals(1, optimize(controls(new String[] { "00001", "00100" })).length);
        assertEquals(2, optimize(controls(new String[] { "00001", "00101" })).length);

        // arrays larger than one request are read in parts, into the right elements
        for (int i = 0; i < 150; i++)
            mem.setWord(200 + i, i * 3);
        for (int i = 0; i < 120; i++)
            mem.setWord(400 + i, i % 2 == 0 ? i : 0);
        IControl[] c = controls(new String[] { "40201:150", "40401:60;DINT" });
        om = poll(c);
        assertEquals(4, om.length);
        assertEquals("3 200 100", request(om[0]));
        assertEquals("3 300 50", request(om[1]));
        assertEquals("3 400 100", request(om[2]));
        assertEquals("3 500 20", request(om[3]));
        short[] words = c[0].getDataValue().getShortArray();
        for (int i = 0; i < 150; i++)
            assertEquals(i * 3, words[i]);
        int[] dints = c[1].getDataValue().getIntArray();
        for (int i = 0; i < 60; i++)
            assertEquals(2 * i, dints[i]);
    }

    @Test(expected = ProtocolException.class)
    public void moreControlsThanTheOptimizerTakesFail() throws Exception {
        // 2001 controls are more than the optimizer accepts; it must throw rather than split them.
        String[] v = new String[2001];
        java.util.Arrays.fill(v, "40001");
        optimize(controls(v));
    }
}
