/*
 * Extends the operating-object contract with a handler context, a Configurator to get and set, and
 * a keyed store. Values in the store are read and written as plain objects, IData or strings,
 * collection members can be added, removed or tested by name, and maps can be obtained whole or
 * per key.
 */
package com.zentevo.framework;

import com.zentevo.data.IData;
import com.zentevo.operatingmode.IOperatingObject;

import java.util.Map;

public interface IService  extends IOperatingObject {
	public IHandler getContext();
	public void resolve(IHandler prop) ;
	public Configurator getConfig();
	public void addStatistic(int key, String serviceName, String var);
	public IService getService();
	public void setConfig(Configurator cfg);
	public void add(Object name, Object val);
	public void remove(Object name, Object val);
	public boolean contains(Object name, Object val);
	public Object getObject(Object name);
	public void setObject(Object name,Object val);
	public void setObject(Object name, Object index, Object val);
	public IData getData(Object name);
	public void setData(Object name,IData val);
	public String getStringValue(String name);
	public IData getDataValue(String name);
	public String[] getNamedValues ();
	public void setStringValue(String name,String val);
	public void setDataValue(String name,IData val);	
	public Map getMap();	
	public Map getMap(Object key);
}
