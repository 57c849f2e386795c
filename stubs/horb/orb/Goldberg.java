// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.util.Vector;

/**
 * Context of one received value: the objects already rebuilt.
 */
public class Goldberg
{
	private Vector objects = new Vector();

	public void put(Object object)
	{
		objects.addElement(object);
	}
}
