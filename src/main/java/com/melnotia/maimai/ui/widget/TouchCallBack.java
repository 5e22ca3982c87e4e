/*
 * Touch callbacks giving down and up coordinates as floats, plus a click.
 */
package com.melnotia.maimai.ui.widget;

public interface TouchCallBack {
    public void touchDown(float x, float y);
    public void touchUp(float x, float y);
    public void touchClick();
}
