/*
 * Stand-in for a PLC (device): its XWAY / UNI-TE server (MBAP protocol id 1,
 * XWAY over TCP). No real PLC exists on this machine; written from this
 * project's callers: xway/ETYTCPIP.java (network header, mirror test),
 * xway/NetworkProtocolXWAY.java, xway/Unite.java and xway/UniteCode.java.
 *
 * The frame handed over by PlcStandIn is what follows the MBAP unit id:
 *   XWAY network header (5 bytes: F0, source station, source network*16+gate,
 *   destination station, destination network*16+gate), then the request.
 * The answer has the same layout: the header with source and destination
 * swapped, then the answer.
 *
 * Requests (Unite.java frames them; numbers little-endian):
 *   optional prefix F9 xact   -> the answer starts with F0 xact
 *   FA cat data...            mirror        -> FB data...
 *   36 07 seg type ref(2) qty(2)       read  -> 66 type data
 *   37 07 seg type ref(2) qty(2) data  write -> FE
 *   5A ...                    UMAS: UmasStandIn.answer(mem, the bytes after 5A)
 *                             -> 5A + its answer (null: FD)
 *   anything else, or what it does not hold  -> FD (negative answer)
 * Objects held:
 *   seg 64h type 5  %Mi   bit i of the memory bit table
 *   seg 68h type 7  %MWi  word i of the memory word table
 *   seg 68h type 8  %MDi  words i (low) and i+1 (high)
 *   seg 68h type 9  %MFi  as %MDi, IEEE float bits
 *   seg 64h type 6  %Si, seg 6Ah type 7/8 %SWi/%SDi: a system bit table and a
 *                   system word table kept here (the memory has no system part)
 * Bits are packed 8 per byte, first bit in bit 0. IO objects (frames with
 * rack/module/channel), constants, inputs: negative answer.
 * A destination station above 63 (the XWAY maximum) but FE (the local station) is no station: negative
 * answer, so a mirror scan towards it finds nothing.
 */
package standin.plc;

public class XwayStandIn
{
    static final int HDR = 5;
    static final int SYSTEM_COUNT = 1024;

    private static final boolean[] SYSTEM_BITS = new boolean[SYSTEM_COUNT];
    private static final int[] SYSTEM_WORDS = new int[SYSTEM_COUNT];

    /**
     * @param mem the PLC memory
     * @param frame the bytes after the MBAP unit id: XWAY network header (5), then the request
     * @return the answer in the same layout (network header, then the answer), or null
     */
    public static byte[] answer(PlcMemory mem, byte[] frame)
    {
        if (frame.length < HDR + 1)
            return null;
        int p = HDR;
        boolean xact = (frame[p] & 0xFF) == 0xF9;
        if (xact)
            p += 2;
        byte[] a;
        try {
            if ((frame[3] & 0xFF) > 63 && (frame[3] & 0xFF) != 0xFE) // FE: the local station
                a = null;
            else
                a = unite(mem, frame, p);
        } catch (ArrayIndexOutOfBoundsException e) {
            a = null; // short request
        }
        if (a == null)
            a = new byte[] { (byte)0xFD };

        byte[] r = new byte[p + a.length];
        r[0] = frame[0];
        r[1] = frame[3];
        r[2] = frame[4];
        r[3] = frame[1];
        r[4] = frame[2];
        if (xact) {
            r[HDR] = (byte)0xF0;
            r[HDR + 1] = frame[HDR + 1];
        }
        System.arraycopy(a, 0, r, p, a.length);
        return r;
    }

    /** @return the UNI-TE answer to the request at p, null for a negative answer */
    private static byte[] unite(PlcMemory mem, byte[] f, int p)
    {
        int code = f[p] & 0xFF;
        if (code == 0xFA) {
            byte[] r = new byte[f.length - p - 1];
            r[0] = (byte)0xFB;
            System.arraycopy(f, p + 2, r, 1, r.length - 1);
            return r;
        }
        if (code == 0x5A) {
            byte[] req = new byte[f.length - p - 1];
            System.arraycopy(f, p + 1, req, 0, req.length);
            byte[] u = UmasStandIn.answer(mem, req);
            if (u == null)
                return null;
            byte[] r = new byte[u.length + 1];
            r[0] = 0x5A;
            System.arraycopy(u, 0, r, 1, u.length);
            return r;
        }
        if (code != 0x36 && code != 0x37)
            return null;
        boolean read = code == 0x36;
        int seg = f[p + 2] & 0xFF, type = f[p + 3] & 0xFF;
        int ref = u16(f, p + 4), qty = u16(f, p + 6);
        int d = p + 8;
        boolean bits = seg == 0x64 && (type == 5 || type == 6);
        boolean sys = (seg == 0x64 && type == 6) || seg == 0x6A;
        int size = type == 7 ? 1 : 2; // words per object
        if (qty < 1 || f.length != d + (read ? 0 : bits ? (qty + 7) / 8 : qty * size * 2))
            return null; // IO object (rack/module/channel) or bad length
        if (bits) {
            if (ref + qty > (sys ? SYSTEM_COUNT : mem.bitCount()))
                return null;
        } else if ((seg != 0x68 && seg != 0x6A) || type < 7 || type > (seg == 0x68 ? 9 : 8)
                || ref + qty * size > (sys ? SYSTEM_COUNT : mem.wordCount())) {
            return null;
        }

        if (read) {
            byte[] r = new byte[2 + (bits ? (qty + 7) / 8 : qty * size * 2)];
            r[0] = 0x66;
            r[1] = (byte)type;
            for (int i = 0; i < qty; i++) {
                if (bits) {
                    if (getBit(mem, sys, ref + i))
                        r[2 + i / 8] |= (byte)(1 << (i % 8));
                } else {
                    for (int k = 0; k < size; k++) {
                        int w = getWord(mem, sys, ref + i * size + k);
                        r[2 + (i * size + k) * 2] = (byte)w;
                        r[3 + (i * size + k) * 2] = (byte)(w >> 8);
                    }
                }
            }
            return r;
        }
        for (int i = 0; i < qty; i++) {
            if (bits)
                setBit(mem, sys, ref + i, (f[d + i / 8] & (1 << (i % 8))) != 0);
            else
                for (int k = 0; k < size; k++)
                    setWord(mem, sys, ref + i * size + k, (f[d + (i * size + k) * 2] & 0xFF)
                            | ((f[d + (i * size + k) * 2 + 1] & 0xFF) << 8));
        }
        return new byte[] { (byte)0xFE };
    }

    private static int u16(byte[] b, int i)
    {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    private static boolean getBit(PlcMemory mem, boolean sys, int i)
    {
        if (!sys)
            return mem.getBit(i);
        synchronized (SYSTEM_BITS) {
            return SYSTEM_BITS[i];
        }
    }

    private static void setBit(PlcMemory mem, boolean sys, int i, boolean v)
    {
        if (!sys) {
            mem.setBit(i, v);
            return;
        }
        synchronized (SYSTEM_BITS) {
            SYSTEM_BITS[i] = v;
        }
    }

    private static int getWord(PlcMemory mem, boolean sys, int i)
    {
        if (!sys)
            return mem.getWord(i);
        synchronized (SYSTEM_WORDS) {
            return SYSTEM_WORDS[i];
        }
    }

    private static void setWord(PlcMemory mem, boolean sys, int i, int v)
    {
        if (!sys) {
            mem.setWord(i, v);
            return;
        }
        synchronized (SYSTEM_WORDS) {
            SYSTEM_WORDS[i] = v & 0xFFFF;
        }
    }
}
