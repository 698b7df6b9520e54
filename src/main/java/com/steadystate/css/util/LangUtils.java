package com.steadystate.css.util;

import java.util.List;

/**
 * A set of utility methods to help produce consistent <code>equals</code> and
 * <code>hashcode</code> methods.
 */
public final class LangUtils {

    /**
     * Seed value for the hash code method.
     */
    public static final int HASH_SEED = 17;

    /**
     * Offset value for the hash code method.
     */
    public static final int HASH_OFFSET = 37;

    private LangUtils() {
        // unused
    }

    /**
     * Hash code for a boolean.
     */
    public static int hashCode(int seed, final boolean b) {
        return LangUtils.hashCode(seed, b ? 1 : 0);
    }

    /**
     * Hash code for an Object.
     */
    public static int hashCode(int seed, final Object obj) {
        return LangUtils.hashCode(seed, obj != null ? obj.hashCode() : 0);
    }

    /**
     * Hash code for an int.
     */
    public static int hashCode(int seed, final int hashcode) {
        return seed * LangUtils.HASH_OFFSET + hashcode;
    }

    public static String join(final List<String> list, String delimiter) {
        if (list == null) {
            return null;
        }
        else {
            if (delimiter == null) {
                delimiter = "";
            }
            boolean first = true;
            StringBuilder buf = new StringBuilder();
            for (final String s : list) {
                if (s != null && s.length() > 0) {
                    if (first) {
                        first = false;
                    }
                    else {
                        buf.append(delimiter);
                    }
                    buf.append(s);
                }
            }
            return buf.toString();
        }
    }

    /**
     * Equality check for two Objects.
     */
    public static boolean equals(final Object obj1, final Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
