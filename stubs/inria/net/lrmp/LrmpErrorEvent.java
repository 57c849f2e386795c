// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * Argument of the event 1: packets of the sender source were lost.
 */
public class LrmpErrorEvent
{
	public LrmpEntity source;

	public LrmpErrorEvent(LrmpEntity source)
	{
		this.source = source;
	}
}
