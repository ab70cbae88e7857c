// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.common.internal;

/** Preconditions. */
public final class zzab {
    /** checkNotNull */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /** checkArgument */
    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
