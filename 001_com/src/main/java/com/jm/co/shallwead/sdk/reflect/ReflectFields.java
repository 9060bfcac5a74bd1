/*
 * Writes an object's fields to a stream and reads them back by reflection, visiting the fields in
 * one name-sorted order so that a read takes values in the order a write produced them. getFields
 * picks the public, non-final, non-static fields. typeOf puts each field into a FieldType.
 * writeField and readField then switch on that type to call the matching stream method. Fields
 * holding IJMStreamReadWrite objects recurse through their own writeTo and readFrom. The stream
 * carries values only, with no names or type tags, so write and read must see the same class with
 * the same field set.
 */
package com.jm.co.shallwead.sdk.reflect;

import com.jm.co.shallwead.sdk.collection.ObjectArray;
import com.jm.co.shallwead.sdk.log.Logger;
import com.jm.co.shallwead.sdk.stream.IJMStreamReadWrite;
import com.jm.co.shallwead.sdk.stream.StreamReader;
import com.jm.co.shallwead.sdk.stream.StreamSerializer;
import com.jm.co.shallwead.sdk.stream.StreamWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectFields implements StreamSerializer {

    @Override
    public final void write(IJMStreamReadWrite obj, StreamWriter stream) {
        for (Field field : (Iterable<Field>) getFields(obj)) {
            writeField(obj, field, stream);
        }
    }

    @Override
    public final void read(IJMStreamReadWrite obj, StreamReader stream) {
        // A nested IJMStreamReadWrite field must already hold an instance before read, because
        // readField fills the existing object rather than creating one.
        for (Field field : (Iterable<Field>) getFields(obj)) {
            readField(obj, field, stream);
        }
    }

    @Override
    public final boolean isAssignable(Class clz, Class superClass) {
        // True when clz is superClass itself or a subtype of it. For example, clz String with
        // superClass Object gives true, and the reverse gives false.
        return superClass.isAssignableFrom(clz);
    }

    private static ObjectArray getFields(IJMStreamReadWrite obj) {
        ObjectArray array = new ObjectArray();
        // Class.getFields returns the public fields of the class and its supertypes in no
        // particular order, which is why the result is sorted below.
        Field[] fields = obj.getClass().getFields();
        for (Field field : fields) {
            // Skips names starting with this$, the form taken by the hidden outer-instance field
            // of an inner class.
            if (!field.getName().startsWith("this$")) {
                // Final and static fields are left out, so only per-object mutable state is
                // streamed.
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                if (Modifier.isPublic(field.getModifiers())) {
                    // A public field of a class private to its package is reached this way only.
                    field.setAccessible(true);
                    array.add(field);
                }
            }
        }
        // Sorting by name, for example count before id before name, fixes the stream order
        // whatever order reflection reported.
        array.sort(new FieldNameComparator());
        return array;
    }

    private static FieldType typeOf(Field field) {
        // Boxed types such as Integer, arrays other than byte[], and every other class stay
        // Unknown, which both switches reject.
        FieldType type = FieldType.Unknown;
        if (IJMStreamReadWrite.class.isAssignableFrom(field.getType())) {
            type = FieldType.eIJMStreamReadWrite;
        } else if (String.class.isAssignableFrom(field.getType())) {
            type = FieldType.eString;
        } else if (field.getType().isEnum()) {
            type = FieldType.eenum;
        } else if (field.getType().isPrimitive()) {
            if (field.getType().equals(Boolean.TYPE)) {
                type = FieldType.ebool;
            } else if (field.getType().equals(Byte.TYPE)) {
                type = FieldType.ebyte;
            } else if (field.getType().equals(Character.TYPE)) {
                type = FieldType.echar;
            } else if (field.getType().equals(Short.TYPE)) {
                type = FieldType.eshort;
            } else if (field.getType().equals(Integer.TYPE)) {
                type = FieldType.eint;
            } else if (field.getType().equals(Long.TYPE)) {
                type = FieldType.elong;
            } else if (field.getType().equals(Float.TYPE)) {
                type = FieldType.efloat;
            } else if (field.getType().equals(Double.TYPE)) {
                type = FieldType.edouble;
            }
        } else if (field.getType().isArray() && field.getType().getName().compareTo("[B") == 0) {
            type = FieldType.ebytearray;
        }
        return type;
    }

    public static void writeField(IJMStreamReadWrite obj, Field field, StreamWriter stream) {
        try {
            // An IJMStreamReadWrite field writes itself inline through writeTo with no marker
            // before it. A null value there throws NullPointerException, which the Throwable
            // handler wraps.
            switch (typeOf(field)) {
                case eIJMStreamReadWrite:
                    ((IJMStreamReadWrite) field.get(obj)).writeTo(stream);
                    break;
                case eString:
                    stream.write((String) field.get(obj));
                    break;
                case ebool:
                    stream.write(field.getBoolean(obj));
                    break;
                case ebyte:
                    stream.write(field.getByte(obj));
                    break;
                case eshort:
                    stream.write(field.getShort(obj));
                    break;
                case eint:
                    stream.write(field.getInt(obj));
                    break;
                case elong:
                    stream.write(field.getLong(obj));
                    break;
                case efloat:
                    stream.write(field.getFloat(obj));
                    break;
                case edouble:
                    stream.write(field.getDouble(obj));
                    break;
                case eenum:
                    // Enums are stored by constant name, not ordinal, and readField restores them
                    // with Enum.valueOf on that name.
                    stream.write(((Enum) field.get(obj)).name());
                    break;
                case ebytearray:
                    stream.write((byte[]) field.get(obj));
                    break;
                // Any type without a case here, Unknown included, fails with an IOException that
                // the handler below passes on unchanged.
                default:
                    throw new IOException("Unsupported type!! " + field.getType() + ", " + typeOf(field));
            }
        } catch (IOException e) {
            // IOExceptions from the stream or the default case escape as they are. Every other
            // failure, such as IllegalAccessException, becomes an IllegalStateException naming the
            // field.
            throw rethrow(e);
        } catch (Throwable e) {
            throw new IllegalStateException("Field " + field, e);
        }
    }

    public static void readField(IJMStreamReadWrite obj, Field field, StreamReader stream) {
        try {
            switch (typeOf(field)) {
                case eIJMStreamReadWrite:
                    ((IJMStreamReadWrite) field.get(obj)).readFrom(stream);
                    break;
                case eString:
                    field.set(obj, stream.readString());
                    break;
                case ebool:
                    field.setBoolean(obj, stream.readBoolean());
                    break;
                case ebyte:
                    field.setByte(obj, stream.readByte());
                    break;
                case eshort:
                    field.setShort(obj, stream.readShort());
                    break;
                case eint:
                    field.setInt(obj, stream.readInt());
                    break;
                case elong:
                    field.setLong(obj, stream.readLong());
                    break;
                case efloat:
                    field.setFloat(obj, stream.readFloat());
                    break;
                case edouble:
                    field.setDouble(obj, stream.readDouble());
                    break;
                case eenum:
                    try {
                        field.set(obj, Enum.valueOf((Class) field.getType(), stream.readString()));
                    } catch (Throwable th) {
                        Logger.logError(th);
                    }
                    break;
                case ebytearray:
                    field.set(obj, stream.readBytes());
                    break;
                default:
                    throw new IOException("Unsupported type " + field.getType() + ", " + field.getName());
            }
        } catch (IOException e) {
            // Unlike writeField, every read failure, IOException included, surfaces as an
            // IllegalStateException naming the field.
            throw new IllegalStateException("Field " + field, e);
        } catch (Throwable th) {
            throw new IllegalStateException("Field " + field, th);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception object is thrown unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(e); the method
        // never returns.
        throw (T) thrown;
    }
}
