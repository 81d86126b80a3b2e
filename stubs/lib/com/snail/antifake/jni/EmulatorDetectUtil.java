/* Stand-in for the emulator-detection library (not served by any registry): this device is no emulator. */
package com.snail.antifake.jni;

public class EmulatorDetectUtil {
    public static boolean isEmulator() {
        return false;
    }
}
