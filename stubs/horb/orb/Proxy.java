// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.Serializable;

/**
 * A client side proxy. Serializable: a proxy passed as an argument or a
 * return value travels by value and connects again on the receiving side
 * (BaseProxy.readObject).
 */
public interface Proxy extends Serializable
{
}
