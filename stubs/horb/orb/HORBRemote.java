// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Marks the interfaces whose methods are called through the ORB.
 */
public interface HORBRemote
{
}
