/*
 * Binds the net meeting record table to its content Uri and gives a fixed projection of its
 * meeting columns, plus a helper that qualifies a column with the table name.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 网络会议的记录表
 */
public class NetMeetingRecordDBTable extends YYIMDBTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.netmeeting_record/" + BaseSqLiteOpenHelper.TABLE_NAME_NETMEETING_RECORD);

    /**
     * Projection without _id, so a cursor built from it has no row id column.
     */
    public static final String[] QUERY_NET_MEETING_RECORD_PROJECTION = {"channel_id", "topic", "CREATOR", "chatgroup_id", "type", "operator", "reservation", "conference_type", "create_time", "message_type", "plan_begin_time", "userId", "reservation_state", "message_date"};

    public NetMeetingRecordDBTable() {
        super(BaseSqLiteOpenHelper.TABLE_NAME_NETMEETING_RECORD);
    }

    /**
     * Gives "<record table>.column", which keeps a column unambiguous when this table is joined
     * with another.
     */
    public static String tableColumn(String column) {
        return BaseSqLiteOpenHelper.TABLE_NAME_NETMEETING_RECORD + "." + column;
    }
}
