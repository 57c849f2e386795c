package com.prinofen.util.control.xway;

/**
 * Class implementation of PLC communication for
 * a S7 dialect (XWAY version 2, no transaction numbers).
 */
final public class UniteV1S7 extends Unite
{
    public UniteV1S7 ()
    {
        // Only the XWAY version differs from UniteV1S1000; both use a request offset of zero.
        XWAY_VERSION	= 2;
        OFFSET_REQUEST	= 0;
    }

    public boolean XactNumberSupported()
    {
        return false;
    }
}
