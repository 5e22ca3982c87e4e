/*
 * A report reason text with a selected flag; the one-argument constructor leaves selected false.
 */
package com.melnotia.maimai.net.model;

public class ReportReason {

    public boolean selected;

    public String text;

    public ReportReason(String text) {
        this.text = text;
    }

    public ReportReason(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }
}
