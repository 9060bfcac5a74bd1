package com.jm.co.shallwead.sdk.reflect;

/**
 * The kinds of field that ReflectFields tells apart.
 */
public enum FieldType {
    Unknown,
    eIJMStreamReadWrite,
    eString,
    eenum,
    ebool,
    ebyte,
    echar,
    eshort,
    eint,
    elong,
    efloat,
    edouble,
    ebytearray
}
