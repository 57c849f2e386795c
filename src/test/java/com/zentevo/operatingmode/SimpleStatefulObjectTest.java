package com.zentevo.operatingmode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The operating modes of an object: replay walks init and start up to the state asked for.
 */
public class SimpleStatefulObjectTest {

    /** an object whose steps do nothing */
    static class Idle extends SimpleStatefulObject {
        /**
         * The four lifecycle steps do nothing, so the test exercises only the state changes that
         * replay makes.
         */
        protected void doInit() {}
        protected void doDispose() {}
        protected void doStart() {}
        protected void doStop() {}
        public String getName() { return "idle"; }
        public String getTopic() { return "test.idle"; }
    }

    @Test(timeout = 10000)
    public void replayGoesUpToTheStateAskedFor() throws Exception {
        Idle o = new Idle();
        // Replay starts from an object that has already been initialised.
        o.init();
        o.replay(State.RUNNING);
        assertEquals(State.RUNNING, o.getState().getValue());
        // Asking for an earlier state after RUNNING leaves the object RUNNING, so replay only ever
        // moves forward.
        o.replay(State.READY);
        assertEquals(State.RUNNING, o.getState().getValue());
    }
}
