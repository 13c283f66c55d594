/*
 * One cloud-drive file or directory as cached in cloud_file. It can be built from a cursor row,
 * from a server AttachmentItem (a file) or from a DirectoryItem (a directory). Each form is
 * written back through toContentValue, using the column name constants shared with the cursor
 * constructor. localPath, uuid and modifyDate are never filled from a server item and must be set
 * separately.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

/**
 * 云盘的文件或目录（表 cloud_file）
 */
public class YYCloudFile extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private long size;

    private String creator;

    private long downloadCounts;

    private long creatorDate;

    private String parentDirId;

    private String parentOwner;

    private String localPath;

    private String uuid;

    private long modifyDate;

    private boolean dir;

    /**
     * Column names used both when reading a cursor and when building ContentValues. Renaming one
     * changes both directions.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SIZE = "size";
    public static final String CREATOR = "creator";
    public static final String DOWNLOADCOUNTS = "download_counts";
    public static final String CREATORDATE = "creator_date";
    public static final String PARENTDIRID = "parent_dir_id";
    public static final String PARENT_OWNER = "parent_owner";
    public static final String LOCAL_PATH = "local_path";
    public static final String UUID = "uuid";
    public static final String MODIFY_DATE = "modify_date";
    /**
     * 目录为1，文件为0
     */
    public static final String ISDIR = "is_dir";

    /**
     * Leaves every field at its default: null strings, 0 numbers and dir false.
     */
    public YYCloudFile() {
    }

    /**
     * Expects all twelve columns to be present in the cursor row.
     */
    public YYCloudFile(Cursor cursor) {
        id = YMDbUtil.getString(cursor, ID);
        name = YMDbUtil.getString(cursor, NAME);
        size = YMDbUtil.getLong(cursor, SIZE);
        creator = YMDbUtil.getString(cursor, CREATOR);
        downloadCounts = YMDbUtil.getLong(cursor, DOWNLOADCOUNTS);
        creatorDate = YMDbUtil.getLong(cursor, CREATORDATE);
        parentDirId = YMDbUtil.getString(cursor, PARENTDIRID);
        parentOwner = YMDbUtil.getString(cursor, PARENT_OWNER);
        localPath = YMDbUtil.getString(cursor, LOCAL_PATH);
        uuid = YMDbUtil.getString(cursor, UUID);
        modifyDate = YMDbUtil.getLong(cursor, MODIFY_DATE);
        // Only a stored 1 counts as a directory. Example: 0, null or 2 all give a file.
        dir = YMDbUtil.getInt(cursor, ISDIR) == 1;
    }

    /**
     * Builds a file entry. localPath, uuid and modifyDate stay null or 0, and dir stays false.
     */
    public YYCloudFile(String parentDirId, String parentOwner, AttachmentItem item) {
        id = item.getAttachId();
        name = item.getName();
        size = item.getSize();
        creator = item.getCreator();
        downloadCounts = item.getDownloadCount();
        creatorDate = item.getCreateDate();
        this.parentDirId = parentDirId;
        this.parentOwner = parentOwner;
    }

    /**
     * Builds a directory entry. size, creator and downloadCounts stay 0 or null. modifyDate comes
     * from the caller, not from the item.
     */
    public YYCloudFile(long modifyDate, String parentDirId, String parentOwner, DirectoryItem item) {
        id = item.getDirId();
        name = item.getName();
        creatorDate = item.getCreateDate();
        dir = true;
        this.modifyDate = modifyDate;
        this.parentDirId = parentDirId;
        this.parentOwner = parentOwner;
    }

    /**
     * Writes every column, including null fields. An update with these values therefore clears any
     * column, such as local_path, whose field was never set.
     */
    public ContentValues toContentValue() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(NAME, name);
        values.put(SIZE, size);
        values.put(CREATOR, creator);
        values.put(DOWNLOADCOUNTS, downloadCounts);
        values.put(CREATORDATE, creatorDate);
        values.put(PARENTDIRID, parentDirId);
        values.put(PARENT_OWNER, parentOwner);
        values.put(LOCAL_PATH, localPath);
        values.put(UUID, uuid);
        values.put(MODIFY_DATE, modifyDate);
        // Stores the flag as 1 or 0 to match the check in the cursor constructor.
        values.put(ISDIR, dir ? 1 : 0);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getDownloadCounts() {
        return downloadCounts;
    }

    public void setDownloadCounts(long downloadCounts) {
        this.downloadCounts = downloadCounts;
    }

    public long getCreatorDate() {
        return creatorDate;
    }

    public void setCreatorDate(long creatorDate) {
        this.creatorDate = creatorDate;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public String getParentOwner() {
        return parentOwner;
    }

    public void setParentOwner(String parentOwner) {
        this.parentOwner = parentOwner;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }
}
