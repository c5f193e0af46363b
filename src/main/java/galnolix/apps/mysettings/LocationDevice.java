/*
 * Wraps the system LocationManager so callers can ask whether a provider, such as the GPS or
 * network constants held here, is enabled; getStatus returns isProviderEnabled's answer unchanged.
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.location.LocationManager;

public class LocationDevice {

	// Default
	public static String providerGPS = LocationManager.GPS_PROVIDER;
	public static String providerNETWORK = LocationManager.NETWORK_PROVIDER;

	private final Context mContext;
	private LocationManager locationManager;

	public LocationDevice(Context context) {
		mContext = context;
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE); // Set location
																// manager
	}

	public boolean getStatus(String provider) {
		if (locationManager.isProviderEnabled(provider)) {
			return true;
		} else {
			return false;
		}
	}

}
