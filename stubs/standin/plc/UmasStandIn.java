/*
 * Stand-in for a PLC's UMAS server (device side), written from this project's
 * callers: umas/Umas.java (its comment gives the frames), umas/SimuUmas.java,
 * umas/UmasModbus.java. No real PLC exists on this machine.
 *
 * Reached from Modbus function 5A (PlcStandIn) and, behind the XWAY header,
 * from a UNI-TE request whose code is 5A after the optional F9 xact prefix
 * (XwayStandIn). Both hand over the bytes after 5A and send back 5A, then
 * the bytes returned here.
 *
 * Requests (after 5A): pairing, code, ...; answers: pairing, status, ...
 * with status FE positive, FD negative, A1 application signature changed.
 *   03 04  object table: FE count, entries (type 1, block 2, base 2, offset 4, number 4)
 *   04     PLC status: FE, 3 state bytes, count 5, 5 signature words of 4 bytes:
 *          word 3 = PlcMemory.getSignature(), the others 0 (checksum = word 3 + word 4)
 *   22/23  READ_BOL / WRITE_BOL: checksum 4, type 1, size 1, block 2,
 *          base offset 2, relative offset 1, quantity 2 [, data]
 * Multi-byte fields are little-endian. A data request whose checksum is not
 * the memory's current signature gets A1.
 *
 * Memory: the block number is not used, the offset places the variable in
 * one flat memory: a boolean (type BOOL 1 / EBOOL 25, one byte 0/1 each) is
 * bit <offset> of the bit table; any other type is read from byte <offset>
 * of the word table seen as little-endian bytes (word i = bytes 2i, 2i+1).
 * The object table below therefore gives %Mi = bit i, %MWi = word i,
 * %MDi / %MFi = words i (low) and i+1 (high). Out of range: FD.
 */
package standin.plc;

public class UmasStandIn
{
    private static final int POSITIVE = 0xFE;
    private static final int NEGATIVE = 0xFD;
    private static final int BAD_SIGNATURE = 0xA1;

    // object type, block, base, byte offset (bit number for bits), number of objects
    private static final int[][] TABLE = {
        { 0, 0x26, 0, 64000, 1536 },            // %S   bits 64000..
        { 1, 0x27, 0, 2 * 60000, 5536 },        // %SW  words 60000..
        { 2, 0x19, 0, 0, 64000 },               // %M   bits 0..
        { 3, 0x1C, 0, 0, 50000 },               // %MW  words 0..
        { 4, 0x2C, 0, 2 * 50000, 10000 },       // %KW  words 50000..
        { 37, 0x27, 0, 2 * 60000, 5536 },       // %SD
        { 38, 0x1C, 0, 0, 50000 },              // %MD
        { 39, 0x2C, 0, 2 * 50000, 10000 },      // %KD
        { 40, 0x1C, 0, 0, 50000 },              // %MF
    };

    /**
     * @param mem the PLC memory
     * @param umasRequest the request bytes after the 5A function code
     * @return the answer bytes after the 5A function code, or null (exception 01)
     */
    public static byte[] answer(PlcMemory mem, byte[] umasRequest)
    {
        byte[] r = umasRequest;
        switch (r[1]) {
        case 0x03:
            if (r[2] != 0x04) return status(r, NEGATIVE, 0);
            return objectTable(r);
        case 0x04:
            return plcStatus(mem, r);
        case 0x22:
        case 0x23:
            if (get(r, 2, 4) != (mem.getSignature() & 0xFFFFFFFFL)) return status(r, BAD_SIGNATURE, 0);
            return data(mem, r);
        default:
            return status(r, NEGATIVE, 0);
        }
    }

    /** pairing byte, status, then room for n bytes */
    private static byte[] status(byte[] req, int status, int n)
    {
        byte[] a = new byte[2 + n];
        a[0] = req[0];
        a[1] = (byte)status;
        return a;
    }

    private static long get(byte[] b, int i, int n)
    {
        long v = 0;
        for (int k = 0; k < n; k++)
            v |= (b[i + k] & 0xFFL) << (8 * k);
        return v;
    }

    private static void put(byte[] b, int i, long v, int n)
    {
        for (int k = 0; k < n; k++)
            b[i + k] = (byte)(v >> (8 * k));
    }

    private static byte[] objectTable(byte[] req)
    {
        byte[] a = status(req, POSITIVE, 1 + TABLE.length * 13);
        a[2] = (byte)TABLE.length;
        for (int e = 0; e < TABLE.length; e++) {
            int p = 3 + e * 13;
            a[p] = (byte)TABLE[e][0];
            put(a, p + 1, TABLE[e][1], 2);
            put(a, p + 3, TABLE[e][2], 2);
            put(a, p + 5, TABLE[e][3], 4);
            put(a, p + 9, TABLE[e][4], 4);
        }
        return a;
    }

    private static byte[] plcStatus(PlcMemory mem, byte[] req)
    {
        byte[] a = status(req, POSITIVE, 3 + 1 + 5 * 4);
        a[5] = 5;
        put(a, 6 + 3 * 4, mem.getSignature(), 4);
        return a;
    }

    private static byte[] data(PlcMemory mem, byte[] req)
    {
        boolean write = req[1] == 0x23;
        int type = req[6] & 0xFF;
        int size = req[7] & 0xFF;
        int offset = (int)(get(req, 10, 2) << 8 | get(req, 12, 1));
        int qty = (int)get(req, 13, 2);
        int bytes = qty * size;
        byte[] a = status(req, POSITIVE, write ? 0 : bytes);
        synchronized (mem) {
            if (type == 1 || type == 25) {
                if (size != 1 || offset + qty > mem.bitCount()) return status(req, NEGATIVE, 0);
                for (int k = 0; k < qty; k++) {
                    if (write) mem.setBit(offset + k, req[15 + k] != 0);
                    else a[2 + k] = (byte)(mem.getBit(offset + k) ? 1 : 0);
                }
            } else {
                if (offset + bytes > 2 * mem.wordCount()) return status(req, NEGATIVE, 0);
                for (int k = 0; k < bytes; k++) {
                    int o = offset + k;
                    int w = mem.getWord(o / 2);
                    int shift = (o % 2) * 8;
                    if (write) mem.setWord(o / 2, (w & ~(0xFF << shift)) | ((req[15 + k] & 0xFF) << shift));
                    else a[2 + k] = (byte)(w >> shift);
                }
            }
        }
        return a;
    }
}
