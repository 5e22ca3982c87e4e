/*
 * Response that echoes a TubeId and a topic id list alongside a result code, iResCode.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class TUnsubRsp implements Serializable {

    public TubeId tId ;
    public int iResCode;
    public List<String> vTopicIds;
}
