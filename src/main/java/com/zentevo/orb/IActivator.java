package com.zentevo.orb;

import com.zentevo.framework.TechnicalException;
import com.zentevo.operatingmode.OperatingModeException;

/**
 * Allows an MBean or the ORB to activate a required service.
 *
 * @see com.zentevo.operatingmode.IOperatingObject
 */
public interface IActivator {

    /**
     * Activate an Operating Mode Service.
     *
     * @param serviceName Fully qualified service name
     *
     * @exception OperatingModeException Operation not possible in current operating mode
     * @exception TechnicalException Technical Exception
     */
	public void activate(String serviceName)
      throws TechnicalException, OperatingModeException;

}
