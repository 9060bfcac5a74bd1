package com.jm.co.shallwead.sdk.util;

/**
 * Orders two objects: negative, zero or positive as the first comes before, with or after the second.
 */
public interface ObjectComparator {
    int compare(Object arg1, Object arg2);
}
