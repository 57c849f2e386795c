package com.zentevo.orb.space;

import com.zentevo.operatingmode.State;

import java.util.EventObject;

/**
 * The purpose of this class is to carry the change of Operating mode and inform state listener
 */
public class StateEvent extends EventObject {
    private static final long serialVersionUID = 10000L;
    
    /**
     * Null until setState is called.
     */
    State state;
    
    public StateEvent(Object source) {
        super(source);
    }

    public State getState() {
        return state;
    }

    /**
     * Returns this, so creation can be chained: new StateEvent(src).setState(s).
     */
    public StateEvent setState(State state) {
        this.state = state;
        return this;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("OperatingtateEvent : ");
        sb.append(state);
        return sb.toString();
    }
}
