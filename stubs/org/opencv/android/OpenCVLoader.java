/*
 * Replacement for the Android part of OpenCV (org.opencv.android), whose native library is built
 * for Android only. The core classes come from openpnp's OpenCV package, whose jar carries the
 * native library for this machine.
 */
package org.opencv.android;

public class OpenCVLoader {

    //loads the native library through openpnp's loader; true when it is loaded
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }
}
