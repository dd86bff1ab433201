/*
 * Makes deep copies of Serializable objects by writing them with Java object serialization into a
 * byte array and reading that array back. Any failure in either step is logged under the tag
 * "mx_app_warning" and turns into a null result instead of an exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializationUtils {

    /**
     * Returns null for null input, for a bad stream header, and for a class that cannot be found
     * while reading. The stream is closed in finally, and a close failure is only logged.
     */
    private static Object deserialize(byte[] objectData) {
        if (objectData == null) {
            return null;
        }
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(objectData));
            return objectInputStream.readObject();
        } catch (Exception e) {
            MxLog.errorThrowable("mx_app_warning", e);
            return null;
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
            }
        }
    }

    /**
     * Null input returns null. If serialize fails, it returns null and deserialize then also
     * returns null. The cast to T is unchecked, so a mismatch surfaces as ClassCastException where
     * the caller assigns the result.
     */
    public static <T> T deepCopy(Serializable object) {
        if (object == null) {
            return null;
        }
        byte[] objectData = serialize(object);
        return (T) deserialize(objectData);
    }

    private static byte[] serialize(Serializable obj) {
        if (obj == null) {
            return null;
        }
        ObjectOutputStream objectOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Throws NotSerializableException when any object reachable from obj is not
            // Serializable. That exception is caught below and gives null.
            objectOutputStream.writeObject(obj);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            MxLog.errorThrowable("mx_app_warning", e);
            return null;
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                MxLog.errorThrowable("mx_app_warning", e);
            }
        }
    }
}
