/*
 * Pairs a seat index with its path of points. Equality and hash use only the index, so two seats
 * with the same index but different paths are equal as set members or map keys.
 */
package com.melnotia.maimai.ludo.bean;

import java.util.List;

public class LudoSeat {

    public int index;//座位index
    public List<LudoPoint> path;//走的路径

    public LudoSeat(int index, List<LudoPoint> path) {
        this.index = index;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LudoSeat) {
            return ((LudoSeat) o).index == index;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return index;
    }
}
