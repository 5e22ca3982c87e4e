/*
 * Holds one piece's id and grid cell. Equality and hash use only the chess id, so pieces with the
 * same id at different cells are equal, and position() builds a new LudoPoint on each call.
 */
package com.melnotia.maimai.ludo.bean;

public class LudoPiece {

    public int chess; //棋子
    public int row;//行
    public int column;//列


    public LudoPiece(int chess, int row, int column) {
        this.chess = chess;
        this.row = row;
        this.column = column;
    }

    public LudoPoint position() {
        return new LudoPoint(row, column);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LudoPiece) {
            return ((LudoPiece) o).chess == chess;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return chess;
    }
}
