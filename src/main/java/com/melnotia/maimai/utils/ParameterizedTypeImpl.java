/*
 * Builds a ParameterizedType from a raw class and type arguments, so Gson can read into a generic
 * type chosen at run time; equals and hashCode follow the ParameterizedType contract.
 */
package com.melnotia.maimai.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/** A generic type built at run time, such as BaseNotifyObject<Jukebox>, for Gson to read into. */
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class<?> raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    public ParameterizedTypeImpl(Class<?> raw, Type arg) {
        this(raw, new Type[]{arg});
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so changing the result leaves this type's arguments intact.
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        // There is never an owner, and equals requires the same of the other type.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParameterizedType && raw.equals(((ParameterizedType) o).getRawType())
                && Arrays.equals(args, ((ParameterizedType) o).getActualTypeArguments())
                && ((ParameterizedType) o).getOwnerType() == null;
    }

    @Override
    public int hashCode() {
        // Matches the JDK's formula, whose owner term is zero for a null owner, so equal types
        // hash alike.
        return Arrays.hashCode(args) ^ raw.hashCode();
    }
}
