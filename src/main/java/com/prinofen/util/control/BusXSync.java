package com.prinofen.util.control;

/**
 * BusX driver variant reporting no asynchronous support.
 */
public class BusXSync extends BusX{
    /**
     * Same driver, but callers are told that asynchronous use is not supported.
     */
    public boolean isAsyncSupported(Object handle) throws DriverException {
        return false;
    }
}
