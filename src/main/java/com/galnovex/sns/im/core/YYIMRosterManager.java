/*
 * Reads the signed-in user's rosters from the local roster table through YYIMDBHandler. Both
 * lookups filter on a user_jid built from the session's user id, and each row becomes a YYRoster.
 */
package com.galnovex.sns.im.core;

import android.database.Cursor;

import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友：读本地好友表（按当前用户）。本版本不从服务器加载好友，连接上没有好友的监听。
 */
public class YYIMRosterManager {

    private static YYIMRosterManager instance = new YYIMRosterManager();

    private YYIMRosterManager() {
    }

    public static YYIMRosterManager getInstance() {
        return instance;
    }

    /**
     * @return 好友，不是好友时为null
     */
    public YYRoster getRosterById(String id) {
        // Both ids pass through JUMPHelper.getFullId before matching; if several rows match, the
        // first is returned.
        List<YYRoster> rosters = queryRosters("user_jid=? and jid=?",
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), JUMPHelper.getFullId(id)});
        return rosters.isEmpty() ? null : rosters.get(0);
    }

    public List<YYRoster> getRecentRosters() {
        // Returns every roster row of the current user in the table's default order, since no sort
        // order is passed.
        return queryRosters("user_jid=?", new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
    }

    /**
     * 注销时调用；本版本连接上没有好友的监听，无需取消
     */
    public void removeRosterListener() {
    }

    private List<YYRoster> queryRosters(String selection, String[] selectionArgs) {
        // An empty query gives an empty list, not null. The cursor is closed in finally, even if
        // building a YYRoster throws.
        List<YYRoster> rosters = new ArrayList<YYRoster>();
        Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI, RosterDBTable.ALL_COLUMNS, selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                rosters.add(new YYRoster(cursor));
            }
        } finally {
            cursor.close();
        }
        return rosters;
    }
}
