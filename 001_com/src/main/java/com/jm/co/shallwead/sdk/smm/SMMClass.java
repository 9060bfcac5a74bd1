/*
 * Keeps a static table of class-to-id pairs. setClasses must install it before idOf runs, or the
 * scan hits a null array.
 */
package com.jm.co.shallwead.sdk.smm;

public final class SMMClass {
    private static SMMClass[] classes;
    private int smmClassID;
    private Class smmClass;

    public SMMClass(final int smmClassID, final Class smmClass) {
        this.smmClassID = smmClassID;
        this.smmClass = smmClass;
    }

    public static void setClasses(final SMMClass[] classes) {
        SMMClass.classes = classes;
    }

    public static int idOf(final Class clazz) {
        // Only an exact class match counts, and the first matching entry wins.
        for (SMMClass c : classes) {
            if (c.smmClass.equals(clazz)) {
                return c.smmClassID;
            }
        }
        throw new IllegalArgumentException("Invalid SMM Class: " + clazz);
    }
}
