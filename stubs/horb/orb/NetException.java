// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.IOException;

/**
 * The connection to the remote object failed.
 */
public class NetException extends HORBException
{
	public NetException(IOException e)
	{
		super(e.toString());
		initCause(e);
	}
}
