package com.zentevo.orb.space;

import java.util.EventListener;

/**
 * Listener notified with a published value and its topic.
 */
public interface AbstractListener extends EventListener
{

    /**
     * The value is untyped; AbstractListenerSupport picks the callback from its runtime class.
     */
    abstract public void notify(Object value, String topic);

}
