/*
 * Reads and toggles the accelerometer-rotation system setting, which is stored as the string "1"
 * or "0".
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.provider.Settings;

public class AutoRotateDevice {
	private Context mContext;
	
	public AutoRotateDevice(Context context)
	{
		mContext = context;
	}
	
	public boolean getState()
	{
		String autoRotateStatus = Settings.System.getString(mContext.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION);
		
		// A missing setting, "0", or any other string reads as off; only "1" means on.
		if(autoRotateStatus == null) return false;
		else if (autoRotateStatus.equals("0")) return false;
    	else if (autoRotateStatus.equals("1")) return true;
		
    	return false;
	}
	
	public void changeState()
	{
		String autoRotateStatus = Settings.System.getString(mContext.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION);
		
		// A missing setting or "0" becomes "1", and "1" becomes "0"; any other stored string is
		// left as it is.
		if(autoRotateStatus == null)
			Settings.System.putString(mContext.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION,"1");
		else if(autoRotateStatus.equals("0"))
			Settings.System.putString(mContext.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION,"1");
		else if (autoRotateStatus.equals("1"))
			Settings.System.putString(mContext.getContentResolver(), 
					Settings.System.ACCELEROMETER_ROTATION,"0");
	}
	

}
