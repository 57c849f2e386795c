/*
 * Combines the service, stateful-object and remote contracts and adds save, remove, reset and a
 * design-time flag; remove and reset may throw operating-mode or technical failures.
 */
package com.zentevo.framework;

import com.zentevo.operatingmode.IStatefulObject;
import com.zentevo.operatingmode.OperatingModeException;
import com.zentevo.orb.IRemote;

public  interface IHandler extends IService, IStatefulObject,IRemote{
	public void save();
	public void remove() throws OperatingModeException, TechnicalException;
	public boolean isDesignTime();
	public void reset() throws TechnicalException, OperatingModeException;
	public void setDesignTime(boolean flag);
}
