package com.zentevo.orb;

import com.zentevo.framework.TechnicalException;

/**
 * ORB Server interface, extending {@link IClient} with lookups of
 * the registered objects.
 */
public interface IServer
  extends IClient
{
    /**
     * Get Name of the Service usable for MBean lookup.
     *
     * @return className
     */
    public String getClassName(String name);

    /**
     * Get an array containing references to all the registered objects.
     *
     * @return objects[]
     */
    public String[] getObjects()
	  throws TechnicalException;

}
