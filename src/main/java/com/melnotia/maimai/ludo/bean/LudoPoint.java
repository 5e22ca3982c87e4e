package com.melnotia.maimai.ludo.bean;

/** A square of the board. */
public class LudoPoint {
    public int row;
    public int column;

    public LudoPoint(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
