/*
 * Converts raw numeric values to display strings and back, choosing the layout from a format code
 * (the public constants below) and a numeric data-type code. formatValue and parseValue are meant
 * as inverses: each switches on the format and then on the type code, which sets the byte width,
 * the bounds and the packing. Date and time values use hex digits that are read as decimal digits,
 * so the hex formatting path also serves the date layout. The only shared state is one
 * DecimalFormat instance, guarded by a lock in formatReal.
 */
package com.prinofen.util.control;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Holds only static helpers and constants; the format codes index nothing here, but N_FMTS must
 * stay one past the highest code.
 */
public class FT {
    public static final int NOFMT = 0;
    public static final int BOOL = 1;
    public static final int DEC = 2;
    public static final int HEX = 3;
    public static final int BIN = 4;
    public static final int REAL = 5;
    public static final int ASCII = 6;
    public static final int TIME = 7;
    public static final int DATE = 8;
    public static final int N_FMTS = 9; // ATTENTION_DERNIER INDEX +1 !!!
    /**
     * Upper bounds for the unsigned decimal and duration checks in parseValue, compared after
     * widening to long.
     */
    private static final short MAX_USHORT = 0x00ff; // unsigned short 255
    private static final int MAX_UINT = 0x0000ffff; // unsigned int 65535
    private static final long MAX_UDINT = 0x00000000ffffffffL; // unsigned
																// double int
																// 4294967295
    private static final String ZEROES = "0000000000000000"
	    + "0000000000000000";
    /**
     * Largest day per month, indexed by the month read as hex, so "12" gives index 0x12 = 18; the
     * zero entries at 10 to 15 make any day fail there, and index 2 allows 29 in every year.
     */
    private static final int[] maxDay = { 0, 0x31, 0x29, 0x31, 0x30, 0x31,
	    0x30, 0x31, 0x31, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x31,
	    0x30, 0x31 };
    /**
     * One shared formatter from the default locale, so the decimal separator of formatReal output
     * follows that locale.
     */
    private static final DecimalFormat formatter = (DecimalFormat) NumberFormat
	    .getInstance();

    static {
	// Grouping is off so 12345.6 prints without a thousands separator, and at least one fraction
	// digit keeps 5 as "5.0".
	formatter.setGroupingUsed(false);
	formatter.setMinimumFractionDigits(1);
    }

    /**
     * formatValue : Donne en String la representation de la donnée avec le
     * format souhaité
     * 
     * @param val
     *            la valeur à formater
     * @param fmt
     *            le format souhaité
     * @param dataType
     *            le type de la donnée
     * @return String
     */
    public static String formatValue(Number val, int fmt, short dataType) {
	// A null val throws NullPointerException on every path, since each branch calls a method on
	// it.
	String s = null;
	switch (fmt) {
	case BOOL: {
	    s = val.toString();
	    break;
	}
	case REAL: {
	    s = formatReal(val.doubleValue());
	    break;
	}
	case HEX:
	case BIN: {
	    // Masking to the type's byte width drops sign extension, so a one-byte -1 prints as "FF"
	    // instead of sixteen F's.
	    long v = val.longValue();
	    int sigLen;
	    switch (dataType) {
	    case 1:
		return val.toString();
	    case 2:
	    case 3:
		v &= 0x000000ffL;
		sigLen = 1;
		break;
	    case 4:
	    case 5:
		v &= 0x0000ffffL;
		sigLen = 2;
		break;
	    case 6:
	    case 7:
	    case 10:
	    case 14:
	    case 15:
		v &= 0xffffffffL;
		sigLen = 4;
		break;
	    case 16:
		sigLen = 8;
		break;
	    default:
		return "????";
	    }
	    // sigLen est en octets : nombre de chiffres selon la base
	    int nDigits = (fmt == HEX) ? sigLen * 2 : sigLen * 8;
	    // Example: type 4, value 0xAB, HEX gives "AB", then padding to 2 * 2 = 4 digits gives
	    // "00AB".
	    s = (fmt == HEX) ? Long.toHexString(v).toUpperCase() : Long
		    .toBinaryString(v);
	    // ZEROES holds 32 zeros, so a 64-digit binary string for type 16 may take two passes of
	    // this loop.
	    while (s.length() < nDigits) {
		s = ZEROES.substring(0,
			Math.min(ZEROES.length(), nDigits - s.length())) + s;
	    }
	    break;
	}
	case DEC: {
	    switch (dataType) {
	    case 14:
	    case 15:
	    case 16:
		// Types 14, 15 and 16 hold digit-packed dates or times, so their decimal view is the hex
		// string.
		s = formatValue(val, HEX, dataType);
		break;
	    case 8:
		s = formatReal(val.doubleValue());
		break;
	    default:
		s = val.toString();
	    }
	    break;
	}
	case ASCII: {
	    long v = val.longValue();
	    int nLen;
	    int i;
	    byte[] buf = null;
	    switch (dataType) {
	    case 2:
	    case 3:
		nLen = 1;
		buf = new byte[nLen];
		buf[0] = (byte) v;
		break;
	    case 4:
	    case 5:
		nLen = 2;
		buf = new byte[nLen];
		buf[0] = (byte) (v >> 8);
		buf[1] = (byte) v;
		break;
	    case 6:
	    case 7:
		nLen = 4;
		buf = new byte[nLen];
		buf[0] = (byte) (v >> 24);
		buf[1] = (byte) (v >> 16);
		buf[2] = (byte) (v >> 8);
		buf[3] = (byte) v;
		break;
	    default:
		return "????";
	    }
	    for (i = 0; i < nLen; i++) {
		// Bytes are signed, so 128 to 255 are negative and fail the lower test; every
		// non-printable byte becomes '?' (63).
		if (buf[i] < (byte) 32 || buf[i] > (byte) 126) {
		    buf[i] = (byte) 63;
		}
	    }
	    s = new String(buf);
	    break;
	}
	case TIME: {
	    long x = val.longValue();
	    // Splits a millisecond count into units; example 90061001 gives 1 d, 1 h, 1 m, 1 s, 1 ms,
	    // shown as "1d_1h_1m_1s_1ms".
	    long dd = x / 86400000L;
	    x %= 86400000L;
	    long hh = x / 3600000L;
	    x %= 3600000L;
	    long mm = x / 60000L;
	    x %= 60000L;
	    long ss = x / 1000L;
	    x %= 1000L;
	    long msec = x;
	    // Output starts at the largest nonzero unit and runs down to the smallest nonzero unit,
	    // keeping zeros between them: 3600005 gives "1h_0m_0s_5ms".
	    if (dd > 0) {
		if (msec > 0) {
		    s = dd + "d_" + hh + "h_" + mm + "m_" + ss + "s_" + msec
			    + "ms";
		} else if (ss > 0) {
		    s = dd + "d_" + hh + "h_" + mm + "m_" + ss + "s";
		} else if (mm > 0) {
		    s = dd + "d_" + hh + "h_" + mm + "m";
		} else if (hh > 0) {
		    s = dd + "d_" + hh + "h";
		} else {
		    s = dd + "d";
		}
	    } else if (hh > 0) {
		if (msec > 0) {
		    s = hh + "h_" + mm + "m_" + ss + "s_" + msec + "ms";
		} else if (ss > 0) {
		    s = hh + "h_" + mm + "m_" + ss + "s";
		} else if (mm > 0) {
		    s = hh + "h_" + mm + "m";
		} else {
		    s = hh + "h";
		}
	    } else if (mm > 0) {
		if (msec > 0) {
		    s = mm + "m_" + ss + "s_" + msec + "ms";
		} else if (ss > 0) {
		    s = mm + "m_" + ss + "s";
		} else {
		    s = mm + "m";
		}
	    } else if (ss > 0) {
		if (msec > 0) {
		    s = ss + "s_" + msec + "ms";
		} else {
		    s = ss + "s";
		}
	    } else {
		s = msec + "ms";
	    }
	    break;
	}
	case DATE: {
	    // Relies on the HEX path's fixed width: 8 digits for types 14 and 15, 16 digits for type
	    // 16.
	    s = formatValue(val, HEX, dataType);
	    switch (dataType) {
	    case 16:
		// Example: 0x2024031514305900 gives "2024-03-15-14:30:59"; the last two digits are
		// dropped.
		s = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s
			.substring(6, 8) + "-" + s.substring(8, 10) + ":"
			+ s.substring(10, 12) + ":" + s.substring(12, 14);
		break;
	    case 14:
		s = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, 8);
		break;
	    case 15:
		// The time is the top three digit pairs of the 8-digit word, so 0x14305900 gives
		// "14:30:59".
		s = s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
		break;
	    }
	    break;
	}
	default:
	    s = val.toString();
	}
	return s;
    }

    /**
     * Formatage standard des nombres réels
     * 
     * @param dVal
     *            double donné à formater
     * @return String donnant une représentation du nombre sous format standard
     */
    private static String formatReal(double dVal) {
	String sRet;
	double dAbsVal = Math.abs(dVal);
	// Zero and magnitudes outside [1e-5, 1e5) use Float's own text, so 0 gives "0.0" and 123456
	// gives "123456.0".
	if (dAbsVal < 1.E-5 || dAbsVal >= 100000.) {
	    sRet = String.valueOf((float) dVal);
	} else {
	    // The maximum fraction digits are set on the shared formatter right before formatting, so
	    // both steps run under one lock.
	    synchronized (formatter) {
		// The digit limit falls as the magnitude grows, giving about six significant digits:
		// 12.3456789 gets 4 decimals, "12.3457".
		if (dAbsVal >= 10000.) {
		    formatter.setMaximumFractionDigits(1);
		} else if (dAbsVal >= 1000.) {
		    formatter.setMaximumFractionDigits(2);
		} else if (dAbsVal >= 100.) {
		    formatter.setMaximumFractionDigits(3);
		} else if (dAbsVal >= 10.) {
		    formatter.setMaximumFractionDigits(4);
		} else {
		    formatter.setMaximumFractionDigits(5);
		}
		sRet = formatter.format(dVal);
	    }
	}
	return sRet;
    }

    /**
     * parseValue : Analyse la chaine selon le format et le type de donnée
     * 
     * @param valueString
     *            la chaine à analyser
     * @param fmt
     *            le format de la chaine
     * @param dataType
     *            le type de la donnée
     * @return Number, ou null si la chaine n'est pas valide
     */
    public static Number parseValue(String valueString, int fmt, short dataType) {
	// A null or empty string yields null; a rejected bound also yields null, but malformed digits
	// throw NumberFormatException from the library parse calls.
	if (valueString == null || valueString.length() == 0) {
	    return null;
	}
	Number val = null;
	switch (fmt) {
	case BOOL: {
	    if (dataType != 1) {
		break;
	    }
	    // Only type 1 is accepted, and only the values 0 and 1.
	    Byte b = Byte.valueOf(valueString);
	    if (b.intValue() != 0 && b.intValue() != 1) {
		break;
	    }
	    val = b;
	    break;
	}
	case REAL: {
	    if (dataType != 8) {
		break;
	    }
	    val = Float.valueOf(valueString);
	    break;
	}
	case HEX:
	case BIN: {
	    int radix;
	    long maxVal;
	    Number x;
	    radix = (fmt == HEX ? 16 : 2);
	    switch (dataType) {
	    case 2:
	    case 3:
		maxVal = 0x000000ffL;
		// Parsing into a wider type than needed lets the range check below see out-of-range input:
		// "1FF" as type 2 parses to 511 and is rejected.
		x = Short.valueOf(valueString, radix);
		break;
	    case 4:
	    case 5:
		maxVal = 0x0000ffffL;
		x = Integer.valueOf(valueString, radix);
		break;
	    case 6:
	    case 7:
	    case 10:
	    case 14:
	    case 15:
		maxVal = 0xffffffffL;
		x = Long.valueOf(valueString, radix);
		break;
	    case 16: {
		// pas de controle de bornes sur 64 bits
		return Long.valueOf(valueString, radix);
	    }
	    default:
		return null;
	    }
	    // A leading minus parses to a negative number and is rejected here.
	    if (x.longValue() < 0 || x.longValue() > maxVal) {
		break;
	    }
	    val = x;
	    break;
	}
	case DEC: {
	    switch (dataType) {
	    // Signed types 2, 4 and 6 rely on the Byte, Short and Integer parse for their range; the
	    // unsigned types 3, 5, 7 and 10 are parsed one size wider and checked against the MAX
	    // constants.
	    case 2: {
		Byte b = Byte.valueOf(valueString);
		val = b;
		break;
	    }
	    case 3: {
		Short s = Short.valueOf(valueString);
		if (s.intValue() < 0 || s.intValue() > MAX_USHORT) {
		    break;
		}
		val = s;
		break;
	    }
	    case 4: {
		Short s = Short.valueOf(valueString);
		val = s;
		break;
	    }
	    case 5: {
		Integer i = Integer.valueOf(valueString);
		if (i.intValue() < 0 || i.intValue() > MAX_UINT) {
		    break;
		}
		val = i;
		break;
	    }
	    case 6: {
		Integer i = Integer.valueOf(valueString);
		val = i;
		break;
	    }
	    case 7:
	    case 10: {
		Long l = Long.valueOf(valueString);
		if (l.longValue() < 0 || l.longValue() > MAX_UDINT) {
		    break;
		}
		val = l;
		break;
	    }
	    default:
		return null;
	    }
	    break;
	}
	case ASCII: {
	    int i;
	    int nLen = valueString.length();
	    // Trailing spaces are dropped, then each case pads with spaces to its width, so "A" and "A
	    // " give the same value.
	    while (nLen > 0 && valueString.charAt(nLen - 1) == ' ') {
		--nLen;
	    }
	    StringBuffer sb = new StringBuffer(nLen > 0 ? valueString.substring(
		    0, nLen) : "");
	    switch (dataType) {
	    case 2:
	    case 3: {
		if (sb.length() > 1) {
		    break;
		}
		sb.append(" ");
		// An all-space or empty input reduces to the single padding space.
		val = new Byte((byte) sb.charAt(0));
		break;
	    }
	    case 4:
	    case 5: {
		if (sb.length() > 2) {
		    break;
		}
		sb.append("  ");
		// Characters are packed big-endian, mirroring formatValue: type 4, "A" becomes 'A' then '
		// ', so (65 << 8) | 32 = 16672.
		i = (int) (sb.charAt(0)) << 8;
		i |= (int) (sb.charAt(1));
		val = new Short((short) i);
		break;
	    }
	    case 6:
	    case 7: {
		if (sb.length() > 4) {
		    break;
		}
		sb.append("    ");
		i = (int) (sb.charAt(0)) << 24;
		i |= (int) (sb.charAt(1)) << 16;
		i |= (int) (sb.charAt(2)) << 8;
		i |= (int) (sb.charAt(3));
		val = new Integer(i);
		break;
	    }
	    default:
		return null;
	    }
	    break;
	}
	case TIME: {
	    long dd = 0;
	    long hh = 0;
	    long mm = 0;
	    long ss = 0;
	    long msec = 0;
	    long nval = 0;
	    // At most five underscore-separated tokens are accepted; a sixth returns null.
	    String[] elem = new String[5];
	    StringTokenizer st = new StringTokenizer(valueString.trim()
		    .toLowerCase(), "_", false);
	    int n = 0;
	    while (st.hasMoreTokens()) {
		if (n >= elem.length) {
		    return null;
		}
		elem[n++] = st.nextToken();
	    }
	    for (int i = 0; i < n; i++) {
		// Tokens may come in any order, and a repeated unit keeps its last value; "5ms" fails the
		// "m" and "s" tests and reaches the "ms" branch.
		if (elem[i].endsWith("d") && elem[i].length() > 1) {
		    dd = Long.parseLong(elem[i].substring(0,
			    elem[i].length() - 1));
		    if (dd < 0) {
			return null;
		    }
		} else if (elem[i].endsWith("h") && elem[i].length() > 1) {
		    hh = Long.parseLong(elem[i].substring(0,
			    elem[i].length() - 1));
		    if (hh < 0) {
			return null;
		    }
		} else if (elem[i].endsWith("m") && elem[i].length() > 1) {
		    mm = Long.parseLong(elem[i].substring(0,
			    elem[i].length() - 1));
		    if (mm < 0) {
			return null;
		    }
		} else if (elem[i].endsWith("s") && !elem[i].endsWith("ms")
			&& elem[i].length() > 1) {
		    ss = Long.parseLong(elem[i].substring(0,
			    elem[i].length() - 1));
		    if (ss < 0) {
			return null;
		    }
		} else if (elem[i].endsWith("ms") && elem[i].length() > 2) {
		    msec = Long.parseLong(elem[i].substring(0,
			    elem[i].length() - 2));
		    if (msec < 0) {
			return null;
		    }
		} else {
		    return null;
		}
	    }
	    // Example: "1h_30s" gives 3600000 + 30000 = 3630000, which fits type 7 but exceeds the
	    // bound for type 5.
	    nval = dd * 86400000 + hh * 3600000 + mm * 60000 + ss * 1000
		    + msec;
	    Long l = new Long(nval);
	    // Every accepted duration is returned as a Long, whatever the type code.
	    switch (dataType) {
	    case 3: {
		if (l > MAX_USHORT) {
		    break;
		}
		val = l;
		break;
	    }
	    case 5: {
		if (l > MAX_UINT) {
		    break;
		}
		val = l;
		break;
	    }
	    case 7:
	    case 10: {
		if (l > MAX_UDINT) {
		    break;
		}
		val = l;
		break;
	    }
	    default:
		return null;
	    }
	    break;
	}
	case DATE: {
	    switch (dataType) {
	    case 14: {
		String y;
		String m;
		String d;
		try {
		    StringTokenizer st = new StringTokenizer(valueString, "-");
		    y = st.nextToken();
		    m = st.nextToken();
		    d = st.nextToken();
		    if (st.hasMoreTokens()) {
			return null;
		    }
		} catch (NoSuchElementException e) {
		    return null;
		}
		// Single-digit month or day is padded, so "2024-3-5" becomes "20240305".
		if (m.length() == 1) {
		    m = "0" + m;
		}
		if (d.length() == 1) {
		    d = "0" + d;
		}
		if (y.length() != 4 || m.length() != 2 || d.length() != 2) {
		    return null;
		}
		String v = y + m + d;
		for (int i = 0; i < v.length(); i++) {
		    if (!Character.isDigit(v.charAt(i))) {
			return null;
		    }
		}
		// Decimal digits are read as hex to keep one digit per nibble: year 2024 becomes 0x2024,
		// checked against 0x1990 to 0x2089.
		int yi = Integer.parseInt(y, 16);
		int mi = Integer.parseInt(m, 16);
		int di = Integer.parseInt(d, 16);
		if (yi < 0x1990 || yi > 0x2089) {
		    return null;
		}
		if (mi < 1 || mi > 18) {
		    return null;
		}
		// Example: month 3 gives maxDay[3] = 0x31, so day "31" (0x31) passes and "32" fails.
		if (di < 1 || di > maxDay[mi]) {
		    return null;
		}
		val = Integer.valueOf(v, 16);
		break;
	    }
	    case 15: {
		String hh;
		String mm;
		String ss;
		try {
		    StringTokenizer st = new StringTokenizer(valueString, ":");
		    hh = st.nextToken();
		    mm = st.nextToken();
		    ss = st.nextToken();
		    if (st.hasMoreTokens()) {
			return null;
		    }
		} catch (NoSuchElementException e) {
		    return null;
		}
		if (hh.length() == 1) {
		    hh = "0" + hh;
		}
		if (mm.length() == 1) {
		    mm = "0" + mm;
		}
		if (ss.length() == 1) {
		    ss = "0" + ss;
		}
		if (hh.length() != 2 || mm.length() != 2 || ss.length() != 2) {
		    return null;
		}
		// The time is stored with two trailing zero digits: "9:5:7" becomes 0x09050700, the same
		// layout the DATE formatter reads back.
		String v = hh + mm + ss + "00";
		for (int i = 0; i < v.length(); i++) {
		    if (!Character.isDigit(v.charAt(i))) {
			return null;
		    }
		}
		// The limits 0x23 and 0x59 are 23 and 59 read as digit pairs; a pair such as "60" fails
		// them.
		int i = Integer.parseInt(hh, 16);
		int j = Integer.parseInt(mm, 16);
		int k = Integer.parseInt(ss, 16);
		if (i < 0 || i > 0x23) {
		    return null;
		}
		if (j < 0 || j > 0x59) {
		    return null;
		}
		if (k < 0 || k > 0x59) {
		    return null;
		}
		val = Integer.valueOf(v, 16);
		break;
	    }
	    case 16: {
		// The last '-' separates the date part from the time part, since the date itself contains
		// dashes; a dash at either end is rejected.
		int p = valueString.lastIndexOf('-');
		if (p <= 0 || p >= valueString.length() - 1) {
		    return null;
		}
		Number day = parseValue(valueString.substring(0, p), DATE,
			(short) 14);
		if (day == null) {
		    return null;
		}
		Number time = parseValue(valueString.substring(p + 1), DATE,
			(short) 15);
		if (time == null) {
		    return null;
		}
		// The date word goes in the high 32 bits and the time word in the low 32, matching the
		// 16-digit type 16 layout of formatValue.
		long lval = (day.longValue() << 32)
			| (time.longValue() & 0x00000000ffffffffL);
		val = new Long(lval);
		break;
	    }
	    default:
		return null;
	    }
	}
	}
	return val;
    } // parseValue()
} // FT
