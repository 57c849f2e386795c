package com.zentevo.orb.space;

import java.io.ByteArrayOutputStream;

/**
 * This class makes available a single (shared) copy of a buffer.
 * This allowes to save a copy of this buffer 
 */
public class TFByteArrayOutputStream extends ByteArrayOutputStream {

	public TFByteArrayOutputStream() {
		super();
	}

	/**
	 * Returns the single (shared buffer)
	 */
	public synchronized byte[] toByteArray() {
		// Returns the internal array itself. Only its first size() bytes are written data.
		return buf;
	}
}
