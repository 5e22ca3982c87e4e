package com.melnotia.maimai.net.model;

import java.io.Serializable;

/** A bullet comment shown over the room. */
public class DanmakuItem implements Serializable {
}
