/*
 * Looks up an enum constant by its exact name; an unknown name throws IllegalArgumentException.
 */
package io.v.nutz.lang;

public class Enum {

    public static <T extends java.lang.Enum<T>> T instance(Class<T> type, String name) {
        return java.lang.Enum.valueOf(type, name);
    }
}
