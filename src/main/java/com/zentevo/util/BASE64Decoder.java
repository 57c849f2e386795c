package com.zentevo.util;

import java.io.IOException;

/**
 * Reads what BASE64Encoder writes (line breaks and other characters outside
 * the base64 alphabet are skipped).
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
	    try {
		return java.util.Base64.getMimeDecoder().decode(data);
	    } catch (IllegalArgumentException e) {
		// Malformed input, such as bad padding, surfaces as IOException rather than
		// IllegalArgumentException.
		throw new IOException(e.getMessage());
	    }
	}
}
