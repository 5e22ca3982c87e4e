/*
 * Request naming a TubeId and the list of topic id strings to drop.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class TUnsubReq implements Serializable {

   
    public TubeId tId ;
    public List<String> vTopicIds;
}
