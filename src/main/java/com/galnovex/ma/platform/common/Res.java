package com.galnovex.ma.platform.common;

/**
 * 
 * <ul>
 * <li>按名字查找应用的资源 id（包名.R 的内部类 type 的字段 name）</li>
 * </ul>
 * 
 */
public class Res {

	/**
	 * @param packageName 应用的包名
	 * @param type layout、id、drawable 等
	 * @param name 资源名
	 * @return 资源 id，找不到时为 0
	 */
	public static int getCompentID(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
