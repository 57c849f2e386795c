// Stands in for the HORB ORB (horb.orb.transport), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads an object sent by value; a proxy read from it connects again with
 * the user name and identification of the connection it came through
 * (BaseProxy.readObject).
 */
public class HORBObjectInputStream extends ObjectInputStream
{
	public String username;
	public Object identification;

	public HORBObjectInputStream(InputStream in) throws IOException
	{
		super(in);
	}
}
