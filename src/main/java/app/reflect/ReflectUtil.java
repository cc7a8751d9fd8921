package app.reflect;

import android.text.TextUtils;

import norviria.log.HiLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers
 */
public class ReflectUtil {

    private static final String TAG = "a";

    /**
     * Finds a declared field and makes it accessible.
     *
     * @param className Full class name
     * @param fieldName Field name
     * @return Field, or null if not found
     */
    public static Field findField(String className, String fieldName) {
        // If either name is null or empty, null is returned before any class lookup.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
            return null;
        }

        Field field;
        try {
            // Finds only fields declared on that class itself, not inherited ones. Class.forName
            // also initialises the class.
            field = Class.forName(className).getDeclaredField(fieldName);
            // Lets readFieldValue and writeFieldValue reach private fields.
            field.setAccessible(true);
        } catch (ClassNotFoundException | SecurityException | NoSuchFieldException e) {
            HiLogger.error(TAG, "SecurityException or NoSuchMethodException in getDeclaredField");
            return null;
        }
        return field;
    }

    /**
     * Reads the value of a field.
     *
     * @param field  Member property
     * @param object Object to read from
     * @return Field value, or null if not obtained
     */
    public static Object readFieldValue(Field field, Object object) {
        if (field == null || object == null) {
            return null;
        }

        Object result;
        try {
            // For a static field the object is ignored, but it must still be non-null to pass the
            // check above.
            result = field.get(object);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            HiLogger.error(TAG, "IllegalArgumentException or IllegalAccessException in getFieldValue");
            return null;
        }
        return result;
    }

    /**
     * Sets the value of a field.
     *
     * @param field  Member property
     * @param object Object to write to
     * @param arg    Assignment
     */
    public static void writeFieldValue(Field field, Object object, Object arg) {
        if (field == null || object == null) {
            return;
        }

        try {
            // Failures, including a value of the wrong type, are logged and dropped, so the caller
            // cannot tell the write failed.
            field.set(object, arg);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            HiLogger.error(TAG, "IllegalArgumentException or IllegalAccessException in setFieldValue");
        }
    }

    /**
     * Finds a declared method without parameters and makes it accessible.
     *
     * @param cl         Class to search
     * @param methodName Method name
     * @return Method, or null if not found
     */
    public static Method findMethod(Class<?> cl, String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }

        Method method;
        try {
            // Finds only the no-parameter method declared on cl itself; inherited methods and
            // overloads with parameters are not found.
            method = cl.getDeclaredMethod(methodName);
            method.setAccessible(true);
        } catch (SecurityException | NoSuchMethodException e) {
            HiLogger.error(TAG, "SecurityException or NoSuchMethodException in getMethod with two params");
            return null;
        }
        return method;
    }

    /**
     * Invokes a method without arguments.
     *
     * @param receiver Object to invoke the method on
     * @param method   Method to invoke
     * @return return value, or null on failure
     */
    public static Object invokeMethod(Object receiver, Method method) {
        if (method == null) {
            return null;
        }

        Object resut;

        try {
            // receiver may be null for a static method. An exception thrown inside the method is
            // swallowed and returns null, the same as a method that returns null.
            resut = method.invoke(receiver);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            HiLogger.error(TAG, "failed to invoke, method is ", method.getName());
            return null;
        }
        return resut;
    }

}
