/*
 * Converts strings to and from Base64 text using the standard alphabet with '=' padding, treating
 * each char as one byte. encode takes the input three chars at a time and emits four symbols
 * through encodeChar. decode packs four symbols into a 24-bit int through decodeChar, unpacks up
 * to three chars, and trims the output by the pad count.
 */
package com.cyrivik.camera.net;

public class Base64 {

    private static final char PAD = '=';
   private Base64() {
    }

    public static String decode(String base64String) {
        if (base64String == null || base64String.length() <= 0) {
            return "";
        }
        int length = base64String.length();
        int padCharacters = 0;
        // Counts trailing '=' chars so that the output can drop one char for each pad.
        for (int i = length - 1; base64String.charAt(i) == PAD; i--) {
            padCharacters++;
        }
        // Sizes the buffer to the exact output length, e.g. "TWE=" gives (24 >> 3) - 1 = 2. The
        // capacity check below then stops at that size, so the bytes that come from pad symbols
        // are never appended.
        StringBuffer result = new StringBuffer((6 * length >> 3) - padCharacters);
        int index = 0;
        // Reads four symbols per step, so input whose length is not a multiple of four throws
        // StringIndexOutOfBoundsException from charAt.
        for (int i = 0; i < length; i += 4) {
            int buffer = (decodeChar(base64String.charAt(i)) << 18)
                    + (decodeChar(base64String.charAt(i + 1)) << 12)
                    + (decodeChar(base64String.charAt(i + 2)) << 6)
                    + decodeChar(base64String.charAt(i + 3));
            for (int j = 0; j < 3; j++) {
                if (index + j < result.capacity()) {
                    result.append((char) (buffer >> (8 * (2 - j)) & 0xFF));
                }
            }
            index += 3;
        }
        return result.toString();
    }

     /**
      * Maps a symbol to its 6-bit value. Any char outside A-Z, a-z, 0-9 and '+' gives 63,
      * including '/' and '='.
      */
     public static int decodeChar(int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c + 26 - 'a';
        }
        if (c >= '0' && c <= '9') {
            return c + 52 - '0';
        }
        if (c == '+') {
            return 62;
        }
        return 63;
    }

    public static int encodeChar(int c) {
        // Only the low six bits are used, so callers can pass shifted chars without masking them
        // first.
        int ch = c & 63;
        if (ch < 26) {
            return ch + 'A';
        }
        if (ch < 52) {
            return ch + 'a' - 26;
        }
        if (ch < 62) {
            return ch + '0' - 52;
        }
        if (ch == 62) {
            return '+';
        }
        return '/';
    }

    public static String encode(String rawString) {
        if (rawString == null || rawString.length() <= 0) {
            return "";
        }
        int length = rawString.length();
        StringBuffer result = new StringBuffer((length / 3 + 1) << 2);
        // Each pass consumes up to three chars and appends four symbols, advancing the index
        // inside the body. Missing input becomes PAD, e.g. one char gives two symbols followed by
        // "==".
        for (int i = 0; i < length; i++) {
            int buffer = (rawString.charAt(i) >> 2);
            result.append((char) encodeChar(buffer));
            buffer = rawString.charAt(i) << 4;
            if (++i < length) {
                buffer |= rawString.charAt(i) >> 4;
            }
            result.append((char) encodeChar(buffer));
            if (i < length) {
                buffer = rawString.charAt(i) << 2;
                if (++i < length) {
                    buffer |= rawString.charAt(i) >> 6;
                }
                result.append((char) encodeChar(buffer));
            } else {
                result.append(PAD);
                i++;
            }
            if (i < length) {
                int c = rawString.charAt(i);
                buffer = encodeChar(c);
                result.append((char) buffer);
            } else {
                result.append(PAD);
            }
        }
        return result.toString();
    }
}
