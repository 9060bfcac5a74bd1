/*
 * Logs each throwable at WARNING to the shallwead java.util.logging logger, with its message and
 * stack trace.
 */
package com.jm.co.shallwead.sdk.log;

import java.util.logging.Level;

/**
 * Error log of the serialization core.
 */
public final class Logger {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("shallwead");

    public static void logError(Throwable th) {
        LOG.log(Level.WARNING, String.valueOf(th), th);
    }
}
