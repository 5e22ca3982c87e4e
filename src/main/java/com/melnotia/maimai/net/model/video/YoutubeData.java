/*
 * Serializable grouping of a source code, a video list and a list of source entries.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.List;

/**
 * @fileName: YoutubeData
 */
public class YoutubeData implements Serializable {
    public int source;
    public List<YoutubeVideo> videos;
    public List<YouTubeSourceData> sourceList;
}
