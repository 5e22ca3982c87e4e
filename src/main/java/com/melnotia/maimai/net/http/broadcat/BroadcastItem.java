package com.melnotia.maimai.net.http.broadcat;

import java.io.Serializable;

/** One entry of the home broadcast. */
public class BroadcastItem implements Serializable {
}
