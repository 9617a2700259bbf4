/*
 * Holds the app's 55 display strings, indexed by the TEXT_ constants, and fills them from a
 * language resource. loadStrings reads two modified-UTF-8 strings: first all texts joined
 * together, then one char per entry giving that entry's length. It then slices the first string by
 * the second. MainCanvas calls it when leaving the splash and reads entries such as TEXT_19
 * straight from the shared static array.
 */
package com.cyrivik.linecam.text;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable {

    public static final int TEXT_00 = 0;
    public static final int TEXT_01 = 1;
    public static final int TEXT_02 = 2;
    public static final int TEXT_03 = 3;
    public static final int TEXT_04 = 4;
    public static final int TEXT_05 = 5;
    public static final int TEXT_06 = 6;
    public static final int TEXT_07 = 7;
    public static final int TEXT_08 = 8;
    public static final int TEXT_09 = 9;
    public static final int TEXT_10 = 10;
    public static final int TEXT_11 = 11;
    public static final int TEXT_12 = 12;
    public static final int TEXT_13 = 13;
    public static final int TEXT_14 = 14;
    public static final int TEXT_15 = 15;
    public static final int TEXT_16 = 16;
    public static final int TEXT_17 = 17;
    public static final int TEXT_18 = 18;
    public static final int TEXT_19 = 19;
    public static final int TEXT_20 = 20;
    public static final int TEXT_21 = 21;
    public static final int TEXT_22 = 22;
    public static final int TEXT_23 = 23;
    public static final int TEXT_24 = 24;
    public static final int TEXT_25 = 25;
    public static final int TEXT_26 = 26;
    public static final int TEXT_27 = 27;
    public static final int TEXT_28 = 28;
    public static final int TEXT_29 = 29;
    public static final int TEXT_30 = 30;
    public static final int TEXT_31 = 31;
    public static final int TEXT_32 = 32;
    public static final int TEXT_33 = 33;
    public static final int TEXT_34 = 34;
    public static final int TEXT_35 = 35;
    public static final int TEXT_36 = 36;
    public static final int TEXT_37 = 37;
    public static final int TEXT_38 = 38;
    public static final int TEXT_39 = 39;
    public static final int TEXT_40 = 40;
    public static final int TEXT_41 = 41;
    public static final int TEXT_42 = 42;
    public static final int TEXT_43 = 43;
    public static final int TEXT_44 = 44;
    public static final int TEXT_45 = 45;
    public static final int TEXT_46 = 46;
    public static final int TEXT_47 = 47;
    public static final int TEXT_48 = 48;
    public static final int TEXT_49 = 49;
    public static final int TEXT_50 = 50;
    public static final int TEXT_51 = 51;
    public static final int TEXT_52 = 52;
    public static final int TEXT_53 = 53;
    public static final int TEXT_54 = 54;
    /**
     * Shared static array sized to the 55 TEXT_ indices; entries stay null until a load succeeds,
     * and a load that fails before slicing leaves earlier contents untouched.
     */
    public static String[] strings = new String[55];

    public static void loadStrings(String file) throws IOException {
        // The path is resolved through String's class, so a leading slash names a root resource,
        // as in /lang/en.lng.
        InputStream resource = strings.getClass().getResourceAsStream(file);
        if (resource == null) {
            throw new IOException(file + ": File not found");
        }
        DataInputStream is = new DataInputStream(resource);

        String text;
        String lengths;
        try {
            // Each readUTF reads a two-byte length and then modified UTF-8, which limits each
            // string to 65535 encoded bytes; the finally closes the stream even when reading
            // throws.
            text = is.readUTF();
            lengths = is.readUTF();
        } finally {
            is.close();
        }

        int len = lengths.length();
        // The length string must have exactly one char per table entry; any other count throws
        // before strings is touched.
        if (len != 55) {
            throw new IOException("Wrong string count: " + len);
        }

        // each char of the second string holds the length of one entry in the first
        for (int i = 0, pos = 0; i < len; i++) {
            // Each char value is one entry's length in chars, from 0 to 65535: with text
            // HelloWorld and lengths 5 and 5, strings[0] is Hello and strings[1] is World. If the
            // lengths add up to more than the text, substring throws after the earlier entries
            // have already been replaced.
            int sLen = lengths.charAt(i) & 0xffff;
            strings[i] = text.substring(pos, pos + sLen);
            pos += sLen;
        }
    }
}
