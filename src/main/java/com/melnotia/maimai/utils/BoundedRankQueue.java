/*
 * Keeps entries in a deque whose head is what poll returns: add pushes to the front, addAll
 * appends at the back, and both then trim from the back to capacity. Every public method
 * synchronizes on the queue.
 */
package com.melnotia.maimai.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** A {@link RankQueue} that holds at most its capacity; beyond it the last entries are dropped. */
public class BoundedRankQueue<T> implements RankQueue<T> {
    private final Deque<T> items = new ArrayDeque<>();
    private final int capacity;

    public BoundedRankQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized T poll() {
        return items.pollFirst();
    }

    @Override
    public synchronized void add(T item) {
        // Nulls are skipped, since ArrayDeque refuses them and poll's null means empty.
        if (item != null) {
            items.addFirst(item);
            // The new entry always survives: capacity 2 holding [a, b] plus add(c) gives [c, a].
            trim();
        }
    }

    @Override
    public synchronized void addAll(List<T> list) {
        if (list != null) {
            for (T item : list) {
                if (item != null) items.addLast(item);
            }
            trim();
        }
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    private void trim() {
        // A capacity of zero or less leaves the queue empty after every trim.
        while (items.size() > capacity) {
            items.pollLast();
        }
    }
}
