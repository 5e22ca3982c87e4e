/*
 * Describes a list read through repeated next() calls, with a settable first element and bulk
 * replacement.
 */
package com.melnotia.maimai.utils;

import java.util.List;

public interface ILoopList<T> {

    T getFirst();

    void setFirst(T t);

    T next();

    int size();

    void setNew(List<T> ts);

    void clear();
}
