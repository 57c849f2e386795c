// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * The remote side answered a call with a status other than 0.
 */
public class RemoteException extends HORBException
{
	public RemoteException(String message)
	{
		super(message);
	}
}
