/*
 * Escapes >, <, & and " as numeric character references and copies every other character
 * unchanged; a null argument throws when its length is read.
 */
package com.zentevo.util;

public final class Encode {
    private Encode() {
    }


    public static String encodeString(String str) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            switch (str.charAt(i)) {
            case '>': sb.append("&#062;"); break;
            case '<': sb.append("&#060;"); break;
            case '&': sb.append("&#038;"); break;
            case '"': sb.append("&#034;"); break;
            default:  sb.append(str.charAt(i));  
            }    
        }
        return sb.toString();
    }
}
