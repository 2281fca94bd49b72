/*
 * Stores any Java-serializable object in a text column by turning it into a Base64 string of its
 * serialized bytes, and turns such a string back into the object. The two converter methods pass
 * null straight through and otherwise call serialize or deserialize. A serialization failure is
 * printed and yields null.
 */
package app.db;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.greenrobot.greendao.converter.PropertyConverter;

public class SerializableConverter<T> implements PropertyConverter<T, String> {

    @Override
    public T convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(T entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return serialize(entityProperty);
    }

    public static <T> String serialize(T obj) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            // With Base64.DEFAULT the output contains line breaks, and deserialize decodes with
            // the same flag, so the two stay compatible.
            return new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final T deserialize(String str) {
        if (str == null) {
            return null;
        }
        // Decoding runs outside the try block, so a malformed Base64 string throws
        // IllegalArgumentException to the caller instead of returning null.
        byte[] strBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream  bi = new ByteArrayInputStream(strBytes);
        ObjectInputStream     oi = null;
        T t = null;
        try {
            oi = new ObjectInputStream(bi);
            // Because of erasure this cast checks nothing here; an object of another type fails
            // only where the caller uses the result.
            t = (T) oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
