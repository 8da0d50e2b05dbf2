package com.calravel.commons.lang;

public final class LangUtils {

    private LangUtils() {}

    /**
     * Marks a branch that cannot be reached; typed so it can stand where a value is expected.
     */
    public static <T> T error() {
        throw new IllegalStateException("Unreachable");
    }
}
