// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * The skeleton does not know the method called (status 2).
 */
public class NoMethodException extends HORBException
{
	public NoMethodException(String message)
	{
		super(message);
	}
}
