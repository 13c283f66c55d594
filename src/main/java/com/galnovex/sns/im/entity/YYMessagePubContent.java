/*
 * One article of a public account picture-and-text message: its title and whether its cover
 * picture is shown. It can be carried in YYMessageContent singly or as a list.
 */
package com.galnovex.sns.im.entity;

/**
 * 公共号图文消息的一篇：标题与是否显示封面
 */
public class YYMessagePubContent extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * Defaults to false when not set or not present in the parsed JSON.
     */
    private boolean showCoverPic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowCoverPic() {
        return showCoverPic;
    }

    public void setShowCoverPic(boolean showCoverPic) {
        this.showCoverPic = showCoverPic;
    }
}
