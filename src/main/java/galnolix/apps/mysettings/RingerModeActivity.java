/*
 * Shows four ringer-mode buttons, gives them the background that matches the saved UI style, and
 * marks the button of the current mode with an icon picked from the launching intent's extras. A
 * tap on any button applies its mode through RingerManager's shared audio manager and closes the
 * screen, so onCreate must construct RingerManager before any click can arrive.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

public class RingerModeActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringermodes);
		
		AppHelper appHelper = new AppHelper(this);
		// The buttons use RingerManager's audio manager, which the panel may not have set up yet.
		new RingerManager(getApplicationContext());
		
		TextView tvNoSound = (TextView)findViewById(R.id.tvNoSound);
		TextView tvOnlyVibro = (TextView)findViewById(R.id.tvOnlyVibro);
		TextView tvOnlySound = (TextView)findViewById(R.id.tvOnlySound);
		TextView tvSoundAndVibro = (TextView)findViewById(R.id.tvSoundAndVibro);
				
		int bb, bt, bl, br; 
	  
	   	// Padding is read before the background is replaced because setting a background resource
	   	// can reset padding from the new drawable; the saved values are put back further down.
	   	bb = tvNoSound.getPaddingBottom();  	
	   	bt = tvNoSound.getPaddingTop();  	
	   	bl = tvNoSound.getPaddingLeft();  	
	   	br = tvNoSound.getPaddingRight();  	
	   	
		// взять настройки стиля
		SharedPreferences settings; 
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String s = settings.getString(MySettingsPreferences.UI_STYLE, 
				getString(R.string.default_ui_type_value));  
	   	// A missing preference falls back to the default string and so gets the blue background;
	   	// any other stored value gets the plain one.
	   	if (s.equals(getString(R.string.default_ui_type_value)))
	   	{
	   		tvNoSound.setBackgroundResource(R.drawable.btn_background_blue);
	   		tvOnlyVibro.setBackgroundResource(R.drawable.btn_background_blue);
	   		tvOnlySound.setBackgroundResource(R.drawable.btn_background_blue);
	   		tvSoundAndVibro.setBackgroundResource(R.drawable.btn_background_blue);
	   	}
	   	else
	   	{
	   		tvNoSound.setBackgroundResource(R.drawable.btn_background);
	   		tvOnlyVibro.setBackgroundResource(R.drawable.btn_background);
	   		tvOnlySound.setBackgroundResource(R.drawable.btn_background);
	   		tvSoundAndVibro.setBackgroundResource(R.drawable.btn_background);
	   	}
		// setPadding takes left, top, right, bottom, so the values read above are passed in that
		// order.
		tvNoSound.setPadding(bl, bt, br, bb);
		tvOnlyVibro.setPadding(bl, bt, br, bb);
		tvOnlySound.setPadding(bl, bt, br, bb);
		tvSoundAndVibro.setPadding(bl, bt, br, bb);
		
		tvNoSound.setOnClickListener(ringerModeButtonsOnClickListener);
		tvOnlyVibro.setOnClickListener(ringerModeButtonsOnClickListener);
		tvOnlySound.setOnClickListener(ringerModeButtonsOnClickListener);
		tvSoundAndVibro.setOnClickListener(ringerModeButtonsOnClickListener);
		
		Intent intent = getIntent();
		if (intent != null)
		{
		    Bundle extras = intent.getExtras();
		    if (extras != null) 
		    {
				// Missing keys read as false, so extras that carry none of these flags select the
				// sound-only button.
				boolean isSilentRinger = extras.getBoolean(RingerManager.IS_SILENT);
				boolean isVibrateRinger = extras.getBoolean(RingerManager.IS_VIBRATE);		    	
				boolean isVibrateNoMusicRinger = extras.getBoolean(RingerManager.IS_VIBRATE_NO_MUSIC);
				// к какой группе режима звонка относится текущий режим
				int icon = -1;
				// Silent wins over the other flags. Vibrate-without-music comes next, and only
				// then does the plain vibrate flag split sound-only from sound-and-vibrate. For
				// example, silent=true with vibrate=true still picks the no-sound icon.
				if (isSilentRinger)
				{
					// режим без звука
					icon = R.drawable.ringnosoundicon;
				}
				else if (isVibrateNoMusicRinger)
				{
					// только вибро
					icon = R.drawable.ringvibroicon;
				}
				else if (!isSilentRinger && !isVibrateRinger &&
						!isVibrateNoMusicRinger)
				{
					// только звук
					icon = R.drawable.ringsoundicon;
				}
				else if (!isSilentRinger && isVibrateRinger && 
						!isVibrateNoMusicRinger)
				{
					// звук и вибро
					icon = R.drawable.ringvibrosoundicon;
				}
				// The drawable goes into the top compound slot of the one button chosen by the
				// same branch order as the icon, so icon and button always agree.
				Drawable d = appHelper.getIconOn(icon);
				
				if (isSilentRinger)
				{
					tvNoSound.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				else if (isVibrateNoMusicRinger)
				{
					tvOnlyVibro.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				else if (!isSilentRinger && !isVibrateRinger &&
						!isVibrateNoMusicRinger)
				{
					tvOnlySound.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				else if (!isSilentRinger && isVibrateRinger && 
						!isVibrateNoMusicRinger)
				{
					tvSoundAndVibro.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
		    }
		}		
	}
	
    /**
     * Слушатель щелчков по кнопкам
     */
    View.OnClickListener ringerModeButtonsOnClickListener = new View.OnClickListener() 
    {
        // Maps the tapped button's id to a ringer mode; an id not listed changes nothing but still
        // closes the screen.
        public void onClick(View v) 
        {
        	switch (v.getId())
        	{
	        	case R.id.tvOnlySound:
	        	{
	        		// режим "только звук"
	        		// искусственно исключим вибро
	    	    	RingerManager.mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        		// Normal ringer mode alone does not settle vibration, so the ringer vibrate
	        		// setting is also forced off here and on in the next case.
	        		RingerManager.mAudioManager.setVibrateSetting(
	        				AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
	        		break;
	        	}
	        	
	        	case R.id.tvSoundAndVibro:
	        	{
	        		// режим "со звуком и с вибро"
	        		// искусственно одновременно включим вибро
	    	    	RingerManager.mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	        		RingerManager.mAudioManager.setVibrateSetting(
	        				AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
	        		break;
	        	}
	        	
	        	case R.id.tvOnlyVibro:
	        	{
	        		// режим "только вибро"
	            	RingerManager.mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	        		break;
	        	}
	    	    
	        	case R.id.tvNoSound:
	        	{
	        		// режим "тихо"
                  	RingerManager.mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	        		break;
	        	}
        	}
        	
        	// Runs after every tap, so the screen never stays open once a mode is chosen.
        	finish();
         }
    };
}
