package com.cyrivik.general.config;

import javax.microedition.midlet.MIDlet;

/**
 * Helpers for issuing platform requests.
 */
public class PlatformUtil {

    /** The platformRequest() method returned false. */
    public static final int RESULT_FAILED = 0;

    /** The platformRequest() method returned true. */
    public static final int RESULT_OK = 1;

    /**
     * platformRequest here never returns this code.
     */
    public static final int RESULT_RESERVED = 2;

    /** The platformRequest() method threw an exception. */
    public static final int RESULT_ERROR = 3;

    /**
     * Tells whether platform requests are supported.
     * @return always <code>true</code>
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Issues a platform request for the given URL, catching any exception.
     * @param url the <code>URI</code> of the resource
     * @return an integer code detailing the result of the operation
     * @see PlatformUtil#RESULT_FAILED
     * @see PlatformUtil#RESULT_OK
     * @see PlatformUtil#RESULT_ERROR
     */
    public static int platformRequest(MIDlet midlet, String url) {
        try {
            // A true result means the request can only be carried out after the MIDlet exits.
            if (midlet.platformRequest(url) == false) {
                return RESULT_FAILED;
            } else {
                return RESULT_OK;
            }
        } catch (Exception e) {
            // Any exception becomes RESULT_ERROR, so callers never see it thrown.
            return RESULT_ERROR;
        }
    }
}
