/*
 * Tests the static SMMClass table: setClasses installs an array of id and class pairs, and idOf
 * looks up a class's id in it.
 */
package com.jm.co.shallwead.sdk.smm;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SMMClassTest {
    @After
    public void clearTable() {
        // The table is static, so it is cleared after each test to keep the tests independent.
        SMMClass.setClasses(null);
    }

    @Test
    public void findsTheIdOfAListedClass() {
        SMMClass.setClasses(new SMMClass[] {new SMMClass(1, String.class), new SMMClass(7, Integer.class)});
        assertEquals(7, SMMClass.idOf(Integer.class));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unlistedClassFails() {
        SMMClass.setClasses(new SMMClass[] {new SMMClass(1, String.class)});
        // Long is not in the table, so idOf must throw IllegalArgumentException.
        SMMClass.idOf(Long.class);
    }
}
