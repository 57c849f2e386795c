// Stands in for the HORB ORB (horb.orb), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb;

import java.io.Serializable;

/**
 * Address of a remote object: horb://host:port/name. After a connection it
 * also carries the identity of the object (host address, process and object
 * id of the server), the same for every connection to that object.
 */
public class HorbURL implements Serializable
{
	private String url;
	private String protocol;
	String host;
	private int port;
	String name;

	private String objectHostAddress;
	private int objectProcessID;
	private int objectID;

	public HorbURL(String url)
	{
		this.url = url;
		String rest = url;
		int i = rest.indexOf("://");
		if (i >= 0) {
			protocol = rest.substring(0, i);
			rest = rest.substring(i + 3);
		} else {
			protocol = "horb";
		}
		i = rest.indexOf('/');
		if (i >= 0) {
			name = rest.substring(i + 1);
			rest = rest.substring(0, i);
		} else {
			name = "";
		}
		i = rest.lastIndexOf(':');
		if (i >= 0) {
			host = rest.substring(0, i);
			port = Integer.parseInt(rest.substring(i + 1));
		} else {
			host = rest;
		}
	}

	/**
	 * The same address, with the identity of the object it names.
	 */
	HorbURL(String url, String objectHostAddress, int objectProcessID, int objectID)
	{
		this(url);
		this.objectHostAddress = objectHostAddress;
		this.objectProcessID = objectProcessID;
		this.objectID = objectID;
	}

	public String getURL()
	{
		return url;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public int getPort()
	{
		return port;
	}

	public String getObjectHostAddress()
	{
		return objectHostAddress;
	}

	public int getObjectProcessID()
	{
		return objectProcessID;
	}

	public int getObjectID()
	{
		return objectID;
	}

	public int getObjectHashCode()
	{
		return (objectHostAddress + ":" + objectProcessID + ":" + objectID).hashCode();
	}

	public String toString()
	{
		return url;
	}
}
