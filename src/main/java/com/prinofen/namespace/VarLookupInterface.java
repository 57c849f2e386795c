package com.prinofen.namespace;

/**
 * Tells whether a variable of the name space may be written.
 */
public interface VarLookupInterface {

	/**
	 * True when the variable name of the given type must not be written.
	 */
	public boolean isReadOnly(String name, int type);
}
