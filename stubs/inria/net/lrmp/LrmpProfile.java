// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * Settings of a session. Only the event handler is used here, the other fields
 * are kept for the callers (packets go out as soon as they are sent, in order).
 */
public class LrmpProfile
{
	public int reliability;
	public boolean ordered;
	public int throughput;
	public int minRate;
	public int maxRate;
	public int sendWindowSize;
	public int rcvWindowSize;
	public int rcvReportSelection;

	LrmpEventHandler handler;

	public LrmpProfile()
	{
	}

	public void setEventHandler(LrmpEventHandler handler)
	{
		this.handler = handler;
	}
}
