/*
 * Builds tinted copies of drawable icons for the on, off and disabled states. Each getter loads
 * the resource and calls mutate, so the colour filter does not reach other users of the same
 * drawable. It then applies a SRC_IN filter that recolours every opaque pixel. Only the "on"
 * colour depends on the UI style preference read from the default shared preferences.
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

public class AppHelper {
	private SharedPreferences settings;
	private Context context;
	
	public AppHelper(Context context) {
		this.context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(context);		
	}
	
	public Drawable getIconOn(int sourceIcon) {
		final Drawable icon = context.getResources().getDrawable(sourceIcon).mutate();
		
		String myUIStyle = settings.getString(MySettingsPreferences.UI_STYLE, context.getString(R.string.default_ui_type_value));			
        
        // Same rule as the About button: the default style, or a missing preference, gives
        // bluelight, and any other value gives greenlight.
        if (myUIStyle.equals( context.getString(R.string.default_ui_type_value) ))
            icon.setColorFilter(context.getResources().getColor(R.color.bluelight), PorterDuff.Mode.SRC_IN);
        else
            icon.setColorFilter(context.getResources().getColor(R.color.greenlight), PorterDuff.Mode.SRC_IN);
		
		return icon;
	}
	
	public Drawable getIconDisabled(int sourceIcon) {
		Drawable icon = context.getResources().getDrawable(sourceIcon).mutate();
		// Disabled icons always use whitelight and off icons use white; neither depends on the
		// style preference.
		icon.setColorFilter(context.getResources().getColor(R.color.whitelight),PorterDuff.Mode.SRC_IN);
		return icon;
	}
	
	public Drawable getIconOff(int sourceIcon) {
		Drawable icon = context.getResources().getDrawable(sourceIcon).mutate();
		icon.setColorFilter(context.getResources().getColor(R.color.white),PorterDuff.Mode.SRC_IN);
		
		return icon;
	}
}
