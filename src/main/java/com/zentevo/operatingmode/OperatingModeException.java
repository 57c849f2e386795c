/*
 * Checked exception for lifecycle and state failures in the operating-mode services.
 */
package com.zentevo.operatingmode;

import com.zentevo.framework.TechnicalException;

public class OperatingModeException extends TechnicalException {

    public OperatingModeException(String msg) {
	super(msg);
    }
}
