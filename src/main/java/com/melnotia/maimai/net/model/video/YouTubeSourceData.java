/*
 * Serializable pair of a numeric source code and a name.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;

/**
 * @fileName: YouTubeSourceData
 */
public class YouTubeSourceData implements Serializable {
    public int source;
    public String name;
}
