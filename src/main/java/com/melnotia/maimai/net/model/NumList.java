/*
 * Serializable entry pairing a number with a name and a map of per-resolution picture and version
 * strings; compareTo orders entries by number.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.Map;

public class NumList implements Serializable, Comparable {
    int number;//数学的数字
    String numName;//数学对应的名称
    Map<String, String> numPicVer;//每个分辨率对应的图片和版本号

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Map<String, String> getNumPicVer() {
        return numPicVer;
    }

    public void setNumPicVer(Map<String, String> numPicVer) {
        this.numPicVer = numPicVer;
    }

    public String getNumName() {
        return numName;
    }

    public void setNumName(String numName) {
        this.numName = numName;
    }

    @Override
    public int compareTo(Object o) {

        // The cast throws ClassCastException if o is not a NumList, and a null o throws
        // NullPointerException when other.number is read.
        NumList other = (NumList) o;
        // Returns the raw int difference, e.g. 3 against 7 gives -4; when the two numbers are
        // further apart than the int range, the difference wraps around.
        return this.number - other.number;
    }

    @Override
    public String toString() {
        return "NumList{" +
                "number=" + number +
                ", numName='" + numName + '\'' +
                ", numPicVer=" + numPicVer +
                '}';
    }
}
