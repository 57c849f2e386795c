/*
 * Encodes bytes as Base64 text; the instance method wraps the static one, which can also append to
 * a buffer the caller supplies.
 */
package com.zentevo.util;

public class BASE64Encoder {

	static final char[] charTab =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();


	public String encode(final byte data[]) {
	    StringBuffer returnValue = encode(data, 0, data.length, null);
	    return returnValue.toString();
	}


    /** Inserts a crlf after every 15 groups of four symbols and writes to
     * the existing stringbuffer. If stringbuffer is null creates a new one.
     */
    public static StringBuffer encode(final byte data[], int off, int len, StringBuffer buf) {

	if (buf == null) {
	    buf = new StringBuffer(data.length * 3 / 2);
	}

	// Last index where a full 3-byte group can start; each group is packed into 24 bits and split
	// into four 6-bit table indices, e.g. bytes 0x4D 0x61 0x6E give 19, 22, 5, 46, which is
	// "TWFu".
	int end = off + len - 3;
	int i = off;
	int n = 0;

	while (i <= end) {
	    int d = (((data[i] & 0x0ff) << 16) | ((data[i + 1] & 0x0ff) << 8)
		    | (data[i + 2] & 0x0ff));

	    buf.append(charTab[(d >> 18) & 63]);
	    buf.append(charTab[(d >> 12) & 63]);
	    buf.append(charTab[(d >> 6) & 63]);
	    buf.append(charTab[(d >> 0) & 63]);

	    i += 3;
	    // n counts the groups on the current line, so the CRLF follows every 15th group (60
	    // symbols), even when that group is the last one.
	    if (n++ >= 14) {
		n = 0;
		buf.append("\r\n");
	    }
	}

	if (i == off + len - 2) {
	    int d = ((data[i] & 0x0ff) << 16) | ((data[i + 1] & 0x0ff) << 8);

	    buf.append(charTab[(d >> 18) & 63]);
	    buf.append(charTab[(d >> 12) & 63]);
	    buf.append(charTab[(d >> 6) & 63]);
	    buf.append("=");

	} else if (i == off + len - 1) {
	    int d = (data[i] & 0x0ff) << 16;

	    buf.append(charTab[(d >> 18) & 63]);
	    buf.append(charTab[(d >> 12) & 63]);
	    buf.append("==");
	}

	return buf;
    }
}
