package com.zentevo.orb;

import horb.orb.HORBRemote;

/**
 * Base interface for service interfaces whose methods can be
 * accessed through the ORB.
 *
 * @see horb.orb.HORBRemote
 */
public interface IRemote
    extends HORBRemote {
}
