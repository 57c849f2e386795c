// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Base of the ORB errors; unchecked, the proxies throw it from methods
 * without a throws clause.
 */
public class HORBException extends RuntimeException
{
	public HORBException()
	{
		super();
	}

	public HORBException(String message)
	{
		super(message);
	}
}
