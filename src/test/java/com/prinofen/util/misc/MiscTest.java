package com.prinofen.util.misc;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The timer that paces the PLC service's polling, and the task completion sync.
 */
public class MiscTest {

    @Test(timeout = 10000)
    public void eachRateKeepsItsInterval() throws Exception {
        TTimer timer = new TTimer(5);
        Tick one = new Tick(), two = new Tick(), three = new Tick();
        timer.addListener(one, 1);
        timer.addListener(two, 2);
        timer.addListener(three, 3);
        timer.setDaemon(true);
        timer.start();
        Thread.sleep(300);
        synchronized (timer) { // no tick between the removals
            timer.removeListener(one);
            timer.removeListener(two);
            timer.removeListener(three);
        }
        int ones = 1 + one.waitFor();
        assertEquals(ones / 2, 1 + two.waitFor());
        assertEquals(ones / 3, 1 + three.waitFor());
    }

    @Test(timeout = 5000)
    public void announceBeforeWaitIsNotLost() throws Exception {
        ServiceSync sync = ServiceSync.getServiceSync();
        sync.announce();
        sync.waitFor();
    }
}
