package com.prinofen.util.control.xway;

import com.prinofen.util.control.DriverException;

/**
 * TCPIP Sync Object for ETY
 */
public class ETYTCPIPSYNC extends ETYTCPIP
{
	/**
	 * This driver is always synchronous; callers must use blocking calls only.
	 */
	public boolean isAsyncSupported(Object connectParameters) throws DriverException
	{
		return false;
	}
}
