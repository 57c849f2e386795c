package com.zentevo.orb;

import com.zentevo.framework.TechnicalException;

/**
 * Base class for all technical exception of Orb.
 *
 */
public class ORBException extends TechnicalException {

	/**
	 * Carries either a message or a cause; no constructor takes both.
	 */
	public ORBException(String message) {
		super(message);
	}

	public ORBException(Throwable cause) {
		super(cause);
	}

}
