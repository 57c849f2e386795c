package com.zentevo.orb.space;

import java.util.EventObject;

/**
 * The purpose of this class is to carry the change of a property and inform property listener
 */
public class PropertyEvent extends EventObject {
    /**
     * Fixed so serialized events stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 10000L;

    public PropertyEvent(Object source) {
        super(source);
    }
}
