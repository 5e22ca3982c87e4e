/*
 * Pairs a topicId with its text. equals compares topicId only, and hashCode returns it unchanged,
 * so topic 7 hashes to 7.
 */
package com.melnotia.maimai.net.model.live;

import java.io.Serializable;

public class ActivityTopic implements Serializable {

    public int topicId;
    public String topic;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityTopic topic = (ActivityTopic) o;

        return topicId == topic.topicId;

    }

    @Override
    public int hashCode() {
        return topicId;
    }
}
