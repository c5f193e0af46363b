/*
 * Reads and writes the system airplane-mode flag, then announces each change to content observers
 * and broadcast receivers.
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneStateListener;

/**
 * Reads and toggles the airplane mode setting
 * 
 */
public class AirplaneModeDevice {

	private final Context mContext;
	public PhoneStateListener mPhoneStateListener;

	public AirplaneModeDevice(Context context) {
		mContext = context;
		mPhoneStateListener = null;
	}

	/**
	 * Returns accurate current Airplane Mode status
	 * 
	 */
	public boolean isEnabled() {

		// Any nonzero stored value counts as enabled, and a missing value reads as 0.
		return Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	public void setEnabled(boolean enabling) {

		// Writes 1 or 0 first. Then the setting's URI is notified and the airplane-mode action is
		// broadcast with the new state in the "state" extra, so observers and receivers learn of
		// the change.
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, enabling ? 1 : 0);

		final Uri url = Settings.System.getUriFor(Settings.Global.AIRPLANE_MODE_ON);
		mContext.getContentResolver().notifyChange(url, null);

		final Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
		intent.putExtra("state", enabling);
		mContext.sendBroadcast(intent);

	}

	public void setPhoneStateListener(PhoneStateListener listener) {
		mPhoneStateListener = listener;
	}
}
