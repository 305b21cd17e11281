package com.renrivik.util;

public class Hexer {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hexer() {
    }

    /**
     * Two lower-case hex digits per byte, high half first: {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return out;
    }
}
