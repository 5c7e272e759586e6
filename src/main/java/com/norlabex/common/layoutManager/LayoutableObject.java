package com.norlabex.common.layoutManager;

/**
 * Names of layout groups on the client: a group id is the form id and the group name joined by a
 * colon.
 */
public final class LayoutableObject {

	private LayoutableObject() {
	}

	public static String createLayoutId(int formId, String layoutName) {
		return formId + ":" + layoutName;
	}

	public static String getLayoutNameFromLayoutId(String layoutId) {
		int colon = layoutId.indexOf(':');
		return colon < 0 ? layoutId : layoutId.substring(colon + 1);
	}
}
