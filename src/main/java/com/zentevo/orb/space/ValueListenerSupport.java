/*
 * Adapts the generic notify callback to the typed ValueListener methods, so subclasses only
 * implement initValueChange and valueChange.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;

/**
 * A helper class for getting the notification generic event
 * already converted
 */
public abstract class ValueListenerSupport
    implements ValueListener,  AbstractListener
{
   public abstract void initValueChange(IData data, String parameters);
   public abstract void valueChange(IData data, String parameters);
   
    public void notify(Object generic, String parameters) {
        // Objects that are not IData are ignored without any callback.
        if( generic instanceof IData ) {
           if( ((IData)generic).isRepublished() )
              this.initValueChange( (IData) generic, parameters);
           else
              this.valueChange( (IData) generic, parameters);
        }
    }
}
