/*
 * Resolves resource ids by name at run time within the app's own package, so code can find
 * layouts, strings, colors, views, drawables and styles without compile-time R references.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * 按名称在应用包中查找资源 id
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource of that name and type exists, so callers must check for 0
		// before using the id.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
