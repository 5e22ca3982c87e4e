/*
 * Serializable song record whose equality and hash code are both based on songId.
 */
package com.melnotia.maimai.sing.bean;

import java.io.Serializable;

/**
 * 曲库歌曲信息
 */
public class SingSong implements java.io.Serializable {

    public long songId;
    public String songName;
    public String songAuthor;
    public String country;
    public boolean hasLyric;
    public int songDuration;
    public long songSize;
    public String songUrl;
    public String originalUrl;
    /**
     * Two songs with the same songId are equal; every other comparison falls back to Object
     * identity.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof SingSong){
            SingSong  target = (SingSong) o;
            if(target.songId==songId)
            {
                return  true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of songId, so songs with equal ids always share a hash,
        // as equals requires.
        return (int) songId;
    }
}
