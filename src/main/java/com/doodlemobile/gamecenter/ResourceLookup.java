package com.doodlemobile.gamecenter;

/**
 * @brief ResourceLookup finds the id of one of the app's resources by name
 */
public final class ResourceLookup {
	/**
	 * The id, or 0 when the app has no such resource. AppContextInfo.getInstance
	 * must have run, as it does where the callers take the package name.
	 */
	public static int getId(final String packageName, final String type, final String name) {
		// The lookup goes through the application context that AppContextInfo holds, not the
		// caller's.
		return AppContextInfo.instance.context.getResources().getIdentifier(name, type, packageName);
	}
}
