package net.deepos.android.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the
 * installed app.
 */
public class App {

    /**
     * Whether the given version name is newer than the installed one, comparing the dot-separated
     * numbers in turn ("1.10" is newer than "1.9"; a missing part counts as 0).
     */
    public static boolean isNeedUpdate(Context context, String versionName) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        String[] latest = versionName == null ? new String[0] : versionName.trim().split("\\.");
        String[] current = installed == null ? new String[0] : installed.trim().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int difference = part(latest, i) - part(current, i);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
