// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Objects told when a client connection to them ends.
 */
public interface HasClientEndHook
{
	public void _clientEndHook(String clientName);
}
