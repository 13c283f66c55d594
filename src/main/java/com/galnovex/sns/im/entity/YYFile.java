/*
 * A sent or received file as listed in the files table for the current user. It can be built from
 * a files cursor row or from a file message (YYMessage with its YYMessageContent), and it is
 * written back through toContentValues. The database keeps full ids for the owner and the other
 * side, while the entity holds the bare other-side id. The owner jid is not kept in the entity; it
 * is taken from the session each time values are built.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 收发的文件（表 files，按当前用户）
 */
public class YYFile extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String fileName;

    private String filePath;

    private long fileSize;

    private String fileUrl;

    private String oppositeId;

    /**
     * Copied unchanged from the message's direction or the direction column.
     */
    private int direction;

    private String fileExtension;

    private long date;

    /**
     * Expects the files columns, including opposite_jid. The jid owner column is not read.
     */
    public YYFile(Cursor cursor) {
        fileName = YMDbUtil.getString(cursor, "file_name");
        filePath = YMDbUtil.getString(cursor, "file_path");
        fileSize = YMDbUtil.getLong(cursor, "file_size");
        fileUrl = YMDbUtil.getString(cursor, "file_url");
        // Stored in full form and converted to a bare id, the reverse of toContentValues.
        oppositeId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "opposite_jid"));
        direction = YMDbUtil.getInt(cursor, "direction");
        fileExtension = YMDbUtil.getString(cursor, "file_extension");
        date = YMDbUtil.getLong(cursor, "date");
    }

    /**
     * 文件消息中的文件
     */
    public YYFile(YYMessage message) {
        // The message must carry a parsed content body; the file name, attach id and extension
        // come from it.
        YYMessageContent content = message.getChatContent();
        fileName = content.getFileName();
        // The local resource path of the message, which may be null for a file that has not been
        // downloaded.
        filePath = message.getRes_local();
        fileUrl = content.getAttachId();
        // The other side is taken from the message's chat group id.
        oppositeId = message.getChatGroupId();
        direction = message.getDirection();
        fileExtension = content.getFileExtension();
        date = message.getDate();
        // fileSize stays 0 when there is no local path. File.length also gives 0 when the path
        // does not exist, so the size reflects only what is on disk, not the size in the content
        // body.
        if (filePath != null) {
            fileSize = new java.io.File(filePath).length();
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("file_path", filePath);
        values.put("file_size", fileSize);
        values.put("file_url", fileUrl);
        // The owner is the session user at the time of the call, converted to full form.
        values.put("jid", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        // Converted back to full form, mirroring getBareId in the cursor constructor.
        values.put("opposite_jid", JUMPHelper.getFullId(oppositeId));
        values.put("direction", direction);
        values.put("file_extension", fileExtension);
        values.put("date", date);
        return values;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    public void setOppositeId(String oppositeId) {
        this.oppositeId = oppositeId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
