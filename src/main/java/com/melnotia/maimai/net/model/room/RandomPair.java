/*
 * Holds a previous and a next RandomRoom; toString prints both through RandomRoom's own toString.
 */
package com.melnotia.maimai.net.model.room;

public class RandomPair {

    public RandomRoom pre;
    public RandomRoom next;

    @Override
    public String toString() {
        return "RandomPair{" +
                "pre=" + pre +
                ", next=" + next +
                '}';
    }
}
