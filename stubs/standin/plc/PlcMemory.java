/*
 * Stand-in for a PLC (device): the memory table of the PLC stand-in.
 * No real PLC exists on this machine; written from this project's callers
 * (the Modbus, UMAS and UNI-TE protocols and their drivers).
 *
 * One table of bits and one table of 16-bit words, as a PLC's memory.
 * Modbus coils (0x) and discrete inputs (1x) are both the bit table;
 * holding registers (4x) and input registers (3x) are both the word table.
 */
package standin.plc;

public class PlcMemory
{
    public static final int BIT_COUNT = 65536;
    public static final int WORD_COUNT = 65536;
    public static final int DEFAULT_SIGNATURE = 0x12345678;

    private boolean[] mBits = new boolean[BIT_COUNT];
    private int[] mWords = new int[WORD_COUNT];
    private int mSignature = DEFAULT_SIGNATURE;

    public synchronized boolean getBit(int addr)
    {
        return mBits[addr];
    }

    public synchronized void setBit(int addr, boolean v)
    {
        mBits[addr] = v;
    }

    /** @return the word at addr, 0..65535 */
    public synchronized int getWord(int addr)
    {
        return mWords[addr];
    }

    public synchronized void setWord(int addr, int v)
    {
        mWords[addr] = v & 0xFFFF;
    }

    public int bitCount()
    {
        return BIT_COUNT;
    }

    public int wordCount()
    {
        return WORD_COUNT;
    }

    /** application signature (checksum), as the UMAS helper reports it */
    public synchronized int getSignature()
    {
        return mSignature;
    }

    public synchronized void setSignature(int s)
    {
        mSignature = s;
    }
}
