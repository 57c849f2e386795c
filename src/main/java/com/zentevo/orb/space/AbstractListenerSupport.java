/*
 * Routes each notification to a typed callback by the runtime type of the value. IData goes to
 * initValueChange if it is republished and to valueChange otherwise. PropertyEvent goes to
 * propertyChange. StateEvent goes to initStateChanged or stateChanged, chosen by whether its state
 * is republished. Values of any other type are ignored.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;

public abstract class AbstractListenerSupport implements ValueListener,
        StateListener, PropertyListener, AbstractListener {

    /* (non-Javadoc)
     * @see com.zentevo.orb.space.AbstractListener#notify(java.lang.Object, java.lang.String)
     */
    public void notify(Object value, String topic)
    {
        if (value instanceof IData)
        {
            IData data = (IData)value;
            if (data.isRepublished()) this.initValueChange((IData)value,topic);
            else this.valueChange((IData)value,topic);
        } else if (value instanceof PropertyEvent)
        {
            PropertyEvent event = (PropertyEvent)value;
            this.propertyChange(event);
        }
        // This test stands apart from the if/else-if above, so a value matching one of those
        // branches and StateEvent gets both callbacks.
        if (value instanceof StateEvent)
        {
            StateEvent event = (StateEvent)value;
            if (event.getState().isRepublished()) this.initStateChanged(
                    (StateEvent)value);
            else this.stateChanged((StateEvent)value);
        }
    }

    abstract public void valueChange(IData data,String topic);
    abstract public void stateChanged(StateEvent event);
    abstract public void propertyChange(PropertyEvent event);

}
