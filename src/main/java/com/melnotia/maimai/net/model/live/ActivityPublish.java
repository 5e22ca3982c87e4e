/*
 * Bundles a list of ActivityRequire and a list of ActivityTopic in one serializable object.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;
import java.util.List;

public class ActivityPublish implements Serializable {

    public List<ActivityRequire> requireList;
    public List<ActivityTopic> topicList;

}
