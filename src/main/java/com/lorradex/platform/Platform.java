/*
 * A static int, zero until assigned, that any code can read or write.
 */
package com.lorradex.platform;

/** The level of the platform the code runs on; the host sets it at start. */
public final class Platform {
    public static int apiLevel;

    private Platform() {
    }
}
