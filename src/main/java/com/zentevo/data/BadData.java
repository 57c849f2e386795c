package com.zentevo.data;

/**
 * This class causes an exception that signals that requested value are invalid.
 *
 */
public class BadData extends RuntimeException {

	/**
	 * Unchecked; MultiData.getMap(Object) catches it and returns null instead.
	 */
	public BadData() {
		super();
	}

	public BadData(String msg) {
		super(msg);
	}
}
