package com.prinofen.util.control.xway;

/**
 * Class implementation of PLC communication for
 * the V1 S1000 dialect (XWAY version 1, no transaction numbers).
 */
final public class UniteV1S1000 extends Unite
{
    public UniteV1S1000 ()
    {
        XWAY_VERSION	= 1;
        OFFSET_REQUEST	= 0;
    }

    /**
     * Always false for this dialect. The value is fixed, not negotiated with the PLC.
     */
    public boolean XactNumberSupported()
    {
        return false;
    }


}
