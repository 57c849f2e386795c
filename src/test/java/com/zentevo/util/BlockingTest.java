package com.zentevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Threads blocked on a full Queue or on a Semaphore without permit.
 */
public class BlockingTest {

    /** waits until the thread waits */
    private static void waitUntilWaiting(Thread t) throws InterruptedException {
        // This spins until the thread blocks. If it never blocks, only the test timeout ends it.
        while (t.getState() != Thread.State.WAITING)
            Thread.sleep(10);
    }

    @Test(timeout = 10000)
    public void producerOnFullQueueGoesOnWhenOneElementIsTaken() throws Exception {
        // With capacity 2, the third put blocks.
        final Queue q = new Queue(2);
        q.put("a");
        q.put("b");
        Thread producer = new Thread() {
            public void run() { q.put("c"); }
        };
        producer.start();
        waitUntilWaiting(producer);
        // get() returns the oldest element and frees a slot for the blocked put.
        assertEquals("a", q.get());
        producer.join(2000);
        assertFalse(producer.isAlive());
    }

    @Test(timeout = 10000)
    public void interruptedAquireStillWaitsForAPermit() throws Exception {
        final Semaphore s = new Semaphore(0);
        final boolean[] interrupted = new boolean[1];
        Thread t = new Thread() {
            public void run() {
                s.aquire();
                interrupted[0] = isInterrupted();
            }
        };
        t.start();
        waitUntilWaiting(t);
        t.interrupt();
        // An interrupt does not end aquire(): the thread is still waiting after 500 ms.
        t.join(500);
        assertTrue(t.isAlive());
        s.release();
        t.join(2000);
        assertFalse(t.isAlive());
        // The interrupt status is set once aquire() returns.
        assertTrue(interrupted[0]);
    }
}
