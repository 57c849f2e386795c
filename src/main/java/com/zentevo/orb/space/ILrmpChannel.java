package com.zentevo.orb.space;

/** Low rate reliable multicast channel between all nodes
 */
public interface ILrmpChannel
{
	/** Start listening multicast channel.
	 */
    public void start();
	
	/** Stop listening multicast channel.
	 */
	public void stop();
	
	/** Flush buffer.
	 */
	public void flush();
	
    /** Send object to all LRMP subscribers.
     * @param object
     */
    public void send(byte[] object);
}
