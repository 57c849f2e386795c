// Stands in for the HORB ORB (horb.orb.transport), which is not available here.
// Written from this project's callers: com.zentevo.orb and the generated
// _Proxy/_Skeleton classes.
package horb.orb.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * The TCP connections opened by the proxies.
 */
public class HORBTransport
{
	private static Vector sockets = new Vector();

	/**
	 * Opens a connection to host:port.
	 *
	 * @param timeout connect timeout (ms), 0 for none
	 */
	public static Socket open(String host, int port, int timeout) throws IOException
	{
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		sockets.addElement(socket);
		return socket;
	}

	public static void close(Socket socket)
	{
		sockets.removeElement(socket);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Closes every connection still open.
	 */
	public static void dispose()
	{
		Object[] list = sockets.toArray();
		for (int i = 0; i < list.length; i++) {
			close((Socket) list[i]);
		}
	}
}
