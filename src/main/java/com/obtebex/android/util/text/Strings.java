/*
 * Tests whether a string is null, empty or only whitespace.
 */
package com.obtebex.android.util.text;

public final class Strings {
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }
}
