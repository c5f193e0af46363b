/*
 * Shows the app's preference screen from an XML resource and keeps the summary text of three
 * entries in step with their stored values. onCreate first reads the stored memory, style and
 * shortcut values, falling back to string-resource defaults. It then attaches change listeners to
 * the entries at positions 0, 2 and 3, and finally sets each summary from the loaded value. Each
 * listener repeats the same summary choice when the user picks a new value, and the shortcut
 * listener also posts or removes the notification through NotificationHelper.
 */
package galnolix.apps.mysettings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Class displays preferences window.
 */
public class MySettingsPreferences extends PreferenceActivity {
	// Constants to access settings
	public static int MYSETTING_PREFERENCES_REQUEST = 2011;
	/**
	 * These are keys into the default shared preferences, and the reads below use them, so the XML
	 * entries must store their values under the same keys for those reads to find anything.
	 */
	public static String SHOW_TITLES = "show_titles_for_settings";
	public static String NOTIFICATION_SHORTCUT_STATUS = "notification_shortcut_status";
	public static String MEMORY_STATUS = "memory_status";
	public static String UI_STYLE = "ui_style";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.mysettings_preferences);
        
        // Get all needed settings
        String memoryStatus = getPreferenceManager().getSharedPreferences().getString(MEMORY_STATUS, getString(R.string.default_memory_status_value));
        String uiStyle = getPreferenceManager().getSharedPreferences().getString(UI_STYLE, getString(R.string.default_ui_type_value));
        // The shortcut state is stored as a string even though it holds a number, which is why it
        // is parsed with Integer.parseInt further down.
        String shortcutStatusLoad = getPreferenceManager().getSharedPreferences().getString(NOTIFICATION_SHORTCUT_STATUS, getString(R.string.default_notification_status_value));
        
        // Settings related to notification bar shortcut
        Preference pShortcut = getPreferenceScreen().getPreference(0);
        // Positions follow the order of entries in the XML resource, so reordering that file means
        // changing the indices 0, 2 and 3 used here.
        pShortcut.setOnPreferenceChangeListener( 
        		new Preference.OnPreferenceChangeListener()
        		{
        			public boolean onPreferenceChange(Preference preference, Object newValue)
        			{
        				String shortcutStatus = (String)newValue;
        				
        				// Update status bar due to changes
        				// The change is applied before it is stored, so the notification bar
        				// follows the new value even if saving fails. The same value is parsed
        				// again for the summary below.
        				new NotificationHelper(MySettingsPreferences.this).showAppInNotificationBar(Integer.parseInt(shortcutStatus));
        				
        				// Only 0, 1 and 2 set a summary, and any other number leaves the previous
        				// summary in place; a non-numeric value has already thrown
        				// NumberFormatException in the parse above.
        				switch (Integer.parseInt(shortcutStatus)) {
        				case 0:
        					preference.setSummary(R.string.notify_shortcut_status_no_show);
        					break;
        				case 1:
        					preference.setSummary(R.string.notify_shortcut_status_show_but_hide_icon);
        					break;
        				case 2:
        					preference.setSummary(R.string.notify_shortcut_status_show_with_icon);
        					break;
        				}
        				
        				// Returning true lets the new value be saved, while returning false would
        				// discard it.
        				return true;
        			}
    			}
        );
        
        // Settings related to set the type of Free memory displaying
        Preference pMemoryDisplayType = getPreferenceScreen().getPreference(2);
        // Position 1 gets no listener or summary here; position 2 is treated as the memory display
        // entry.
        pMemoryDisplayType.setOnPreferenceChangeListener( 
        		new Preference.OnPreferenceChangeListener()
        		{
        			public boolean onPreferenceChange(Preference preference, Object newValue)
        			{
        				String memoryType = (String)newValue;
        				
        				// Only the exact default resource string selects the free-memory summary,
        				// and every other value falls through to the used-memory one.
        				if (memoryType.equals(getString(R.string.default_memory_status_value)))
        				{
        					preference.setSummary(R.string.freememorydisplay);
        				}
        				else
        				{
        					preference.setSummary(R.string.usedmemorydisplay);
        				}
        				
        				return true;
    				}
        		}
        );
        
        // Settings related to set the interface style
        Preference pUiStyle = getPreferenceScreen().getPreference(3);
        pUiStyle.setOnPreferenceChangeListener( 
        		new Preference.OnPreferenceChangeListener()
        		{
        			public boolean onPreferenceChange(Preference preference, Object newValue)
        			{
        				String UiStyle = (String)newValue;
        				
        				// As with memory, only the default resource string selects the classic
        				// summary, and anything else shows the green one.
        				if (UiStyle.equals(getString(R.string.default_ui_type_value)))
        				{
        					preference.setSummary(R.string.uiclassic);
        				}
        				else
        				{
        					preference.setSummary(R.string.uigreen);
        				}
        				
        				return true;
    				}
        		}
        );
        
        // Memory display type
       	if (memoryStatus.equals(getString(R.string.default_memory_status_value)))
       	{
       		// This is the same choice as in the listener, applied once to the loaded value so the
       		// summary is right before the user changes anything.
       		pMemoryDisplayType.setSummary(R.string.freememorydisplay);
       	}
       	else
       	{
       		pMemoryDisplayType.setSummary(R.string.usedmemorydisplay);
       	}
       	
       	// Interface style
       	if (uiStyle.equals(getString(R.string.default_ui_type_value)))
		{
			pUiStyle.setSummary(R.string.uiclassic);
		}
		else
		{
			pUiStyle.setSummary(R.string.uigreen);
		}
        
        // Setup the notification status shortcut summary
        switch (Integer.parseInt(shortcutStatusLoad)) {
		// This mirrors the listener's switch for the loaded value, so the default string resource
		// must parse as an integer or onCreate throws.
		case 0:
			pShortcut.setSummary(R.string.notify_shortcut_status_no_show);
			break;
		case 1:
			pShortcut.setSummary(R.string.notify_shortcut_status_show_but_hide_icon);
			break;
		case 2:
			pShortcut.setSummary(R.string.notify_shortcut_status_show_with_icon);
			break;
		}
	}
}
