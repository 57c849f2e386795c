/*
 * Adapts generic notify calls to propertyChange for PropertyEvent objects only; other objects and
 * the topic are ignored.
 */
package com.zentevo.orb.space;

public abstract class PropertyListenerSupport implements PropertyListener, AbstractListener{
    public void notify(Object o, String topic){
        if (o instanceof PropertyEvent){
            propertyChange((PropertyEvent)o);
        }
    }

    public abstract void propertyChange(PropertyEvent p);
}
