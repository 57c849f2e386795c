package com.prinofen.util.control.xway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prinofen.util.control.Control;
import com.prinofen.util.control.ControlException;
import com.prinofen.util.control.DriverProtocolFactory;
import com.prinofen.util.control.IControl;
import com.prinofen.util.control.IControlPublisher;
import com.prinofen.util.control.IProtocol;
import com.prinofen.util.control.NetworkEntity;
import com.prinofen.util.control.OptimizedMessage;
import com.prinofen.util.control.ProtocolException;
import com.prinofen.util.control.TCPIP;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zentevo.data.Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.plc.PlcStandIn;

/**
 * UNI-TE (Unite, UniteV1S7, UniteV1S1000) over the ETY, ETYSYNC and SIMUETY drivers,
 * against the PLC stand-in on 127.0.0.1:502.
 */
public class UniteTest
{
    static PlcStandIn plc;

    static IControlPublisher publisher = new IControlPublisher() {
        public void publishValue(IControl element) {
        }
    };

    @BeforeClass
    public static void setUp() throws Exception
    {
        DriverProtocolFactory.InitFactory(new File("run/DC.properties"));
        plc = new PlcStandIn(PlcStandIn.DEFAULT_PORT);
        plc.start();
    }

    @AfterClass
    public static void tearDown()
    {
        plc.stop();
    }

    static NetworkEntity connect(String address, String driver, String protocol)
    {
        NetworkEntity ne = new NetworkEntity(address, driver, protocol, null);
        ne.connect();
        return ne;
    }

    static Control control(NetworkEntity ne, String variable)
    {
        Control c = new Control(variable, variable);
        c.init(ne, publisher);
        return c;
    }

    /** reads a control as a poll does: optimized messages, send/receive, update */
    static Control read(NetworkEntity ne, String variable)
    {
        Control c = control(ne, variable);
        IProtocol p = ne.getProtocol();
        OptimizedMessage[] opts = p.getOptimizedMessages(new ArrayList(), new IControl[] {c},
                ne.getDriver().getMessage(ne.getHandle(), ne.getAddress()), null);
        for (int i = 0; i < opts.length; i++) {
            p.setXactNumber(opts[i].getMessage());
            ne.getDriver().SendReceive(ne.getHandle(), opts[i].getMessage(), ne.getTimeOut());
            try {
                p.updateValues(opts[i], opts[i].getMessage().getResponse(), 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return c;
    }

    /** writes %MW, %MD, %MF, %M, then reads them back through fresh controls */
    static void writeReadBack(NetworkEntity ne, int base)
    {
        Data d = new Data();
        d.setShort((short)-1234);
        control(ne, "%MW" + base).setDataValue(d);
        d = new Data();
        d.setInt(0x12345678);
        control(ne, "%MD" + (base + 2)).setDataValue(d);
        d = new Data();
        d.setFloat(3.5f);
        control(ne, "%MF" + (base + 4)).setDataValue(d);
        d = new Data();
        d.setBoolean(true);
        control(ne, "%M" + base).setDataValue(d);

        assertEquals(-1234 & 0xFFFF, plc.getMemory().getWord(base));
        assertEquals(0x5678, plc.getMemory().getWord(base + 2));
        assertEquals(0x1234, plc.getMemory().getWord(base + 3));
        assertTrue(plc.getMemory().getBit(base));

        Control c = read(ne, "%MW" + base);
        assertEquals(1, c.getDataValue().getQuality());
        assertEquals(-1234, c.getDataValue().getShort());
        assertEquals(0x12345678, read(ne, "%MD" + (base + 2)).getDataValue().getInt());
        assertEquals(3.5f, read(ne, "%MF" + (base + 4)).getDataValue().getFloat(), 0f);
        assertTrue(read(ne, "%M" + base).getDataValue().getBoolean());
        assertTrue(!read(ne, "%M" + (base + 1)).getDataValue().getBoolean());
    }

    @Test
    public void uniteOverEtyWithExplicitSource()
    {
        NetworkEntity ne = connect("127.0.0.1:1.2;1.63", "ETY", "UNITE");
        try {
            writeReadBack(ne, 100);
            plc.getMemory().setWord(150, 77);
            assertEquals(77, read(ne, "%MW150").getDataValue().getShort());
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void uniteV1S7OverEtySyncWithSourceFoundByMirrorScan()
    {
        NetworkEntity ne = connect("127.0.0.1:1.2", "ETYSYNC", "UniteV1S7");
        try {
            // the stand-in answers any source: the first one tried (63) is found
            assertEquals(63, ((TCPIP.TCPIPHANDLE)ne.getHandle()).IocbRead.NetHdr[1]);
            writeReadBack(ne, 200);
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void mirrorScanSkipsTheDestinationStation()
    {
        NetworkEntity ne = connect("127.0.0.1:1.63", "ETY", "UNITE");
        try {
            assertEquals(62, ((TCPIP.TCPIPHANDLE)ne.getHandle()).IocbRead.NetHdr[1]);
            writeReadBack(ne, 250);
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void responseArrivingInPieces() throws IOException
    {
        ETYTCPIP ety = new ETYTCPIP();
        TCPIP.IOCB iocb = ety.new IOCB(true);
        iocb.NetHdr = new byte[5];
        iocb.resplen = 5 + 3;
        // one byte per read, as when the answer comes in several TCP segments
        iocb.input = new FilterInputStream(new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 0x66, 7, 9 })) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        byte[] answer = new byte[256];
        assertEquals(3, ety.readResponse(iocb, answer));
        assertEquals(0x66, answer[0]);
        assertEquals(9, answer[2]);
    }

    static Object copy(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void serializedDriverAndProtocolsStillWork() throws Exception
    {
        assertTrue(copy(new SimuXwayNetAsync()) instanceof SimuXwayNetAsync);
        assertEquals(100, ((AddressUnite)((IProtocol)copy(new SimuXwayProt())).getParser().parse("%MW100")).ref);
        assertEquals(100, ((AddressUnite)((IProtocol)copy(new Unite())).getParser().parse("%MW100")).ref);
    }

    @Test
    public void uniteV1S1000OverEtyWithConfigurationFetchedOverHttp() throws IOException
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/conf/xway.txt", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                byte[] b = "DEST = 1.2\nSOURCE = 1.63\n".getBytes();
                x.sendResponseHeaders(200, b.length);
                OutputStream o = x.getResponseBody();
                o.write(b);
                o.close();
            }
        });
        http.start();
        try {
            NetworkEntity ne = connect("127.0.0.1", "ETY", "UniteV1S1000");
            try {
                writeReadBack(ne, 300);
            } finally {
                ne.disconnect();
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void uniteOverSimuEtyWithSystemWords()
    {
        NetworkEntity ne = connect("1.2", "SIMUETY", "UNITE");
        try {
            writeReadBack(ne, 400);
            Data d = new Data();
            d.setShort((short)5);
            control(ne, "%SW10").setDataValue(d);
            assertEquals(5, read(ne, "%SW10").getDataValue().getShort());
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void negativeAnswer()
    {
        NetworkEntity ne = connect("127.0.0.1:1.2;1.63", "ETY", "UNITE");
        try {
            Data d = new Data();
            d.setShort((short)1);
            try {
                control(ne, "%KW0").setDataValue(d); // constants are not writable
                fail("negative answer not reported");
            } catch (ProtocolException e) {
                assertEquals(ProtocolException.BAD_RESPONSE_CODE, e.getStatus());
            }
            assertEquals(0, read(ne, "%SW2000").getDataValue().getQuality());
        } finally {
            ne.disconnect();
        }
    }

    @Test
    public void noStationAnsweringTheScan()
    {
        NetworkEntity ne = new NetworkEntity("127.0.0.1:1.99", "ETY", "UNITE", null);
        try {
            ne.connect();
            fail("connected without a source station");
        } catch (ControlException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Source Address not found") != -1);
        }
        assertTrue(!ne.IsConnected());
    }
}
