/*
 * Plain holder for a video about to be sent: its file path, its thumbnail path and its length. All
 * three are filled only through setters, with no checks on the paths or the duration.
 */
package com.galnovex.sns.im.entity;

/**
 * 待发送的视频：文件、缩略图与时长（毫秒）
 */
public class YYVideo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String videoPath;

    private String thumbPath;

    private long duration;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
