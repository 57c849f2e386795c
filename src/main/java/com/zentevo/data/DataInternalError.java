package com.zentevo.data;

/**
 * <p>This class causes an exception that signals that type requested isn't supported.</p>
 *
 */
public class DataInternalError extends RuntimeException {

    /**
     * Unchecked, so methods throwing it need no throws clause.
     */
    public DataInternalError(String msg) {
        super(msg);
    }
}
