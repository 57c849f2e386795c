/*
 * Sends byte arrays over an LRMP multicast session and rebuilds them on the receiving side before
 * handing each one to the subscriber through remotePublish_OneWay. send splits a message into
 * packets whose first data byte is a sequence header. The library calls processData for each
 * received packet, and that method routes the packet to a per-sender Reassembly, which collects
 * fragments and publishes the joined message on END. processEvent and processData share the
 * listSender vector and remove a sender's state on failure, departure or ID mismatch. The session
 * must be started with start before traffic flows, and stop flushes it before ending it.
 */
package com.zentevo.orb.space;

import inria.net.lrmp.Lrmp;
import inria.net.lrmp.LrmpEntity;
import inria.net.lrmp.LrmpErrorEvent;
import inria.net.lrmp.LrmpEventHandler;
import inria.net.lrmp.LrmpException;
import inria.net.lrmp.LrmpPacket;
import inria.net.lrmp.LrmpProfile;

import java.util.Vector;

import org.apache.log4j.Category;

public class LrmpChannel implements LrmpEventHandler {

	private Lrmp lrmp;
	/**
	 * An LrmpEntity at index i is always followed by its Reassembly at index i+1, and the two are
	 * added and removed together.
	 */
	private Vector listSender; // the list (LrmpEntity, Reassembly) of senders
	private IChannelRemote subscriber;

	/**
	 * These values fill the first data byte of every packet: START opens a multi-packet message,
	 * IN_PROGRESS continues it, END closes it, and ONE carries a whole message in a single packet.
	 */
	private static final byte START_SEQUENCE = 0;
	private static final byte IN_PROGRESS = 1;
	private static final byte END_SEQUENCE = 2;
	private static final byte ONE_SEQUENCE = 3;
	/**
	 * Each packet spends this many bytes on the header, so it carries at most getMaxDataLength() -
	 * 1 bytes of payload.
	 */
	private static final int HEADER_LEN = 1;

	private static final Category cat = Category
			.getInstance(LrmpChannel.class.getName());

	private Reassembly reassembly;

	/**
	 * If the Lrmp session cannot be created, the error is only logged and lrmp stays null; start,
	 * stop and flush then do nothing, and send fails inside its own catch and only logs.
	 */
	public LrmpChannel(IChannelRemote subscriber, String mcastAddr,
			int port, int ttl) {

		this.subscriber = subscriber;
		LrmpProfile prof = lrmpCreateProfile();
		listSender = new Vector(2);
		try {
			lrmp = new Lrmp(mcastAddr, port, ttl, prof);
		} catch (LrmpException e) {
			cat.error("LrmpChannel constructor Exception :" + e.toString());
		}
	}

	/**
	 * Builds the session profile with fixed reliability, ordering, rate and window settings, and
	 * registers this channel as the event handler so that received packets and events come back
	 * through processData and processEvent.
	 */
	public LrmpProfile lrmpCreateProfile() {
		LrmpProfile profile = new LrmpProfile();
		profile.reliability = 3;
		profile.ordered = true;
		profile.throughput = 3;
		profile.minRate = 32;
		profile.maxRate = 256;
		profile.sendWindowSize = 64;
		profile.rcvWindowSize = 64;
		profile.rcvReportSelection = 1;
		profile.setEventHandler(this);
		return profile;
	}

	/**
	 * Example with a max data length of 1000: a 2500-byte input goes out as START with 999 bytes,
	 * IN_PROGRESS with 999, then END with 502, since 502 + 1 fits; a 999-byte input goes out as
	 * one ONE packet. Any exception stops the loop and is only logged, so a message can be left
	 * partly sent.
	 */
	public void send(byte[] input) {

		// fragment or not      
        try {
	        int remaining = input.length; // still bytes to send or not
                                        
			int soFar = 0;
            boolean isStartOfSequence = true;
            // A zero-length input skips the loop, so nothing is sent and only the flush runs.
            boolean isEndOfSequence = remaining <= 0; 

	        while (!isEndOfSequence) {
	            LrmpPacket lrmpPacket = new LrmpPacket();

	            byte[] buffer = lrmpPacket.getDataBuffer();
	            // Max length and offset are read from each new packet, so the header goes at
	            // offset and the payload at offset + HEADER_LEN.
	            int maxLength = lrmpPacket.getMaxDataLength();
	            int offset = lrmpPacket.getOffset(); 
	            int sizeToCopy = 0;
	
	            // The rest fits only if it leaves room for the header byte; that last packet is
	            // ONE if nothing was sent yet, otherwise END.
	            if (maxLength >= remaining + HEADER_LEN) {
	                sizeToCopy = remaining;
	                if (isStartOfSequence) {
	                    buffer[offset] = ONE_SEQUENCE;
	                }
	                else {
	                    buffer[offset] = END_SEQUENCE;
	                }
	                isEndOfSequence = true;
	            } else {
	                // Set header
	                if (isStartOfSequence) {
	                    buffer[offset] = START_SEQUENCE;
	                }
	                else {
	                    buffer[offset] = IN_PROGRESS;
	                }
	                isEndOfSequence = false;
	                sizeToCopy = maxLength - HEADER_LEN;
	            }
	
	            // Maj du buffer
	            System.arraycopy(input, soFar, buffer, offset + HEADER_LEN, sizeToCopy);
	            lrmpPacket.setDataLength(sizeToCopy + HEADER_LEN);
	            // Send the packet
	            lrmp.send(lrmpPacket);
	
	            soFar += sizeToCopy;
	            // This is recomputed from soFar rather than decremented, so it always equals the
	            // number of bytes not yet copied.
	            remaining = input.length - soFar;
	            if (isStartOfSequence) {
	                isStartOfSequence = false;
	            }
	        }
			    
	    } catch (Exception e) {
	        cat.error("LrmpChannel Send Data :" + e.toString());
	    }
	    
	    // The flush also runs after a failure, which pushes out whatever packets were already
	    // queued.
	    flush();
	}

	/**
	 * Only reliable packets are reassembled; unreliable ones are logged and dropped. The first
	 * packet from an unknown sender appends a new entity/Reassembly pair.
	 */
	public void processData(LrmpPacket pack) {

		if (!pack.isReliable()) {
			cat.error("Process data -> unreliable packet");

		} else {
			LrmpEntity leSender = pack.getSource();
			Reassembly reassemblyOfThisSender = null;

			int indexOfSender = -1;

			// Look into listSender if Reassembly is already present
			if (listSender.contains(leSender)) {
				indexOfSender = listSender.indexOf(leSender);
				reassemblyOfThisSender = (Reassembly) listSender
						.elementAt(indexOfSender + 1);

			} else { // add the Reassembly into listSender with key the source
				listSender.addElement(leSender);

				reassemblyOfThisSender = new Reassembly(leSender);

				listSender.addElement(reassemblyOfThisSender);

				indexOfSender = listSender.indexOf(leSender);
			}

			// control of id
			if (reassemblyOfThisSender.aSender.getID() != pack.getSource()
					.getID()) {
				cat.error("Process data -> Source ID error");

				Reassembly reassem = (Reassembly) listSender
						.elementAt(indexOfSender + 1);

				reassem.clean();

				listSender.removeElement(reassem);

				listSender.removeElement(leSender);
				return;
			}

			reassemblyOfThisSender.reassemblyData(pack);
		}
	}

	/**
	 * Event 1 carries an LrmpErrorEvent and event 2 an LrmpEntity. Both discard the sender's pair
	 * and its partial message, so a message cut off this way is never delivered. If the removal
	 * throws, the whole list is emptied, which drops every sender's partial message. Other event
	 * codes are ignored.
	 */
	public void processEvent(int event, Object arg) {

		switch (event) {
		case 1: // Rx failure
			LrmpErrorEvent err = (LrmpErrorEvent) arg;

			if (listSender.contains(err.source)) {
				Reassembly reassem = null;
				try {
					cat
							.error("ProcessEvent :Reception failure,serious network problem !!");
					int indexOfSender = listSender.indexOf(err.source);
					reassem = (Reassembly) listSender
							.elementAt(indexOfSender + 1);

					listSender.removeElement(err.source);
					listSender.removeElement(reassem);
					reassem.clean();
					reassem = null;

				} catch (Exception e) {
					listSender.removeAllElements();
				}
			}
			break;

		case 2: // sender departure

			LrmpEntity leSender = (LrmpEntity) arg;

			if (listSender.contains(leSender)) {
				Reassembly reassem = null;
				try {
					cat.error("ProcessEvent :Sender gone !!");
					int indexOfSender = listSender.indexOf(leSender);
					reassem = (Reassembly) listSender
							.elementAt(indexOfSender + 1);

					listSender.removeElement(leSender);
					listSender.removeElement(reassem);
					reassem.clean();
					reassem = null;

				} catch (Exception e) {
					listSender.removeAllElements();
				}
			}
			break;

		default:
			break;
		}
	}

	private void clean() {

	}

	public void start() {
		if (lrmp != null) {
			lrmp.start();
		}
	}

	/**
	 * The flush comes before stop so that queued packets go out before the session ends.
	 */
	public void stop() {
		if (lrmp != null) {
			lrmp.flush();
			lrmp.stop();
			clean();
		}
	}

	public void flush() {
		if (lrmp != null) {
			lrmp.flush();
		}
	}

	/**
	 * Holds per-sender state for one message at a time: chunks are kept in arrival order, their
	 * total length in lengthBufferReassembled, and isReassemblingInUse marks that a START arrived
	 * with no END yet.
	 */
	private class Reassembly {
		private Vector reassemblingStack = new Vector(1);
		private int lengthBufferReassembled = 0;
		private boolean isReassemblingInUse = false;
		private LrmpEntity aSender;

		public Reassembly(LrmpEntity le) {
			aSender = le;
		}

		void reassemblyData(LrmpPacket pack) {
			// take part infos from header
			byte buffer[] = pack.getDataBuffer();
			int offset = pack.getOffset();
			int dataLength = pack.getDataLength();

			// A packet holding only the header, or less, has no payload and is ignored.
			if (dataLength <= HEADER_LEN) {
				// nothing to store
				return;
			}

			dataLength = dataLength - HEADER_LEN;

			try {
				// reassembly process here
				switch (buffer[offset]) {
				// A START always throws away any unfinished message and begins a new stack, so a
				// message whose END was lost is replaced at the next START.
				case START_SEQUENCE:
					isReassemblingInUse = true;
					offset = offset + HEADER_LEN;
					reassemblingStack = new Vector(2);
					byte[] tab0 = new byte[dataLength];
					reassemblingStack.addElement(tab0);
					System.arraycopy(buffer, offset, tab0, 0, dataLength);
					lengthBufferReassembled = dataLength;
					break;

				case IN_PROGRESS:
					// After clean the stack is null, so middle fragments without a START are
					// dropped. A fresh Reassembly still has an empty stack and keeps them until a
					// START resets it.
					if (reassemblingStack == null) {
						// drop
					} else {
						offset = offset + HEADER_LEN;
						byte[] tab1 = new byte[dataLength];
						reassemblingStack.addElement(tab1);
						System.arraycopy(buffer, offset, tab1, 0, dataLength);
						lengthBufferReassembled += dataLength;
					}
					break;

				case END_SEQUENCE:
					// An END with no open START is dropped.
					if (isReassemblingInUse) {
						offset = offset + HEADER_LEN;
						byte[] tab2 = new byte[dataLength];
						reassemblingStack.addElement(tab2);
						System.arraycopy(buffer, offset, tab2, 0, dataLength);
						lengthBufferReassembled += dataLength;

						// Reassemblying stack
						byte[] tab = new byte[lengthBufferReassembled];
						// Example: chunks of 999, 999 and 502 bytes give a total of 2500 and are
						// copied to offsets 0, 999 and 1998 before the whole array is published.
						int chave = 0;
						for (int i = 0; i < reassemblingStack.size(); i++) {
							byte[] t = (byte[]) reassemblingStack.elementAt(i);
							System.arraycopy(t, 0, tab, chave, t.length);
							chave += t.length;
						}

						subscriber.remotePublish_OneWay(tab);
						// This resets the stack to null, so the next multi-packet message needs a
						// new START.
						clean();
					}
					break;

				// A ONE packet is published at once and leaves any message under way untouched.
				case ONE_SEQUENCE:
					offset = offset + HEADER_LEN;
					byte[] tabOne = new byte[dataLength];
					System.arraycopy(buffer, offset, tabOne, 0, dataLength);
					subscriber.remotePublish_OneWay(tabOne);
					break;

				default:
					break;
				}

			} catch (Exception e) {
				// Errors from copying or from the subscriber are only logged; the packet is lost
				// and the partial state stays as it was.
				cat.error("LrmpChannel receive data Exception:" + e.toString());
			}

		}

		/**
		 * Runs only while a message is open: it drops the stored chunks and nulls the stack.
		 */
		private void clean() {
			if (isReassemblingInUse) {
				synchronized (reassemblingStack) {

					isReassemblingInUse = false;
					reassemblingStack.removeAllElements();
					reassemblingStack = null;
				}
			}
		}

	}

}
