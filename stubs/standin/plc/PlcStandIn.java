/*
 * Stand-in for a PLC (device) on Modbus TCP / XWAY over TCP (port 502).
 * No real PLC exists on this machine; written from this project's callers:
 * TCPIP.java, modbus/ETGTCPIP.java, xway/ETYTCPIP.java and the Modbus
 * protocols (Modbus.java, ModbusNoOpt.java, ModbusNoOptETG.java, MODBUSTCP.java).
 *
 * Start: java -cp "target/classes:target/lib/*" standin.plc.PlcStandIn [port]
 * (default port 502). Tests: new PlcStandIn(port).start() ... stop().
 *
 * Listens on 127.0.0.1:<port>, one thread per connection, and answers from a
 * PlcMemory (coils and discrete inputs are its bit table, holding and input
 * registers its word table). Each answer goes out in one write.
 *
 * Frames: MBAP header (transaction id 2, protocol id 2, length 2, unit id 1),
 * length = 1 + bytes after the unit id. The answer echoes the transaction id,
 * protocol id and unit id.
 *
 * Protocol id 0, Modbus TCP, the PDU after the unit id:
 *   01/02 read bits, 03/04 read words, 05 write single coil (FF00/0000),
 *   0F write multiple coils, 10 write multiple registers,
 *   16 mask write: (current AND and) OR (or AND NOT and),
 *   2A sub-function 06 IEC variable write (as Modbus.java frames it:
 *   2A, count, 06, application name (NUL ended, at least 9 bytes), time 4,
 *   date 2, quantity 2, size 1, index64 1, address 4 (all little-endian),
 *   value): the value is stored little-endian in the words from <address>
 *   on, the answer is 2A 02 06 00,
 *   5A UMAS: see the hook below.
 *   Unknown function: fc|0x80, 01. Address out of range or a bad count: fc|0x80, 02.
 *
 * Hooks (filled by other files of this package):
 *   protocol id 1 (XWAY over TCP): XwayStandIn.answer(mem, frame), frame = every
 *     byte after the unit id (the 5-byte XWAY network header, then the request);
 *     it returns the same layout (network header, then the answer), which goes
 *     out behind an MBAP header. null: no answer is sent (the connection stays).
 *   function 5A (UMAS in Modbus): UmasStandIn.answer(mem, umasRequest),
 *     umasRequest = the PDU bytes after the 5A function code; it returns the
 *     bytes that follow 5A in the answer. null: exception answer DA 01.
 */
package standin.plc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlcStandIn implements Runnable
{
    public static final int DEFAULT_PORT = 502;

    private int mPort;
    private PlcMemory mMemory = new PlcMemory();
    private ServerSocket mServer = null;
    private Thread mThread = null;
    private List mClients = new ArrayList();

    public PlcStandIn(int port)
    {
        mPort = port;
    }

    public PlcMemory getMemory()
    {
        return mMemory;
    }

    /** @return the port listened on (the one chosen when 0 was asked) */
    public int getPort()
    {
        return mServer != null ? mServer.getLocalPort() : mPort;
    }

    public synchronized void start() throws IOException
    {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
        mThread = new Thread(this, "PlcStandIn:" + getPort());
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop()
    {
        try {
            if (mServer != null) mServer.close();
        } catch (IOException e) {
        }
        synchronized (mClients) {
            for (Iterator it = mClients.iterator(); it.hasNext();) {
                try {
                    ((Socket)it.next()).close();
                } catch (IOException e) {
                }
            }
            mClients.clear();
        }
        if (mThread != null) {
            try {
                mThread.join(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    public void run()
    {
        while (true) {
            final Socket s;
            try {
                s = mServer.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            synchronized (mClients) {
                mClients.add(s);
            }
            Thread t = new Thread(new Runnable() {
                public void run() {
                    serve(s);
                }
            }, "PlcStandIn-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s)
    {
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] hdr = new byte[7];
            while (true) {
                in.readFully(hdr);
                int protocol = ((hdr[2] & 0xFF) << 8) | (hdr[3] & 0xFF);
                int len = ((hdr[4] & 0xFF) << 8) | (hdr[5] & 0xFF);
                byte[] body = new byte[len > 0 ? len - 1 : 0];
                in.readFully(body);
                byte[] answer;
                if (protocol == 0)
                    answer = modbus(body);
                else if (protocol == 1)
                    answer = XwayStandIn.answer(mMemory, body);
                else
                    answer = null;
                if (answer == null) continue;
                byte[] frame = new byte[7 + answer.length];
                System.arraycopy(hdr, 0, frame, 0, 4);
                frame[4] = (byte)((answer.length + 1) >> 8);
                frame[5] = (byte)(answer.length + 1);
                frame[6] = hdr[6];
                System.arraycopy(answer, 0, frame, 7, answer.length);
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
            synchronized (mClients) {
                mClients.remove(s);
            }
        }
    }

    private static int u16(byte[] b, int i)
    {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    private static byte[] exception(byte fc, int code)
    {
        return new byte[] { (byte)(fc | 0x80), (byte)code };
    }

    /** answers one Modbus PDU */
    byte[] modbus(byte[] pdu)
    {
        if (pdu.length == 0) return null;
        byte fc = pdu[0];
        PlcMemory m = mMemory;
        try {
            switch (fc) {
            case 0x01:
            case 0x02: {
                int addr = u16(pdu, 1), qty = u16(pdu, 3);
                // A quantity outside 1..2000 gives exception 02 here. The Modbus specification
                // answers that with 03 and keeps 02 for a bad address range.
                if (qty < 1 || qty > 2000 || addr + qty > m.bitCount()) return exception(fc, 2);
                byte[] r = new byte[2 + (qty + 7) / 8];
                r[0] = fc;
                r[1] = (byte)((qty + 7) / 8);
                for (int i = 0; i < qty; i++)
                    if (m.getBit(addr + i)) r[2 + i / 8] |= (byte)(1 << (i % 8));
                return r;
            }
            case 0x03:
            case 0x04: {
                int addr = u16(pdu, 1), qty = u16(pdu, 3);
                // The same holds here: the Modbus specification answers a quantity outside 1..125
                // with 03, not 02.
                if (qty < 1 || qty > 125 || addr + qty > m.wordCount()) return exception(fc, 2);
                byte[] r = new byte[2 + qty * 2];
                r[0] = fc;
                r[1] = (byte)(qty * 2);
                for (int i = 0; i < qty; i++) {
                    int w = m.getWord(addr + i);
                    r[2 + i * 2] = (byte)(w >> 8);
                    r[3 + i * 2] = (byte)w;
                }
                return r;
            }
            case 0x05: {
                int addr = u16(pdu, 1), v = u16(pdu, 3);
                // A value other than FF00 or 0000 gives exception 02 here, where the Modbus
                // specification gives 03.
                if (addr >= m.bitCount() || (v != 0xFF00 && v != 0)) return exception(fc, 2);
                m.setBit(addr, v == 0xFF00);
                return copy(pdu, 5);
            }
            case 0x0F: {
                int addr = u16(pdu, 1), qty = u16(pdu, 3);
                // Only a lower limit on the quantity is checked here. The Modbus specification
                // allows at most 1968 coils and answers more with exception 03.
                if (qty < 1 || addr + qty > m.bitCount() || (pdu[5] & 0xFF) != (qty + 7) / 8
                        || pdu.length < 6 + (qty + 7) / 8) return exception(fc, 2);
                for (int i = 0; i < qty; i++)
                    m.setBit(addr + i, (pdu[6 + i / 8] & (1 << (i % 8))) != 0);
                return copy(pdu, 5);
            }
            case 0x10: {
                int addr = u16(pdu, 1), qty = u16(pdu, 3);
                // Only a lower limit is checked here as well. The Modbus specification caps this
                // write at 123 registers, with exception 03 above that.
                if (qty < 1 || addr + qty > m.wordCount() || (pdu[5] & 0xFF) != qty * 2
                        || pdu.length < 6 + qty * 2) return exception(fc, 2);
                for (int i = 0; i < qty; i++)
                    m.setWord(addr + i, u16(pdu, 6 + i * 2));
                return copy(pdu, 5);
            }
            case 0x16: {
                int addr = u16(pdu, 1), and = u16(pdu, 3), or = u16(pdu, 5);
                if (addr >= m.wordCount()) return exception(fc, 2);
                synchronized (m) {
                    m.setWord(addr, (m.getWord(addr) & and) | (or & ~and));
                }
                return copy(pdu, 7);
            }
            case 0x2A:
                if (pdu[2] != 0x06) return exception(fc, 1);
                return iecWrite(pdu);
            case 0x5A: {
                byte[] req = new byte[pdu.length - 1];
                System.arraycopy(pdu, 1, req, 0, req.length);
                byte[] a = UmasStandIn.answer(m, req);
                if (a == null) return exception(fc, 1);
                byte[] r = new byte[a.length + 1];
                r[0] = fc;
                System.arraycopy(a, 0, r, 1, a.length);
                return r;
            }
            default:
                return exception(fc, 1);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return exception(fc, 2); // short request
        }
    }

    private static byte[] copy(byte[] b, int n)
    {
        byte[] r = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }

    /** 2A 06: the tail is read from the end (the name before it has no fixed length) */
    private byte[] iecWrite(byte[] pdu)
    {
        int end = pdu.length;
        int[] sizes = { 4, 2, 1 };
        for (int k = 0; k < sizes.length; k++) {
            int n = sizes[k];
            int p = end - n - 14; // time 4, date 2, quantity 2, size 1, index64 1, address 4
            if (p < 12) continue; // 2A, count, 06, 9 bytes of name at least
            int size = pdu[p + 8] & 0xFF;
            int qty = (pdu[p + 6] & 0xFF) | ((pdu[p + 7] & 0xFF) << 8);
            if (qty != 1 || pdu[p + 9] != 0 || !(size == n || (size == 1 && n == 2))) continue;
            int addr = (pdu[p + 10] & 0xFF) | ((pdu[p + 11] & 0xFF) << 8)
                    | ((pdu[p + 12] & 0xFF) << 16) | ((pdu[p + 13] & 0xFF) << 24);
            if (addr < 0 || addr + (n + 1) / 2 > mMemory.wordCount()) return exception(pdu[0], 2);
            for (int i = 0; i < n; i += 2) {
                int w = pdu[p + 14 + i] & 0xFF;
                if (i + 1 < n) w |= (pdu[p + 15 + i] & 0xFF) << 8;
                mMemory.setWord(addr + i / 2, w);
            }
            return new byte[] { 0x2A, 2, 0x06, 0 };
        }
        return exception(pdu[0], 2);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PlcStandIn plc = new PlcStandIn(port);
        plc.start();
        System.out.println("PLC stand-in listening on 127.0.0.1:" + plc.getPort());
        while (true) Thread.sleep(60000);
    }
}
