/*
 * Looks up resource ids by name in the app's own package for the id, drawable and string types.
 * Every lookup goes through Resources.getIdentifier.
 */
package com.galnovex.ism.util;

import android.content.Context;

/**
 * 按名字取资源 id，没有时为 0
 */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists, so callers must test
	 * for 0 before using the id.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}
}
