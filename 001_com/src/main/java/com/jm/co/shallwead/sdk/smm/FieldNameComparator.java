/*
 * Compares two Field objects by name, giving the fixed name order used when sorting SMM message
 * fields.
 */
package com.jm.co.shallwead.sdk.smm;

import com.jm.co.shallwead.sdk.util.ObjectComparator;

import java.lang.reflect.Field;

final class FieldNameComparator implements ObjectComparator {
    @Override
    public final int compare(Object arg1, Object arg2) {
        return ((Field)arg1).getName().compareTo(((Field)arg2).getName());
    }
}
