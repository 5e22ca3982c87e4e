// Stand-in for the items of CircleDialog's item list (com.mylhyl.circledialog): a line's text and the id its click reports.
package com.mylhyl.circledialog.params;

public class ItemsParams {
    private final String text;
    private final int id;

    public ItemsParams(String text, int id) {
        this.text = text;
        this.id = id;
    }

    public static ItemsParams of(String text) {
        return new ItemsParams(text, 0);
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
