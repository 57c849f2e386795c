/*
 * Keeps process-wide settings (FTP root, login and password, password file path, language and
 * locale) in static fields. Every accessor except the polling delay fields is synchronized on the
 * class, so these reads and writes run one at a time. Setting the language also rebuilds the
 * locale, which other code reads, for example the default NameSpace constructor.
 */
package com.prinofen.misc;

import java.util.Locale;

/**
 * Thread safe global config to set structural parameters.
 */
public final class GlobalConfig {
    public static int MIN_POLLING_DELAY = 10;
    public static int MAX_POLLING_DELAY = 10000;

    private static String m_ftpRoot = "";
    /**
     * Login and password stay null until their setters run; after that they are never null,
     * because a null argument is replaced by a fixed default.
     */
    private static String m_ftpLogin = null;
    private static String m_ftpPassword = null;
    private static String m_passFile = "rdt/password.rde";
    private static String m_language = "en";
    private static Locale m_locale = Locale.getDefault();

    public synchronized static void setFtpRoot(String ftpr){
        m_ftpRoot = (ftpr == null) ? "" : ftpr;
    }
    public synchronized static String getFtpRoot(){
        return m_ftpRoot;
    }

    public synchronized static void setFtpUser(String ftpl){
        m_ftpLogin = (ftpl == null) ? "sysdiag" : ftpl;
    }
    public synchronized static String getFtpUser(){
        return m_ftpLogin;
    }

    public synchronized static void setFtpPassword(String ftpw){
        m_ftpPassword = ftpw == null ? "<ftp-password>" : ftpw;
    }
    public synchronized static String getFtpPassword(){
        return m_ftpPassword;
    }

    public synchronized static void setPasswordFile(String pfile){
        // Unlike the other setters, a null argument is stored as is.
        m_passFile = pfile;
    }
    public synchronized static String getPasswordFile(){
        return m_passFile;
    }

    public synchronized static void setLanguage(String lang){
        if (lang != null) {
            // Accepts either the English name or the two-letter code, ignoring case: "German" or
            // "DE" both give "de". Any other string, and null, falls back to "en".
            if (lang.equalsIgnoreCase("french") || lang.equalsIgnoreCase("fr"))
                m_language = "fr";
            else if (lang.equalsIgnoreCase("german") || lang.equalsIgnoreCase("de"))
                m_language = "de";
            else if (lang.equalsIgnoreCase("italian") || lang.equalsIgnoreCase("it"))
                m_language = "it";
            else if (lang.equalsIgnoreCase("spanish") || lang.equalsIgnoreCase("es"))
                m_language = "es";
            else m_language = "en";
        }
        else
            m_language = "en";

        // Country is left empty, so "de" gives Locale("de", ""). Until this first runs, m_locale
        // is the JVM default while m_language is "en", so the two can disagree.
        m_locale = new Locale(m_language, "");
    }

    public synchronized static String getLanguage(){
        return m_language;
    }

    public synchronized static Locale getLocale(){
        return m_locale;
    }
}
