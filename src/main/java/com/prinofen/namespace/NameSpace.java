/*
 * Loads a symbol table from namspace.dat and keeps four things: persistent variables by name, the
 * register ranges, the version signature and the trailing configuration fields. isReadOnly parses
 * a variable address into a region and a number, then checks it against those ranges. clear()
 * resets all state; it runs in the constructor and again before every load, so a failed or missing
 * load leaves an empty name space.
 */
package com.prinofen.namespace;

import com.prinofen.misc.GlobalConfig;
import com.prinofen.vars.RegisterItem;
import com.prinofen.vars.VarInfo;
import com.zentevo.framework.TFProcess;
import com.zentevo.framework.server.ServerProcess;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Name space holding the variable symbols, the register ranges and the
 * version signature read from the name space file.
 */
public class NameSpace implements VarLookupInterface {

	protected String configName;
	protected Hashtable vars;
	protected Vector regs;
	protected VerInfo info;
	protected int access;
	protected boolean fUnity;
	protected Locale locale;


	/**
	 * Create a default (empty) name space.
	 */
	public NameSpace() {
		// The locale is taken once, at construction; later GlobalConfig.setLanguage calls do not
		// change it.
		this(GlobalConfig.getLocale());
	}

	public NameSpace(final Locale l) {
		locale = l;
		// Sets up empty collections so get, isReadOnly and the enumerations work before init() is
		// ever called.
		clear();
	}

	public VerInfo getVerInfo() {
		return info;
	}

	public int getAccessLevel() {
		return access;
	}

	public VarInfo get(String name) {
		return (VarInfo) vars.get(name);
	}

	@Override
	public boolean isReadOnly(String name, final int type) {
		String sReg;
		int nReg;
		try {
			final int ofs, len;
			// A Unity address starts with '%'. If the third character is a digit, the region is
			// one character; otherwise it is two. For example, "%M5" gives region "M" and number
			// 5, while "%MW100" gives region "MW" and number 100. In short form, a ".n" suffix is
			// cut first, so "%MW10.3" becomes "%MW10".
			if (name.charAt(0) == '%') { // Unity
				ofs = 1;
				len = Character.isDigit(name.charAt(2)) ? 2 : 3;
				if (fUnity) { // short form
					final int ix = name.lastIndexOf('.');
					if (ix > 0)
						name = name.substring(0, ix);
				}

			}
			else { // Classic
				// A classic address has a one-character region followed by the number: "W12" gives
				// region "W" and number 12.
				ofs = 0;
				len = 1;
			}
			sReg = name.substring(ofs, len);
			nReg = Integer.parseInt(name.substring(len));
			// Unity region names are mapped to classic ones so that the same RegisterItem ranges
			// apply.
			if (fUnity) {// normalize to Classic
				sReg = normalizeRegion(sReg);
			}
		} catch (final Exception e) { //bad format
			// Any parse failure, such as an empty name or a non-numeric tail, counts as read-only.
			return true;
		}

		// A name is writable only if some range contains its region, number and type; with no
		// ranges loaded, everything is read-only.
		final int n = regs.size();
		for (int i = 0; i < n; i++) {
			final RegisterItem ri = (RegisterItem) regs.elementAt(i);
			if (ri.contains(sReg, nReg, type)) {
				return false;
			}
		}
		return true;
	}

	public Hashtable getVars() {
		return vars;
	}

	/**
	 * Get enumeration of symbols.
	 */
	public Enumeration getSymbols() {
		return vars.elements();
	}

	/**
	 * Get symbol count.
	 */
	public int getSymbolCount() {
		return vars.size();
	}

	/**
	 * Get a configuration name (PLC name) for this name space.
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * Initialization.
	 */
	public void init() throws IOException {
		BufferedReader br = null;
		try {
			final String path = ((ServerProcess) TFProcess
					.getProcess()).getPath();
			clear();
			// A null or empty server path means the file is opened relative to the working
			// directory.
			if (null == path || path.length() == 0)
				br = new BufferedReader(new FileReader("namspace.dat"));
			else
				br = new BufferedReader(new FileReader(
						path + "/" + "namspace.dat"));
			if (null == br)
				return;
			init(br);
		} catch (final FileNotFoundException fnf) {
			// no name space file: stay empty
		} catch (final IOException ioe) {
			// Discards partly loaded data before rethrowing; finally still closes the reader.
			clear();
			throw ioe;
		} finally {
			if (null != br)
				br.close();
		}
	}

	protected void clear() {
		vars = new Hashtable();
		regs = new Vector();
		info = null;
		access = 0;
		fUnity = false;
		configName = "";
	}

	/**
	 * The file must be read in this order: version line, variable count, variable records,
	 * register count, register records, config name, access level, unity flag. A non-numeric count
	 * throws NumberFormatException.
	 */
	protected void init(final BufferedReader br) throws IOException {
		// VerInfo
		info = new VerInfo();
		// info becomes null when the version line is missing or holds only '|' separators.
		if (!info.readData(br))
			info = null;

		int i;
		final int nVars = Integer.parseInt(br.readLine());
	
		for (i = 0; i < nVars; i++) {
			final VarInfo vi = new VarInfo();
			vi.readData(br);
			// Only persistent variables are kept; a later record with the same name replaces an
			// earlier one.
			if (vi.isPersistent())
				vars.put(vi.getName(), vi);
		}

		final int nRegs = Integer.parseInt(br.readLine());
		for (i = 0; i < nRegs; i++) {
			final RegisterItem ri = new RegisterItem();
			ri.readData(br);
			regs.addElement(ri);
		}

		// configName
		configName = br.readLine();

		// Access level and unity flag are optional trailing lines. A missing or bad access line
		// leaves 0. Boolean.valueOf gives false for anything but "true" in any case, null
		// included.
		try {
			access = Integer.parseInt(br.readLine());
		} catch (final Exception e) {
			// reading in Unknown; do nothing
		}
		try {
			fUnity = Boolean.valueOf(br.readLine()).booleanValue();
		} catch (final Exception e) {
			// reading in Unknown; do nothing
		}
	}

	// unity -> classic
	static String normalizeRegion(final String region) {
		// "MD", "MF" and "4" map to "MW"; "SD" and "SF" map to "SW"; "0" maps to "M"; any other
		// region is returned unchanged.
		if (region.equals("MD") || region.equals("MF") || region.equals("4"))
			return "MW";
		if (region.equals("SD") || region.equals("SF"))
			return "SW";
		if (region.equals("0"))
			return "M";
		return region;
	}
}
