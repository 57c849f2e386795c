/*
 * Listener callback that receives PropertyEvent notifications of property changes.
 */
package com.zentevo.orb.space;

import java.util.EventListener;

public interface PropertyListener extends EventListener {
    public void propertyChange(PropertyEvent p);
}
