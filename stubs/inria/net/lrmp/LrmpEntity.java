// Stands in for the LRMP library (inria.net.lrmp, Light-weight Reliable Multicast Protocol),
// which is not available here. Written from this project's only caller,
// com.zentevo.orb.space.LrmpChannel.
package inria.net.lrmp;

/**
 * A member of the group, known by the id it puts in each of its datagrams.
 */
public class LrmpEntity
{
	private int id;
	// last sequence number received from it (Lrmp)
	int lastSequence;

	LrmpEntity(int id)
	{
		this.id = id;
	}

	public int getID()
	{
		return id;
	}

	public boolean equals(Object o)
	{
		return (o instanceof LrmpEntity) && ((LrmpEntity) o).id == id;
	}

	public int hashCode()
	{
		return id;
	}

	public String toString()
	{
		return "LrmpEntity(" + Integer.toHexString(id) + ")";
	}
}
