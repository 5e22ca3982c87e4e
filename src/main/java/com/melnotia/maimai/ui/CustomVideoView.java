/*
 * VideoView that reads the video's pixel size when a URI is set and measures itself to keep that
 * aspect ratio within the space offered. setVideoURI stores the size in videoWidth and
 * videoHeight, and onMeasure uses them to choose between full width and full height. While both
 * stay at their 1x1 defaults, because no URI was set or reading metadata failed, measuring is left
 * to VideoView.
 */
package com.melnotia.maimai.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.melnotia.log.Logger;

public class CustomVideoView extends VideoView
{
    public CustomVideoView(Context context)
    {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 默认宽度
     */
    private int  measuredWidth    = 480;

    /**
     * 默认高度
     */
    private int  measuredHeight   = 480;

    /**
     * 视频宽度
     */
    private int                videoWidth        = 1;

    /**
     * 视频高度
     */
    private int                videoHeight       = 1;


    @Override
    public void setVideoURI(Uri uri)
    {
        super.setVideoURI(uri);
        MediaMetadataRetriever retriever = null;
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getContext(), uri);
            // A missing value makes parseInt throw; the error is logged and the previously stored
            // dimensions stay in place.
            String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            videoHeight = Integer.parseInt(sHeight);
            videoWidth = Integer.parseInt(sWidth);
        }

        catch (Throwable e)
        {
            Logger.error(e);
        }
        finally
        {
            // Released in its own try, so a release error is logged and does not escape
            // setVideoURI.
            if (retriever != null)
            {
                try
                {
                    retriever.release();
                }
                catch (Throwable e)
                {
                    Logger.error(e);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with 0 returns the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        
        //高大于宽
        if(height>width)
        {
            
            // Portrait view: a portrait video fills it, while a landscape or square video keeps
            // full width and scales its height. For example, width 1080 with a 1280x720 video
            // gives height 607.
            if(videoHeight>videoWidth)
            {
                measuredHeight = height;
                measuredWidth = width;
            }
            else
            {
                measuredWidth = width;
                measuredHeight = (int) (width * (videoHeight / (float)videoWidth));
            }
        }
        else
        {
            // Landscape or square view: a portrait video keeps full height and scales its width.
            // For example, height 1080 with a 720x1280 video gives width 607; any other video
            // fills the view.
            if(videoHeight>videoWidth)
            {
                measuredHeight = height;
                measuredWidth = (int) (height * (videoWidth / (float)videoHeight));
            }
            else
            {
                measuredHeight = height;
                measuredWidth = width;
            }
        }
        // 1x1 means no metadata was read, so the computed size is discarded.
        if (videoHeight  == videoWidth && videoHeight == 1)
        {
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            return;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
