// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.IOException;

/**
 * Server side of a remote object. The skeleton of a class registered as C is
 * the class named C + "_Skeleton"; the server makes one per connection with
 * its no-arg constructor and gives it the registered object.
 */
public interface Skeleton
{
	public short getMajorVersion();

	public short getMinorVersion();

	public Object getObject();

	public void setObject(Object object) throws HORBException;

	/**
	 * Reads the arguments of the method, calls it and sends the answer.
	 */
	public boolean dispatch(IOCI ioci, short classNo, short methodNo) throws IOException;

	public Object createObject(short classNo, IOCI ioci) throws IOException;

	public void clientEndHook(String clientName);

	public void objectReleasedHook();
}
