// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * Receives the packets of the other members and the session events.
 * Events: 1 unrecoverable sequence error (arg is an LrmpErrorEvent),
 * 2 end of the sequence of a sender, it left the group (arg is its LrmpEntity).
 */
public interface LrmpEventHandler
{
	public void processData(LrmpPacket packet);

	public void processEvent(int event, Object arg);
}
