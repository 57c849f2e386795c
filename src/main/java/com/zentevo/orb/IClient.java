package com.zentevo.orb;

import com.zentevo.operatingmode.IOperatingObject;

/**
 * Client manages the ORB interface (server side only) to external applications.
 * This interface isolates the ORB implementation.
 */
public interface IClient
  extends IOperatingObject
{

    /**
     * Set the DNS Addressing format used by the ORB.
     *
     * @param dnsMode Specify the name (true) or IP address (false) format
     */
    public void setDNSAddressing(Boolean dnsMode);

    /**
     * Get the DNS Addressing format used by the ORB.
     *
     * @return dnsMode Returns the name (true) or IP address (false) format
     */
    public Boolean getDNSAddressing();

    /**
     * Get the host address used by the server implementation addresses using the specified format.
     *
     * @return host Address of the Server (eg. host.example)
     */
    public String getHostAddress();

    /**
     * Get the host (numeric) IP address (eg. 10.23.10.203) used by the server implementation.
     *
     * @return IP IP Address of the Server (eg. 10.23.10.203)
     */
    public String getHostIP();

    /**
     * Set the port number used by the server implementation.
     *
     * @param port Binds the Server to the specified port number.
     */
    public void setPort(int port);

    /**
     * Get the port number used by the server implementation.
     *
     * @return port Returns the port number of the Server.
     */
    public int getPort();

    /**
     * Set the protocol to be used by the server implementation.
     *
     * @param protocol Binds the Server to the specified protocol.
     */
    public void setProtocol(String protocol);

    /**
     * Get the protocol to be used by the server implementation.
     *
     * @return protocol Returns the protocol of the Server.
     */
    public String getProtocol();

    /**
     * Get the full ORB address used by the server implementation.
     *
     * @return url Returns the full ORB address of the Server.
     */
    public String getURL();

}
