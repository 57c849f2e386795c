package com.zentevo.orb;

/**
 * Objects that can be checked for being reachable.
 */
public interface ALive
{
    /**
     * Void, so an unreachable object can only be reported by throwing.
     */
    public void alive();
}
