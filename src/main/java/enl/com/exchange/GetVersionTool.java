/*
 * Returns the versionName of a PackageInfo the caller already holds, as is, null when the manifest
 * sets none.
 */
package enl.com.exchange;

import android.content.pm.PackageInfo;

public class GetVersionTool {
	/**
	 * The installed version name, as the manifest's versionName gives it.
	 */
	public static String getVersionName(PackageInfo info){
		return info.versionName;
	}
}
