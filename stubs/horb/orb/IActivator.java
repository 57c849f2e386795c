// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Asked by the server to create the object of a name that is not registered.
 *
 * @see RequestServer#activation
 */
public interface IActivator
{
	public void activate(String name);
}
