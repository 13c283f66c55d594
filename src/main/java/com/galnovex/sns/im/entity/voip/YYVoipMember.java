/*
 * Only holds the Type enum, which names the conference kind as audio or video.
 */
package com.galnovex.sns.im.entity.voip;

/**
 * 音视频会议的成员
 */
public class YYVoipMember {

    /**
     * 会议类型
     */
    public enum Type {
        audio, video
    }
}
