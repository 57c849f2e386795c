/*
 * Protocol error carrying a message, a numeric code or both; codes 10 to 14 below are values
 * callers can pass to the code constructors.
 */
package com.prinofen.util.control;

/**
 * Classe utilisée pour signaler une erreur protocole.
 */
public class ProtocolException extends ControlException
{

    public static int BAD_RESPONSE_CODE = 10;
    public static int BAD_RESPONSE_CONTENT = 11;
    public static int BAD_ADDRESS = 12;
    public static int BAD_DATA_LENGTH = 13;
    public static int BAD_SIGNATURE = 14;

    public ProtocolException(int code)
    {
        super(code);
    }


    public ProtocolException(String message)
    {
        super(message);
    }

    public ProtocolException(String message,int code)
    {
        super(message,code);
    }
}
