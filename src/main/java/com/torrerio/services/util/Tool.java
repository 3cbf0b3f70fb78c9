/*
 * Static helpers that read JSON values as text, prefix exception messages and read the
 * relative-path switch from the system properties.
 */
package com.torrerio.services.util;

import org.json.JSONObject;

/**
 * 通用辅助方法
 */
public final class Tool {
	/**
	 * 系统属性，设为 false 时允许相对路径中包含 ".."
	 */
	private static final String disableRelativePathContainDotDotKey = "com.torrerio.services.disableRelativePathContainDotDot";

	private Tool() {
	}

	/**
	 * The value of the key as text, or null when the key is absent or its value is null.
	 */
	public static String safeGetString(JSONObject jsonObject, String key) {
		// isNull covers both a missing key and JSONObject.NULL; any other value goes through
		// toString, so 3 becomes "3" and a nested object becomes its JSON text.
		if (jsonObject.isNull(key)) {
			return null;
		}
		return jsonObject.get(key).toString();
	}

	public static String getExceptionMsg(String message, Exception e) {
		return message + ": " + e.getMessage();
	}

	/**
	 * True unless the system property is set to false.
	 */
	public static boolean isDisableRelativePathContainDotDot() {
		// The property is read on every call, so setting it at runtime takes effect; when it is
		// unset the comparison with null is false and the result is true.
		return !"false".equalsIgnoreCase(System.getProperty(disableRelativePathContainDotDotKey));
	}
}
