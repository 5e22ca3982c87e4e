/*
 * Serializable wrapper holding a list of Music results; List.contains and indexOf on it rely on
 * Music.equals.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;

public class SearchMusicList implements Serializable {
    List<Music> resultList;

    public List<Music> getResultList() {
        return resultList;
    }

    public void setResultList(List<Music> resultList) {
        this.resultList = resultList;
    }
}
