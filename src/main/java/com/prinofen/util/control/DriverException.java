package com.prinofen.util.control;

/**
 * Classe utilisée pour signaler une erreur driver.
 */
public class DriverException extends ControlException
{

    /**
     * Driver error code for a bad destination address.
     */
    public static int BAD_DEST_ADDRESS = 20;

    /**
     * Code only, no message.
     */
    public DriverException(int code)
    {
        super(code);
    }


    public DriverException(String message)
    {
        super(message);
    }

    public DriverException(String message,int code)
    {
        super(message,code);
    }
}
