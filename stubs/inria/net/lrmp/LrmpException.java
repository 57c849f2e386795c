// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * Error raised by the multicast session.
 */
public class LrmpException extends Exception
{
	public LrmpException(String message)
	{
		super(message);
	}
}
