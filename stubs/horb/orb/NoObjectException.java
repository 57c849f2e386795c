// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * No object is registered under the name asked for.
 */
public class NoObjectException extends HORBException
{
	public NoObjectException()
	{
		super();
	}

	public NoObjectException(String name)
	{
		super(name);
	}
}
