/*
 * Stores and reads strings in a private SharedPreferences file named "preferences", opened through
 * the application context. get returns an empty string when the key is missing or holds a
 * non-string value; put writes synchronously with commit.
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {
	public static boolean  MYSETTING_DONATE = false;
	private final String PREFS_NAME = "preferences";
	private SharedPreferences prefs;
	private Context currentContext;

	public MyPreferences(Context context)
	{
		currentContext = context;
		prefs = currentContext.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);		
	}
	
	public String get(String name)
	{
		String data = "";

		try {
			data = prefs.getString(name, "");
		} catch (ClassCastException e) {
			data = "";
		}
		
		return data;
	}

	public void put(String name, String value)
	{
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putString(name, value);
	    editor.commit();
	}
}
