package com.zentevo.data;

/**
 * 
 * This interface defines a set of methods in order to manipulate a set of IData objects,
 * each one mapped to a particular key(String)... It then supplies a set of commodities
 * to handle exchange arguments...
 * 
 * 
 */

public interface IExchange {
	
	/**
	 * Clear all the properties of the object.
	 */
	public void clearProperties();
	
	/**
	 * indicates whether a given property exists in a given object.
	 * @param name name of the property
	 */
	public boolean propertyExists(String name);	

	/**
	 * returns a mapped IData object for a given property name.
	 * @param name 
	 */
	public IData getProperty(String name);
	
	/**
	 * returns an array of String objects, mapped to the properties name to consult.
	 */
	public String[] getPropertiesName();
	
	/**
	 * sets a property : binds a particular property name with the object mapped to .
	 * @param name name of the property.
	 * @param object data to associate to the name.
	 */
	public void setProperty(String name, IData object);
}
