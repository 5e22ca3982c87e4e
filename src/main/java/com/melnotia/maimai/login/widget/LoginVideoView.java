/*
 * A VideoView that reads the video's pixel size when a URI is set, then measures itself to keep
 * that aspect ratio while covering the slot its parent offers. setVideoURI stores the width and
 * height in fields that onMeasure reads. Until both values exceed 1, the default VideoView
 * measurement is used.
 */
package com.melnotia.maimai.login.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class LoginVideoView extends VideoView {
    /**
     * Both start at 1, so onMeasure falls back to the default measurement until real sizes have
     * been parsed.
     */
    private int videoWidth = 1,videoHeight = 1;
    public LoginVideoView(Context context) {
        super(context);
    }

    public LoginVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LoginVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        MediaMetadataRetriever retr  = new MediaMetadataRetriever();
        String videoHeightStr;
        String videoWidthStr;
        try {
            retr.setDataSource(getContext(),uri);
            videoHeightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            videoWidthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing metadata yields null, and Integer.parseInt(null) also throws
        // NumberFormatException, so the fields keep their previous values. If only the width fails
        // to parse, the height has already been updated.
        try {
            videoHeight = Integer.parseInt(videoHeightStr);
            videoWidth = Integer.parseInt(videoWidthStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int video_width = videoWidth;
        int video_height = videoHeight;
        if(video_height > 1&&video_width > 1){
            float f = video_width *1.0f/ video_height;
            int showWidth = getDefaultSize(0,widthMeasureSpec);
            int showHeight = getDefaultSize(0,heightMeasureSpec);
            // Tall slot: fi is the width needed to fill the full height. Example: a 1080 by 1920
            // slot with a 1920 by 1080 video (f≈1.78) gives fi≈3413. That is not below 1080, so
            // the view measures 3413 by 1920 and fills the height.
            if(showHeight > showWidth){
                float fi = showHeight * f;
                if (fi < showWidth){
                    showHeight = (int) (showWidth / f);
                }else{
                    showWidth = (int) fi;
                }
            }else{
                // Wider slot example: a 2000×1000 slot with f=1.78 gives fi≈1124, so height
                // becomes 1124. If fi is below the slot height, height stays and width becomes
                // showHeight * f.
                float fi = showWidth/f;
                if (fi < showHeight){
                    showWidth = (int) (showHeight * f);
                    // Setting fi here makes the next line keep the slot height.
                    fi = showHeight;
                }
                showHeight = (int) fi;
            }
            setMeasuredDimension(showWidth,showHeight);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
