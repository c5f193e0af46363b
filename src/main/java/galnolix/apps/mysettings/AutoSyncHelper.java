/*
 * Static wrappers that read and set the global master auto-sync switch through ContentResolver.
 */
package galnolix.apps.mysettings;

import android.content.ContentResolver;

public class AutoSyncHelper {

	public static boolean getAutoSync() {
		return ContentResolver.getMasterSyncAutomatically();
	}
	public static void setAutoSync( boolean state )  
	{
		ContentResolver.setMasterSyncAutomatically(state);
	}
}
