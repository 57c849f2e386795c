// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

/**
 * Gives the factory of the connections for a protocol. There is one
 * transport, TCP, whatever the protocol named.
 */
public class HORB
{
	private static HORB factory = new HORB();

	public static HORB getFactory(String protocol)
	{
		return factory;
	}

	public IOCI createIOCI()
	{
		return new IOCI();
	}
}
