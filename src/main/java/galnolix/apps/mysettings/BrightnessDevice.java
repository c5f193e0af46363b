package galnolix.apps.mysettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Reads and writes the system brightness and auto mode, with a special path for devices whose
 * model name contains "x10".
 */
public class BrightnessDevice {
    // Класс для отдельного вызова функции уровня яркости дисплея.

    public final static int MINIMUM_BACKLIGHT = 30; // Уровень минимальной яркости дисплея
    public final static int MAXIMUM_BACKLIGHT = 255;

    // 255 для всех общих
    public final static int MAXIMUM_BACKLIGHT_FOR_X10 = 254; // Особый
																// уровень
																// яркости
																// для
																// Xperia
																// X10
    public static final String OLD_BRIGHTNESS_FOR_X10_AUTO = "brightnessX10auto";

    /**
     * Decided once from the model string when the class loads; REAL_MAXIMUM_BACKLIGHT depends on
     * it.
     */
    public static boolean isX10phone = Build.MODEL.toLowerCase().contains("x10"); // Получить
																					// модель
																					// телефона
    
    public static int REAL_MAXIMUM_BACKLIGHT = isX10phone ? MAXIMUM_BACKLIGHT_FOR_X10
			: MAXIMUM_BACKLIGHT;

    public static final String MODE_KEY = "screen_brightness_mode";

    // Режимы автоматического изменения яркости.
    private static final int MODE_UNSUPPORTED = -1;
    private static final int MODE_MANUAL = 0;
    private static final int MODE_AUTO = 1;

    private Context mContext;
    private int mOldBrightness;

    int brightnessTillAutoBrightnessForX10 = -1;

    SharedPreferences settings;

    /**
     * Constructor of class BrightnessDevice
     *
     * @param context
     *            Your context
     */

    public BrightnessDevice(Context context) {
	this.mContext = context;
	settings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Function get current state of auto brightness settings.
     * 
     * @return Current state of auto brightness: true - autobrightness is on,
     *         false - autobrightness is off.
     */
     public boolean isAutoBrightnessEnabled() {
		 boolean isActive = false;
		
		 // On these models auto mode is read as the stored backlight being exactly 255, which the
		 // manual maximum of 254 never reaches.
		 if (isX10phone) { //это телефон не обеспечивает режим линк возможность получения даных насчет setting brightness
			 int currentBrightness;
			 try {
				 currentBrightness = Settings.System.getInt(
						mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			 } catch (Settings.SettingNotFoundException e) {
				 // If the setting is missing, the real maximum is assumed, which counts as auto
				 // only where that maximum is 255.
				 currentBrightness = REAL_MAXIMUM_BACKLIGHT;
			 }
			 if (currentBrightness == MAXIMUM_BACKLIGHT) {
				 isActive = true;
			 }
		 } else if (Settings.System.getInt(mContext.getContentResolver(),
				 MODE_KEY, MODE_UNSUPPORTED) == MODE_AUTO) {
			 isActive = true;
		 }
		 return isActive;
	 }

    /**
     * Function set state of auto brightness settings.
     * 
     * @param status
     *            Status of auto brightness setting.
     */
	 public void setAutoBrightnessFlag(boolean status) {
	    	
		    if (isX10phone) {
		    	//Получить яркость 
		    	if(status)
		    	{
					 int currentBrightness;
					 try {
						 currentBrightness = Settings.System.getInt(
								mContext.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS);
					 } catch (Settings.SettingNotFoundException e) {
						 currentBrightness = REAL_MAXIMUM_BACKLIGHT;
					 }
					 
					// The current level is kept in preferences before 255 is written, so turning
					// auto off can restore it; if auto is already on, the kept level stays.
					Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
							MAXIMUM_BACKLIGHT);
				 
					if (currentBrightness != MAXIMUM_BACKLIGHT) {
						SharedPreferences.Editor editorAuto = settings
		 						.edit();

		 				editorAuto.putInt(OLD_BRIGHTNESS_FOR_X10_AUTO,
		 						currentBrightness);
		 				editorAuto.commit();
					}
		    	}
		    	else
		    	{
		    		//Установить яркость
		    		int brightnessForX10Auto = settings.getInt(OLD_BRIGHTNESS_FOR_X10_AUTO,
							MAXIMUM_BACKLIGHT_FOR_X10);

		    		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
		                    brightnessForX10Auto);
		    	}
				
			} // Задаёт только маскимальную яркость
			else
				Settings.System.putInt(mContext.getContentResolver(), MODE_KEY,
					status ? MODE_AUTO : MODE_MANUAL);
	}


    /**
     * Get current value of brightness.
     * 
     * @return Current value of brightness.
     */
    public String getValue() {
	// Опрделение цкущего значения яркости (когда кому надо)
	try {
	    mOldBrightness = Settings.System.getInt(
		    mContext.getContentResolver(),
		    Settings.System.SCREEN_BRIGHTNESS);
	} catch (Settings.SettingNotFoundException e) {
	    mOldBrightness = BrightnessDevice.REAL_MAXIMUM_BACKLIGHT; // максимум,в случае если не получилось получить яркость
	}
	// Result is in slider units and can be negative if the stored level is under 30.
	mOldBrightness -= BrightnessDevice.MINIMUM_BACKLIGHT;
	return toBrightnessPercent(mOldBrightness);
    }

    /**
     * Get current value of brightness.
     * 
     * @return Current value of brightness.
     */
    public int getValueInt() {
	try {
	    mOldBrightness = Settings.System.getInt(
		    mContext.getContentResolver(),
		    Settings.System.SCREEN_BRIGHTNESS);
	} catch (Settings.SettingNotFoundException e) {
	    mOldBrightness = BrightnessDevice.REAL_MAXIMUM_BACKLIGHT; // максимум,в случае если не получилось получить яркость
	}
	mOldBrightness -= BrightnessDevice.MINIMUM_BACKLIGHT;
	return mOldBrightness;
    }

    /**
     * Convert brightness to percent string.
     * 
     * @param valueBrightness
     *            Value of brightness.
     */
    public static String toBrightnessPercent(int valueBrightness) {
	// Integer division truncates, e.g. 112 * 100 / 225 gives "49%" on a device with a 255 maximum.
	int brightnesspercent = valueBrightness * 100
		/ (REAL_MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
	
	return brightnesspercent + "%";
    }
}
