/*
 * Integer and short constants for building and checking XWAY request and response frames: request
 * codes with their matching response codes, object type numbers, segment numbers, I/O categories
 * and result flags. The class holds no state. Callers cast a code to byte when writing it into a
 * frame: the mirror exchange sends MIRROR_REQ and DEFAULT_SENDER as a two-byte header, then checks
 * the first response byte against MIRROR_RSP.
 */
package com.prinofen.util.control.xway;

public class UniteCode
{

    public static final int XACT_CODE = 249;
    public static final int XACT_RESP = 240;
    public static final int XACT_POS = 1;
    public static final int MIRROR_REQ = 250;
    public static final int PROTOCOL_VERSION_REQ = 48;
    public static final int READ_OBJECT_REQ = 54;
    public static final int READ_OBJECT_LIST_REQ = 56;
    public static final int WRITE_GENERIC_OBJECT_REQ = 131;
    public static final int READ_GENERIC_OBJECT_REQ = 130;
    public static final int READ_IO_CHANNEL_REQ = 67;
    public static final int WRITE_IO_CHANNEL_REQ = 72;
    public static final int DIGITAL_MODULE_IMAGE_REQ = 73;
    public static final int WRITE_DIGITAL_MODULE_IMAGE_REQ = 74;
    public static final int READ_CPU_REQ = 79;
    public static final int READ_STATUS_MODULE_REQ = 68;
    public static final int RUN_REQ = 36;
    public static final int STOP_REQ = 37;
    /**
     * Each write bit code is its read code plus 16: system bit 1 becomes 17, internal bit 0
     * becomes 16.
     */
    public static final int READ_SYSTEM_BIT = 1;
    public static final int WRITE_SYSTEM_BIT = 17;
    public static final int READ_INTERNAL_BIT = 0;
    public static final int WRITE_INTERNAL_BIT = 16;
    /**
     * READ_OBJECT has the same value, 54, as READ_OBJECT_REQ, so either name puts the same byte in
     * a frame.
     */
    public static final int READ_OBJECT = 54;
    public static final int WRITE_OBJECT = 55;
    public static final int ROL_FIXED_PART = 2;
    public static final int ROL_OBJECT_SIZE = 7;
    public static final int ROL_POS_OPERATION_NUMBER = 5;
    /**
     * Length of the code-and-sender header in front of the payload, so a 239-byte datagram carries
     * 237 payload bytes.
     */
    public static final int CODE_CAT_SIZE = 2;
    /**
     * Most response codes are the request code plus 48, e.g. READ_OBJECT_REQ 54 gives
     * READ_OBJECT_RSP 102, while MIRROR_RSP is MIRROR_REQ plus one. Codes above 127 turn negative
     * when cast to byte (251 becomes -5), so a response byte must be compared against the cast
     * value.
     */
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
     * As signed bytes these two codes read as -3 and -2, so a comparison must cast them to byte
     * first.
     */
    public static final int NEGATIVE_RESPONSE = 253;
    public static final int POSITIVE_RESPONSE = 254;
    public static final int DEFAULT_SENDER = 7;
    public static final int TOTAL_ACCESS = 255;
    public static final int PARTIAL_ACCESS = 2;
    public static final int SA_PORT = 502;
    public static final short B_TYPE = 4;
    public static final short M_TYPE = 5;
    public static final short S_TYPE = 6;
    public static final short W_TYPE = 7;
    public static final short D_TYPE = 8;
    public static final short F_TYPE = 9;
    public static final short I_TYPE = 10;
    public static final short FIPIO_TYPE = 11;
    public static final short Q_TYPE = 12;
    public static final short BIT_SEG = 100;
    public static final short INTERN_SEG = 104;
    public static final short CONST_SEG = 105;
    public static final short SYST_SEG = 106;
    public static final short INPUT_SEG = 107;
    public static final short DIAG_BUFFER_SEG = 132;
    public static final short COMM_SEG = 150;
    public static final short PERIOD_BOOL_IO = 0;
    public static final short INPUT_WORD_IO = 3;
    public static final short OUTPUT_WORD_IO = 4;
    public static final short INTERNAL_SYSTEM_WORD_IO = 5;
    public static final short INTERNAL_STATUS_WORD_IO = 6;
    public static final short CONSTANT_WORD_IO = 9;
    public static final short RESULT_NEXT_ERROR_MODIFIED = 1;
    public static final short RESULT_NEXT_ERROR_NEW = 2;
    public static final short RESULT_NEXT_ERROR_NOTHING = 0;
    public static final int FIPIO_PRESENT = 36866;

    public UniteCode ()
    {
    }
}
