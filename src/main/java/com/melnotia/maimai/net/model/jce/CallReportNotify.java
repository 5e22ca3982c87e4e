package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** Push from the server asking the client to upload its logs. */
public class CallReportNotify implements Serializable {
}
