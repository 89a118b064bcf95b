/*
 * Logging entry points whose bodies are all empty, so every call to them does nothing.
 */
package com.telvator.yixingqd.util;

public class Logger {
    @Deprecated
    public static void logWithClass(Class className, String context) {
    }

    public static void logInfo(String message) {
    }

    public static void logError(String message) {
    }

    public static void logDebug(String message) {
    }

    public static void logVerbose(String message) {
    }
}
