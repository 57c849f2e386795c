package com.prinofen.util.control.xway;

/**
 * classe offrant les services generaux du protocole Unite
 */

public class NetworkProtocolUnite
{
	//Unite codes transactions
	public static final int XACT_CODE = 0xf9;
	public static final int XACT_RESP = 0xf0;
	public static final int XACT_POS = 0x1;
	/**
	 * Most responses equal the request code + 48 (48->96, 54->102, 0x44->116). The mirror reply is
	 * request + 1 (250->251).
	 */
	public static final int MIRROR_REQ = 250;
	public static final int PROTOCOL_VERSION_REQ = 48;
	public static final int READ_OBJECT_REQ = 54;
	public static final int READ_OBJECT_LIST_REQ = 56;
	public static final int WRITE_GENERIC_OBJECT_REQ = 131;
	public static final int READ_GENERIC_OBJECT_REQ = 130;
	public static final int READ_IO_CHANNEL_REQ = 67;
	public static final int DIGITAL_MODULE_IMAGE_REQ = 73;
	public static final int READ_CPU_REQ = 79;
	public static final int READ_STATUS_MODULE_REQ = 0x44;
	public static final int RUN_REQ = 0x24;
	public static final int STOP_REQ = 0x25;
	/**
	 * Each write bit code is its read code + 0x10.
	 */
	public static final int READ_SYSTEM_BIT = 0x01;
	public static final int WRITE_SYSTEM_BIT = 0x11;
	public static final int READ_INTERNAL_BIT = 0x00;
	public static final int WRITE_INTERNAL_BIT = 0x10;
	/**
	 * Same value as READ_OBJECT_REQ (0x36 = 54).
	 */
	public static final int READ_OBJECT = 0x36;
	public static final int WRITE_OBJECT = 0x37;

	/**
	 * One code byte plus one category byte, as written by the ETYTCPIP mirror request.
	 */
	public static final int CODE_CAT_SIZE = 2;
	//Unite response
	public static final int MIRROR_RSP = 251;
	public static final int PROTOCOL_VERSION_RSP = 96;
	public static final int READ_OBJECT_RSP = 102;
	public static final int READ_OBJECT_LIST_RSP = 104;
	public static final int WRITE_GENERIC_OBJECT_RSP = 179;
	public static final int READ_GENERIC_OBJECT_RSP = 178;
	public static final int READ_IO_CHANNEL_RSP = 115;
	public static final int READ_CPU_RSP = 127;
	public static final int READ_STATUS_MODULE_RSP = 116;
	public static final int DIGITAL_MODULE_IMAGE_RSP = 121;
	/**
	 * A reply with this code replaces the expected response code.
	 */
	public static final int NEGATIVE_RESPONSE = 253;

	//Unite constants
	public static final int DEFAULT_SENDER = 7;
	public static final int TOTAL_ACCESS = 0xff;
	public static final int PARTIAL_ACCESS = 0x02;
	/**
	 * 502 is the standard Modbus TCP port.
	 */
	public static final int SA_PORT = 502;

	// UNITE (Variables) DESC
	public static final short B_TYPE = 0x4; // BOOL
	public static final short M_TYPE = 0x5; // LONG
	public static final short S_TYPE = 0x6;
	public static final short W_TYPE = 0x7; // INT
	public static final short D_TYPE = 0x8; // DINT
	public static final short F_TYPE = 0x9; // FLOAT
	public static final short I_TYPE = 0xa; // IW DINT
	public static final short FIPIO_TYPE = 0xb; // FIPIO , STATUS

	// UNITE segments
	public static final short BIT_SEG = 0x64;
	public static final short INTERN_SEG = 0x68;
	public static final short CONST_SEG = 0x69;
	public static final short SYST_SEG = 0x6a;
	public static final short INPUT_SEG = 0x6b;
	public static final short DIAG_BUFFER_SEG = 0x84;
	public static final short COMM_SEG = 0x96;

	public static final short PERIOD_BOOL_IO = 0x00;
	public static final short INPUT_WORD_IO = 0x03;
	public static final short OUTPUT_WORD_IO = 0x04;
	public static final short INTERNAL_SYSTEM_WORD_IO = 0x05;
	public static final short INTERNAL_STATUS_WORD_IO = 0x06;
	public static final short CONSTANT_WORD_IO = 0x09;

	public static final short RESULT_NEXT_ERROR_MODIFIED = 1;
	public static final short RESULT_NEXT_ERROR_NEW = 2;
	public static final short RESULT_NEXT_ERROR_NOTHING = 0;

	//Indicateur de presence FIPIO
	public static final int FIPIO_PRESENT = 0x9002;
}
