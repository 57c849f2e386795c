// Stand-in for ModbusLite (a separate program of the ETG module, not on this machine).
package standin.modbuslite;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ModbusLite, the Modbus server of the ETG module (a separate
 * program, not in the tree). Written from this project's callers:
 * ModbusClientNotifier, NotificationServer and NotificationProtocol.
 * <p>
 * It listens on 127.0.0.1:4001, prints each ADD/UPD/REM frame the server sends
 * (code, length, number of symbols, then for each symbol name 0 type value)
 * and acknowledges it (a 2-byte length, then 1 = OK per symbol).
 * It connects to 127.0.0.1:4002 and sends SST/UPD frames; the server answers
 * a 1-byte length then one status byte per symbol (1 OK, 0 failed).
 * <p>
 * Command line: frames, each a code followed by its symbols
 * <pre>
 *   SST name ... name=0          subscribe (name) or unsubscribe (name=0)
 *   UPD name:type=value ...      type 0 bit, 1 16 bits, 2 32 bits
 *   SLEEP ms                     pause before the next frame
 * </pre>
 * then it keeps printing what it receives until killed.
 */
public class ModbusLiteStandIn implements Runnable {

	private PrintStream out;
	private ServerSocket listener;
	private Socket client;
	private DataInputStream clientIn;
	private DataOutputStream clientOut;
	private List received = new ArrayList();

	public ModbusLiteStandIn(PrintStream out) {
		this.out = out;
	}

	/** Listen on 127.0.0.1:port for the server's ADD/UPD frames. */
	public void listen(int port) throws IOException {
		listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "ModbusLite stand-in " + port);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		while (true) {
			Socket s;
			try {
				s = listener.accept();
			} catch (IOException e) {
				return;
			}
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream os = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				while (true) {
					byte[] code = new byte[3];
					in.readFully(code);
					byte[] data = new byte[in.readUnsignedShort()];
					in.readFully(data);
					String[] symbols = parse(new String(code), data);
					for (int i = 0; i < symbols.length; i++)
						print(new String(code) + " " + symbols[i]);
					os.writeShort(symbols.length);
					for (int i = 0; i < symbols.length; i++)
						os.write(1);
					os.flush();
				}
			} catch (IOException e) {
				// connection closed by the server
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// data: number of symbols (2 bytes), then name 0 [type value]
	private static String[] parse(String code, byte[] data) {
		int n = ((data[0] & 0xFF) << 8) + (data[1] & 0xFF);
		String[] symbols = new String[n];
		int p = 2;
		for (int i = 0; i < n; i++) {
			int end = p;
			while (data[end] != 0)
				end++;
			String name = new String(data, p, end - p);
			p = end + 1;
			if (code.equals("REM")) {
				symbols[i] = name;
				continue;
			}
			int type = data[p++];
			long value;
			if (code.equals("ADD") || type == 1) {
				value = ((data[p] & 0xFF) << 8) + (data[p + 1] & 0xFF);
				p += 2;
			} else if (type == 0) {
				value = data[p++];
			} else {
				value = ((data[p] & 0xFF) << 24) + ((data[p + 1] & 0xFF) << 16) + ((data[p + 2] & 0xFF) << 8) + (data[p + 3] & 0xFF);
				p += 4;
			}
			symbols[i] = name + " type=" + type + (code.equals("ADD") ? " address=" : " value=") + value;
		}
		return symbols;
	}

	private void print(String line) {
		synchronized (received) {
			received.add(line);
			received.notifyAll();
		}
		out.println(line);
	}

	/** Wait for a received line starting with prefix; null after timeout ms. */
	public String waitFor(String prefix, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (received) {
			while (true) {
				for (int i = 0; i < received.size(); i++) {
					if (((String) received.get(i)).startsWith(prefix))
						return (String) received.remove(i);
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				received.wait(left);
			}
		}
	}

	/** Connect to the server's notification port 127.0.0.1:port, retrying until timeout ms. */
	public void connect(int port, long timeout) throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			try {
				client = new Socket("127.0.0.1", port);
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
		client.setSoTimeout(5000);
		clientIn = new DataInputStream(client.getInputStream());
		clientOut = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
	}

	/**
	 * Send one SST or UPD frame, symbols as on the command line;
	 * return the status bytes of the answer.
	 */
	public byte[] send(String code, String[] symbols) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(buf);
		d.writeShort(symbols.length);
		for (int i = 0; i < symbols.length; i++) {
			String s = symbols[i];
			int eq = s.indexOf('=');
			if (code.equals("SST")) {
				d.write((eq < 0 ? s : s.substring(0, eq)).getBytes());
				d.write(0);
				d.write(eq < 0 ? 1 : Integer.parseInt(s.substring(eq + 1)));
			} else {
				int colon = s.indexOf(':');
				int type = Integer.parseInt(s.substring(colon + 1, eq));
				long value = Long.parseLong(s.substring(eq + 1));
				d.write(s.substring(0, colon).getBytes());
				d.write(0);
				d.write(type);
				if (type == 0)
					d.write((int) value);
				else if (type == 1)
					d.writeShort((int) value);
				else
					d.writeInt((int) value);
			}
		}
		byte[] data = buf.toByteArray();
		clientOut.write(code.getBytes());
		clientOut.writeShort(data.length);
		clientOut.write(data);
		clientOut.flush();

		byte[] status = new byte[clientIn.readUnsignedByte()];
		clientIn.readFully(status);
		String line = code + " answer";
		for (int i = 0; i < status.length; i++)
			line += " " + status[i];
		out.println(line);
		return status;
	}

	public void close() {
		try {
			if (client != null)
				client.close();
			if (listener != null)
				listener.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		ModbusLiteStandIn standIn = new ModbusLiteStandIn(System.out);
		standIn.listen(4001);
		System.out.println("ModbusLite stand-in listening on 127.0.0.1:4001");
		if (args.length > 0)
			standIn.connect(4002, 60000);
		int i = 0;
		while (i < args.length) {
			String code = args[i++];
			List symbols = new ArrayList();
			while (i < args.length && !args[i].equals("SST") && !args[i].equals("UPD") && !args[i].equals("SLEEP"))
				symbols.add(args[i++]);
			if (code.equals("SLEEP"))
				Thread.sleep(Long.parseLong((String) symbols.get(0)));
			else
				standIn.send(code, (String[]) symbols.toArray(new String[0]));
		}
		while (true)
			Thread.sleep(60000);
	}
}
