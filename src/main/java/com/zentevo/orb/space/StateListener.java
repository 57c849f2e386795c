/*
 * Listener with two StateEvent callbacks; StateListenerSupport routes republished states to
 * initStateChanged.
 */
package com.zentevo.orb.space;

import java.util.EventListener;

public interface StateListener extends EventListener {
    public void initStateChanged(StateEvent o);

	public void stateChanged(StateEvent o);
}
