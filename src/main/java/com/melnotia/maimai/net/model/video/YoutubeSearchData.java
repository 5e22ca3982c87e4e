/*
 * Serializable page of video results plus string tokens for the next and previous pages.
 */
package com.melnotia.maimai.net.model.video;

import java.io.Serializable;
import java.util.List;

/**
 * @fileName: YoutubeSearchData
 */
public class YoutubeSearchData implements Serializable {
    public List<YoutubeVideo> videos;
    public String nextPageToken;
    public String prevPageToken;
}
