/*
 * Routes StateEvents by their state: republished states go to initStateChanged and all others to
 * stateChanged. Non-StateEvent objects are ignored, and the event must carry a non-null state.
 */
package com.zentevo.orb.space;

public abstract class StateListenerSupport implements StateListener, AbstractListener {

    public void notify(Object o, String topic){
        if (o instanceof StateEvent){
            if (((StateEvent)o).getState().isRepublished()){
                initStateChanged((StateEvent)o);
            }else{
                stateChanged((StateEvent)o);
            }
        }
    }

    public abstract void initStateChanged(StateEvent o);

    public abstract void stateChanged(StateEvent o);
}
