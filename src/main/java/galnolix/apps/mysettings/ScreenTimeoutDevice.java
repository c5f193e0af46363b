/*
 * Reads and writes the system screen-off timeout and maps it onto six choices: 15 s, 30 s, 1 min,
 * 2 min, 10 min and never (stored as -1). getValue turns the stored milliseconds into a label
 * string, getValueInArray turns them into an index 0–5, and setValue takes such an index back to
 * milliseconds. Any stored value outside the six choices is shown as "never" with index 5.
 * getValueInArray and setValue share the same index order.
 */
package galnolix.apps.mysettings;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Исключительно для данного приложения
 */
public class ScreenTimeoutDevice
{
	/**
	 * Used when the setting is absent; 30000 ms maps to the 30-second label and index 1.
	 */
	private static final int FALLBACK_SCREEN_TIMEOUT_VALUE = 30000;
	private Context mContext;
	
	public ScreenTimeoutDevice(Context context)
	{
		this.mContext = context;
	}
	
	// получить значение таймаута в строковом формате
	public String getValue()
	{
		String s;
		int timeoutValue = android.provider.Settings.System.getInt(
				mContext.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 
				FALLBACK_SCREEN_TIMEOUT_VALUE);
        // A stored -1 means the screen never turns off.
        if (timeoutValue == -1)
        {
        	// экран не гаснет
        	s = mContext.getString(R.string.timeoutnever);
        }
        else
        {
            // Integer division truncates. For example, 90000 ms becomes 90 s, and 90 / 60 = 1
            // below, so it is shown as 1 minute. 45000 ms becomes 45 s, matches no case and is
            // shown as never.
            timeoutValue = timeoutValue / 1000;
            if (timeoutValue < 60)
            {
                switch(timeoutValue)
                {
                	case 15:
                	{
                		// 15 сек    
                        s = mContext.getString(R.string.timeout15seconds);   
                        break;                		
                	}
                	
                	case 30:
                	{
                		// 30 сек
                        s = mContext.getString(R.string.timeout30seconds);
                        break;                		
                	}
                	
                	default: s = mContext.getString(R.string.timeoutnever);
                }
            }
            else
            {
                // Only whole minutes 1, 2 and 10 have labels; 300000 ms gives 300 s, then 5, which
                // falls to the never label.
                switch(timeoutValue / 60)
                {
                	case 1:
                	{
                		// 1 мин
                        s = mContext.getString(R.string.timeout1minute);
                        break;                		
                	}
                	
                	case 2:
                	{
                		// 2 мин
                		s = mContext.getString(R.string.timeout2minutes);
                        break;
                	}
                	
                	case 10:
                	{
                		// 10 мин
                        s = mContext.getString(R.string.timeout10minutes);
                        break;                		
                	}
                	
                	default: s = mContext.getString(R.string.timeoutnever);
                }
            }
        }
        return s;
	}
	
	/**
	 * Получить индекс из массива значений
	 */
	public int getValueInArray()
	{
		// Index order 0–5 is 15 s, 30 s, 1 min, 2 min, 10 min, never, matching the cases in
		// setValue.
		int index = 0;
		int timeoutValue = android.provider.Settings.System.getInt(
				mContext.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 
				FALLBACK_SCREEN_TIMEOUT_VALUE);
        if (timeoutValue == -1)
        {
        	// экран не гаснет
        	index = 5;
        }
        else
        {
            // The same truncation applies; for example, 119999 ms gives 119 s, then 119 / 60 = 1,
            // so index 2.
            timeoutValue = timeoutValue / 1000;
            if (timeoutValue < 60)
            {
                switch(timeoutValue)
                {
                	case 15:
                	{
                		// 15 сек
                        index = 0;
                        break;                		
                	}
                	
                	case 30:
                	{
                		// 30 сек
                        index = 1;
                        break;                		
                	}
                	
                	default: index = 5;
                }
            }
            else
            {
                switch(timeoutValue / 60)
                {
                	case 1:
                	{
                		// 1 мин
                        index = 2;
                        break;                		
                	}
                	
                	case 2:
                	{
                		// 2 мин
                        index = 3;
                        break;                		
                	}
                	
                	case 10:
                	{
                		// 10 мин
                        index = 4;
                        break;                		
                	}
                	
                	default: index = 5;
                }
            }
        }
        return index;		
	}
	
	public void setValue(int value)
	{
		
		int timeoutValue = 0;
		// An index outside 0–5 matches no case and leaves timeoutValue at 0, which is then written
		// as is.
		switch(value)
		{
			case 0:
			{
				// 15 сек
				timeoutValue = 15000;
				break;
			}
			
			case 1:
			{
				// 30 сек
				timeoutValue = 30000;
				break;
			}
			
			case 2:
			{
				// 1 мин
				timeoutValue = 60000;
				break;
			}
			
			case 3:
			{
				// 2 мин
				timeoutValue = 120000;
				break;
			}
			
			case 4:
			{
				// 10 мин
				timeoutValue = 600000;
				break;
			}
			
			case 5:
			{
				// Никогда не тухнет
				timeoutValue = -1;
				break;
			}
		}
		
        try 
        {
            android.provider.Settings.System.putInt(mContext.getContentResolver(), 
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeoutValue);
            
            Uri screenOffTimeoutUri = 
				Settings.System.getUriFor(android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
            
            // Notifies observers registered on the screen-off timeout URI so they can read the new
            // value.
            mContext.getContentResolver().notifyChange(screenOffTimeoutUri, null);
        } 
        catch (NumberFormatException e) 
        {
        }
	}
}
