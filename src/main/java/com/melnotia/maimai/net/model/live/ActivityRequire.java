/*
 * Pairs a numeric requireId with its text. Equality and hash use requireId alone, so entries with
 * the same id but different text count as one in sets and in list lookups.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class ActivityRequire implements Serializable {

    public int requireId;
    public String require;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityRequire require = (ActivityRequire) o;

        return requireId == require.requireId;

    }

    @Override
    public int hashCode() {
        return requireId;
    }
}
