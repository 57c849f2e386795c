package com.prinofen.util.control.xway;

/**
 * These values are ORed into the AddressUnite key. Access uses bits 0-1, type 0x04-0x10 and
 * segment 0x10-0x40. STANDARD, BOOL and INTERNAL are all 0, so an absent bit means those.
 * IO_RDMI_CL0 and IO_RDMI_CL1 are compared against the address reference to choose the word IO
 * code, and IO_NOT_CHECKED is the initial IOClass.
 */
public interface AddressUniteConsts
{
    /**
     * Access of the Address.
     * Standard
     */
    public static final short STANDARD      = 0x0000;

    /**
     * Access of the Address.
     * IO.
     */
    public static final short IO            = 0x0001;

    /**
     * Access of the Address.
     * Periodical
     */
    public static final short PERIODICAL     = 0x0002;

    /**
     * Access of the Address.
     * Module
     */
    public static final short MODULE         = 0x0003;

    /**
     * Type of the Address.
     * Bool.
     */
    public static final short BOOL          = 0x0000;

    /**
     * Type of the Address.
     * Word.
     */
    public static final short WORD          = 0x0004;
    /**
     * Type of the Address.
     * Double Word.
     */
    public static final short DWORD         = 0x0008;
    /**
     * Type of the Address.
     * Float.
     */
    public static final short FLOAT         = 0x000C;
    /**
     * Type of the Address.
     * Byte.
     */
    public static final short BYTE          = 0x0010;
    /**
     * Segment of the Address.
     * Internal
     */
    public static final short INTERNAL      = 0x0000;
    /**
     * Segment of the Address.
     * Constant.
     */
    public static final short CONSTANT      = 0x0010;
    /**
     * Segment of the Address.
     * System.
     */
    public static final short SYSTEM        = 0x0020;
    /**
     * Segment of the Address.
     * Input
     */
    public static final short INPUT         = 0x0030;
    /**
     * Segment of the Address.
     * Output
     */
    public static final short OUTPUT        = 0x0040;

    /**
     * IO Type
     *  IO_RDMI_CL0
     */
    public static final int IO_RDMI_CL0             = 0;

    /**
     * IO Type
     *  IO_RDMI_CL1
     */
    public static final int IO_RDMI_CL1             = 1;

    /**
     * IO Type
     *  IO_RDMI_CL2
     */
    public static final int IO_RDMI_CL2             = 2;

    /**
     * IO Type
     *  IO_NO_RDMI
     */
    public static final int IO_NO_RDMI              = 3;

    /**
     * IO is not checked
     */
    public static final int IO_NOT_CHECKED           = 4;


}
