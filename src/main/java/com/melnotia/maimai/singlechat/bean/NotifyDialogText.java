/*
 * Serializable holder for the body text of a dialog, exposed to Gson.
 */
package com.melnotia.maimai.singlechat.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NotifyDialogText implements Serializable {
    @Expose
    public String body;
}
