// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * One datagram. The user data starts at getOffset() in getDataBuffer(), after the
 * header Lrmp writes there (sender id, sequence number, kind).
 */
public class LrmpPacket
{
	static final int HEADER_LEN = 9;
	static final int PACKET_LEN = 1400;

	private byte[] buffer;
	private int dataLength;
	private LrmpEntity source;

	public LrmpPacket()
	{
		buffer = new byte[PACKET_LEN];
	}

	LrmpPacket(byte[] buffer, int length, LrmpEntity source)
	{
		this.buffer = buffer;
		this.dataLength = length - HEADER_LEN;
		this.source = source;
	}

	public byte[] getDataBuffer()
	{
		return buffer;
	}

	public int getOffset()
	{
		return HEADER_LEN;
	}

	public int getMaxDataLength()
	{
		return buffer.length - HEADER_LEN;
	}

	public void setDataLength(int length)
	{
		dataLength = length;
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public boolean isReliable()
	{
		return true;
	}

	/**
	 * the sender, null for a packet built here
	 */
	public LrmpEntity getSource()
	{
		return source;
	}
}
