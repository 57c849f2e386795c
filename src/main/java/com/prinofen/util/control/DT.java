package com.prinofen.util.control;

/**
 * Table des types de donnees (codes DT) : nom, taille en octets, valeur maximale.
 * Code 0 = pas de type.
 */
public class DT
{
    public static final short BOOL = 1;
    public static final short EBOOL = 25;

    /**
     * The three tables are indexed by DT code and keep the same length (26); a null name or size 0
     * marks an unused code.
     */
    private static final String NAMES[] = {
        null, "BOOL", "SINT", "USINT", "INT", "UINT", "DINT", "UDINT", "REAL", "STRING",
        "TIME", null, null, null, "DATE", "TOD", "DT", null, null, null,
        null, "BYTE", "WORD", "DWORD", null, "EBOOL" };

    private static final int SIZES[] = {
        0, 1, 1, 1, 2, 2, 4, 4, 4, 1,
        4, 0, 0, 0, 4, 4, 8, 0, 0, 0,
        0, 1, 2, 4, 0, 1 };

    /**
     * 0 where no maximum is kept, as for REAL and DT.
     */
    private static final long MAX_VALUES[] = {
        0, 1, 127, 255, 32767, 65535, 2147483647L, 4294967295L, 0, 255,
        4294967295L, 0, 0, 0, 4294967295L, 4294967295L, 0, 0, 0, 0,
        0, 255, 65535, 4294967295L, 0, 1 };

    /** code du type de nom name, 0 si inconnu */
    public static short toDT(String name)
    {
        if (name == null)
            return 0;
        // Starts at 1, so a match never returns 0; null entries never match. Example: "word" gives
        // 22.
        for (short i = 1; i < NAMES.length; i++) {
            if (name.equalsIgnoreCase(NAMES[i]))
                return i;
        }
        return 0;
    }

    /** nom du type de code type, null si inconnu */
    public static String toName(short type)
    {
        if (type < 0 || type >= NAMES.length)
            return null;
        return NAMES[type];
    }

    /** taille en octets */
    public static int getSize(short type)
    {
        if (type < 0 || type >= SIZES.length)
            return 0;
        return SIZES[type];
    }

    /** valeur maximale (1 pour les booleens) */
    public static long maxValue(short type)
    {
        if (type < 0 || type >= MAX_VALUES.length)
            return 0;
        return MAX_VALUES[type];
    }

    /** faux pour les types non signes (USINT, UINT, UDINT, BYTE, WORD, DWORD) */
    public static boolean isSigned(String name)
    {
        switch (toDT(name)) {
        // USINT, UINT, UDINT, BYTE, WORD, DWORD; an unknown name counts as signed.
        case 3: case 5: case 7: case 21: case 22: case 23:
            return false;
        default:
            return true;
        }
    }
}
