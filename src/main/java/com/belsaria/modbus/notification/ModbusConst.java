package com.belsaria.modbus.notification;

/*******************************************************************************
 File description:

 Name: ModbusConst
 Description: A top-level definition of ModbusP constants
 Technology: Java

*******************************************************************************/
public class ModbusConst
{

    // Modbus function codes
    public final static byte READ_MULTIPLE_REGISTERS = 0x03;	// 03 16 bits access (%MWi or %4Xxxxx)
    /**
     * Function codes as defined by the Modbus application protocol.
     */
    public final static byte READ_INPUT_REGISTERS = 0x04;		// 04 16 bits access (%MWi or %4Xxxxx)
    public final static byte WRITE_MULTIPLE_REGISTERS = 0x10;		// 16 16 bits access (%MWi or %4Xxxxx)

    public final static byte READ_COILS = 0x01;					// 01 16 entries bits array block (%Mi)
    public final static byte READ_DISCRETE_INPUTS = 0x02;		// 02 16 entries bits array block (%Mi)
    public final static byte WRITE_COILS = 0x0F;					// 15 16 entries bits array block (%Mi)

    public final static byte IDENTIFICATION = 0x2B;				// 43 Specific code
    public final static byte DIAGNOSTIC_SERIAL = 0x08;			// 08 Specific code

    public final static byte COIL_OFF = 0x00;
    /**
     * 0xFF does not fit a signed byte, so the cast makes it -1. In a Modbus single-coil write, ON
     * is sent as 0xFF00.
     */
    public final static byte COIL_ON = (byte) 0xFF;

    /**
     * Set in the function code of an exception response. The cast gives -128.
     */
    public final static byte EXCEPTION_FLAG = (byte)0x80;
    public final static byte READ_EXCEPTION_STATUS = (byte)0x07;

    // Modbus Exception Codes
    public final static byte ILLEGAL_FUNCTION = (byte)0x01;
    public final static byte ILLEGAL_DATA_ADDRESS = (byte)0x02;
    public final static byte ILLEGAL_DATA_VALUE = (byte)0x03;
    public final static byte ILLEGAL_RESPONSE_LENGTH = (byte)0x04;

    public final static int ADDRESS_MAX = 65535;

    /**
     * Upper bound on a frame in bytes.
     */
    public final static int MAX_MESSAGE_LENGTH = 256;

    public final static int COILS_MAX_READ = 1968;
    public final static int COILS_MAX_WRITE = 2000;

    /**
     * 125 registers × 2 bytes = 250 data bytes, which fits the 253-byte PDU with the function code
     * and byte count.
     */
    public final static int REGISTER_MAX_READ = 125;
    /**
     * 123 × 2 = 246 bytes, plus function code, address, quantity and byte count (6 bytes), gives
     * 252 bytes.
     */
    public final static int REGISTER_MAX_WRITE = 123;

    public final static int UINT16_MAX = 65535;
    public final static int UINT16_MIN = 0;
    public final static int UINT8_MAX = 255;
    public final static int UINT8_MIN = 0;

    public final static int MODBUS_SUCCESS = 0;
    public final static int MODBUS_ERROR = -1;

    public final static int DEBUG = 0;

    //Data Types supported
    public static final String DT_COIL =  "coil";
    public static final String DT_REGISTER = "register";
    public static final String DT_INPUT_REGISTER = "input register";
    public static final String DT_DISCRETE_INPUT = "discrete input";
    public static final String DT_INT32 = "int32";
    public static final String DT_INT32_SWAP = "int32swap";

    /**
     * Holds constants only and is never instantiated.
     */
    private ModbusConst()
    {
    }
}
