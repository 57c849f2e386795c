/*
 * Runs a handler's start() on a separate named thread so the caller does not wait for it; any
 * exception is printed to standard output and the thread then ends.
 */
package com.zentevo.framework.server;

class
HandlerSkeletonClosure
    extends Thread
{
    private final Handler handler;
    private final Handler_Skeleton skeleton;

    HandlerSkeletonClosure(Handler_Skeleton skeleton,
                           String threadName,
                           Handler handler)
    {
        super(threadName);
        this.skeleton = skeleton;
        this.handler = handler;
    }

    public void
    run()
    {
        try
        {
            handler.start();
        }
        catch(Exception exc)
        {
            System.out.println(exc);
        }
    }
}
