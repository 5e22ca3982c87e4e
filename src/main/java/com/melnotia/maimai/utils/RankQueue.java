package com.melnotia.maimai.utils;

import java.util.List;

/** A queue of entries to show in turn: add puts an entry first, addAll appends, poll takes the head. */
public interface RankQueue<T> {
    T poll();

    void add(T item);

    void addAll(List<T> items);

    void clear();
}
