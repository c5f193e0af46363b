/*
 * Lets the user adjust six audio stream volumes with seek bars, each paired with a "value/max"
 * label, and writes them to the system only on Save. Cancel and Back leave the volumes as they
 * were. The checkbox mirrors the system flag that makes notifications follow ring volume. Unlike
 * the volumes, that flag is written at once on every toggle, so mInitialChecked keeps its value
 * from when the screen opened and Cancel writes it back. While the box is checked, the
 * notification bar is disabled and tracks the ringer bar. On recreation, the saved mInitialChecked
 * is restored after getVolumeValues, replacing the value it just read, which may already include
 * earlier toggles.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumeControlActivity extends Activity 
{
    /**
     * Fetched once in onCreate; used both to read volumes at start and to write them on Save.
     */
    private AudioManager audioManager; 

	private SeekBar sbRinger;
	private SeekBar sbNotification;
	private SeekBar sbMedia;
	private SeekBar sbAlarm;
	private SeekBar sbVoiceCall;
	private SeekBar sbSystem;
	
	private TextView tvRingerValue;
	private TextView tvNotificationValue;
	private TextView tvMediaValue;
	private TextView tvAlarmValue;
	private TextView tvVoiceCallValue;
	private	TextView tvSystemValue;
	
	private Button btnSave;
	private Button btnCancel;

    private CheckBox cbUsingRingerVolume;
    
	/**
	 * Flag value when the screen first opened; Cancel writes it back if the user toggled the box.
	 */
	private boolean mInitialChecked;
	/**
	 * Current checkbox state, updated by the checkbox listener and read when the ringer bar moves.
	 */
	private boolean mChecked;
	
    /**
     * Settings.System key; 1 means notifications follow the ring volume, 0 means they have their
     * own level.
     */
    public static final String NOTIFICATIONS_USE_RING_VOLUME = "notifications_use_ring_volume";

    private static final String INITIAL_CHECKED = "initialChecked";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volumecontrol);
		
		this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		// Both buttons must be found before setStyle runs, because it reads btnCancel's padding
		// and sets both backgrounds.
		this.btnCancel = (Button)this.findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(this.clickListeners);
		this.btnSave = (Button)this.findViewById(R.id.btnSave);
		this.btnSave.setOnClickListener(this.clickListeners);
		// установить стиль элементов
		this.setStyle();
		
		// получить значения громкости
		this.getVolumeValues();
		// A recreated screen keeps the value the flag had when it first opened.
		if (savedInstanceState != null)
			this.mInitialChecked = savedInstanceState.getBoolean(INITIAL_CHECKED);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(INITIAL_CHECKED, this.mInitialChecked);
	}

	/**
	 * Back leaves without saving, as Cancel does.
	 */
	@Override
	public void onBackPressed()
	{
		// Goes through the Cancel branch of the click listener, so the checkbox revert and finish
		// happen exactly as on a Cancel tap; super is not called.
		this.clickListeners.onClick(this.btnCancel);
	}
	
	/**
	 * For each stream it sets the bar maximum to the stream's maximum, sets the bar to the current
	 * volume and writes a label such as 5/7.
	 */
	private void getVolumeValues() 
	{
		/**
		 * Играет ли звуки на уровень громкости Ringer ?  
		 * boolean - вкл. или выкл. режим "Ringer и звуковые уведомления" 
		 */
		boolean usingRingerVolume = this.getUsingRingerVolume();
		
		this.cbUsingRingerVolume = (CheckBox) this.findViewById(R.id.cbUsingRingerVolume);
		// The listener is attached before the initial setChecked further down, but that call comes
		// after both the ringer and notification bars exist. When the stored flag is on, it fires:
		// it writes the same value back and disables the notification bar. When the flag is off,
		// the box stays unchecked, no event fires and the bar stays enabled.
		this.cbUsingRingerVolume.setOnCheckedChangeListener(
			new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					mChecked = isChecked;
					// записать настройку
					setUsingRingerVolume(mChecked);
					
					if (mChecked)
					{
						// setProgress from code reports fromUser=false, so onProgressChanged does
						// not update the label; that is why the label text is copied by hand.
						sbNotification.setEnabled(false);
						// Установить Notification = Ringer
						sbNotification.setProgress(sbRinger.getProgress());
						// текст Notification = Ringer
						tvNotificationValue.setText(tvRingerValue.getText());
					}
					else
					{
						sbNotification.setEnabled(true);
					}
				}
			});
		
		this.sbRinger = (SeekBar)this.findViewById(R.id.sbRinger);
		this.sbRinger.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
		this.tvRingerValue = (TextView)this.findViewById(R.id.tvRingerValue);
		// Volumes are in stream-specific steps from 0 to the stream's maximum, which becomes the
		// bar's max.
		int value = this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int maxValue = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		this.sbRinger.setMax(maxValue);
		this.sbRinger.setProgress(value);
		StringBuilder sb = new StringBuilder();
		sb.append(value); sb.append("/"); sb.append(maxValue);
		this.tvRingerValue.setText(sb.toString());
		
		this.sbNotification = (SeekBar)this.findViewById(R.id.sbNotification);
		this.sbNotification.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
		this.tvNotificationValue = (TextView)this.findViewById(R.id.tvNotificationValue);
		int value1;
		// When linked, the notification bar starts at the ring volume, while its maximum still
		// comes from the notification stream.
		if (usingRingerVolume)
		{
			value1 = this.audioManager.getStreamVolume(AudioManager.STREAM_RING);
		}
		else
		{
			value1 = this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
		int maxValue1 = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		this.sbNotification.setMax(maxValue1);
		this.sbNotification.setProgress(value1);
		StringBuilder sb1 = new StringBuilder();
		sb1.append(value1); sb1.append("/"); sb1.append(maxValue1);
		this.tvNotificationValue.setText(sb1.toString());
		
		// наш CBox
		// получить значение и записать его в mInitialChecked и mChecked
		this.cbUsingRingerVolume.setChecked(usingRingerVolume);
		// Both flags are set after setChecked so that they start out equal and Cancel has nothing
		// to revert.
		this.mInitialChecked = this.mChecked = this.cbUsingRingerVolume.isChecked();
		
		this.sbMedia = (SeekBar)this.findViewById(R.id.sbMedia);
		this.sbMedia.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
		this.tvMediaValue = (TextView)this.findViewById(R.id.tvMediaValue);
		int value2 = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxValue2 = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.sbMedia.setMax(maxValue2);
		this.sbMedia.setProgress(value2);
		StringBuilder sb2 = new StringBuilder();
		sb2.append(value2); sb2.append("/"); sb2.append(maxValue2);
		this.tvMediaValue.setText(sb2.toString());
		
		this.sbAlarm = (SeekBar)this.findViewById(R.id.sbAlarm);
		this.sbAlarm.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
		this.tvAlarmValue = (TextView)this.findViewById(R.id.tvAlarmValue);
		int value3 = this.audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int maxValue3 = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		this.sbAlarm.setMax(maxValue3);
		this.sbAlarm.setProgress(value3);
		StringBuilder sb3 = new StringBuilder();
		sb3.append(value3); sb3.append("/"); sb3.append(maxValue3);
		this.tvAlarmValue.setText(sb3.toString());
				
		this.sbVoiceCall = (SeekBar)this.findViewById(R.id.sbVoiceCall);
		this.sbVoiceCall.setOnSeekBarChangeListener(this.onSeekBarChangeListener);	
		this.tvVoiceCallValue = (TextView)this.findViewById(R.id.tvVoiceCallValue);
		int value4 = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int maxValue4 = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		this.sbVoiceCall.setMax(maxValue4);
		this.sbVoiceCall.setProgress(value4); 
		StringBuilder sb4 = new StringBuilder();
		sb4.append(value4); sb4.append("/"); sb4.append(maxValue4);
		this.tvVoiceCallValue.setText(sb4.toString());
		
		this.sbSystem = (SeekBar)this.findViewById(R.id.sbSystem);
		this.sbSystem.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
		this.tvSystemValue = (TextView)this.findViewById(R.id.tvSystemValue);
		int value5 = this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		int maxValue5 = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		this.sbSystem.setMax(maxValue5);
		this.sbSystem.setProgress(value5);
		StringBuilder sb5 = new StringBuilder();
		sb5.append(value5); sb5.append("/"); sb5.append(maxValue5);
		this.tvSystemValue.setText(sb5.toString());
	}	
	
    /**
     * Save writes all six bar positions with flags 0, so no volume UI or sound accompanies the
     * change. Cancel does not touch volumes. Both paths then close the screen.
     */
    View.OnClickListener clickListeners = new View.OnClickListener() 
    {
        public void onClick(final View v) 
        {
        	switch (v.getId())
        	{
	        	case R.id.btnSave:
	        	{
	        		// Сохранение настроек
	        		audioManager.setStreamVolume(AudioManager.STREAM_RING, sbRinger.getProgress(), 0);
	        		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 
	        				sbNotification.getProgress(), 0);
	        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sbMedia.getProgress(), 0);
	        		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, sbAlarm.getProgress(), 0);
	        		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 
	        				sbVoiceCall.getProgress(), 0);
	        		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, sbSystem.getProgress(), 0);
	        		break;
	        	}
	        	
	        	// Only the ring-volume flag has been written before Save, so it is the only thing
	        	// Cancel needs to restore.
	        	case R.id.btnCancel:
	        	{
	        		// Выйти без сохранения
	        		if (mChecked != mInitialChecked) 
	        		{
	        			// Возврат в исходное состояние
	        			setUsingRingerVolume(mInitialChecked);
	        		}
	        		
	        		break;
	        	}
	        	
        	}
        	
        	// Reached for Save, Cancel and Back alike.
        	finish();
         }
    };
    
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
    	public void onStopTrackingTouch(SeekBar seekBar)
    	{
    	}
    	
    	public void onStartTrackingTouch(SeekBar seekBar)
    	{
    	}
    	
    	// Labels are updated only for user drags. Programmatic changes (initial values, linked
    	// notification moves) report fromUser=false, and their callers set the label text
    	// themselves.
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    	{
    		StringBuilder sb = new StringBuilder();
    		sb.append(progress); sb.append("/"); sb.append(seekBar.getMax());
    		
    		if (fromUser)
    		{
	    		switch(seekBar.getId())
	    		{
		    		case R.id.sbRinger:
					{
			    		// The text is built from the ringer bar's max, so when linked the
			    		// notification label shows the ringer's maximum too; for example, it reads
			    		// 5/7 even if the notification stream has a different maximum.
			    		VolumeControlActivity.this.tvRingerValue.setText(sb.toString());
			    		// здесь проверка
						if (VolumeControlActivity.this.mChecked)
						{
				    		// соответствие Notification = Ringer не нарушено
							VolumeControlActivity.this.sbNotification.setProgress(progress);
							VolumeControlActivity.this.tvNotificationValue.setText(sb.toString());
						}
											
			    		break;
					}
					
		    		case R.id.sbNotification:
					{
		    			VolumeControlActivity.this.tvNotificationValue.setText(sb.toString());
			    		break;
					}
		    		
		    		case R.id.sbMedia:
					{
			    		VolumeControlActivity.this.tvMediaValue.setText(sb.toString());
			    		break;
					}
		    		
		    		case R.id.sbAlarm:
					{
			    		VolumeControlActivity.this.tvAlarmValue.setText(sb.toString());
			    		break;
					}
		    		
		    		case R.id.sbVoiceCall:
					{
			    		VolumeControlActivity.this.tvVoiceCallValue.setText(sb.toString());
			    		break;
					}
		    		
		    		case R.id.sbSystem:
					{
			    		VolumeControlActivity.this.tvSystemValue.setText(sb.toString());
			    		break;
					}	    		
	    		}
    		}
    	}
    };
    
    
    private boolean getUsingRingerVolume() 
    {
        // An absent setting defaults to 1, so it is treated as linked.
        return Settings.System.getInt(getContentResolver(), NOTIFICATIONS_USE_RING_VOLUME, 1) == 1;
    }

    private void setUsingRingerVolume(boolean state) 
    {
        // Writes straight to system settings, which is why Cancel has to undo this write
        // explicitly.
        Settings.System.putInt(getContentResolver(), NOTIFICATIONS_USE_RING_VOLUME, state ? 1 : 0);
    }
    
    
    /**
     * Padding is taken from btnCancel before its background changes and then applied to both
     * buttons, so they keep matching insets.
     */
    private void setStyle()
    {
		// установка стилей
    	int bb, bt, bl, br; 
    	  
    	bb = this.btnCancel.getPaddingBottom();  	
    	bt = this.btnCancel.getPaddingTop();  	
    	bl = this.btnCancel.getPaddingLeft();  	
    	br = this.btnCancel.getPaddingRight();  	
    	
		// взять настройки стиля
		SharedPreferences settings; 
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String s = settings.getString(MySettingsPreferences.UI_STYLE, 
				this.getString(R.string.default_ui_type_value));  
    	// A missing style preference falls back to the default value and so selects the blue
    	// background.
    	if (s.equals(this.getString(R.string.default_ui_type_value)))
    	{
    		// по умолчанию
       		this.btnCancel.setBackgroundResource(R.drawable.btn_background_blue);
    		this.btnSave.setBackgroundResource(R.drawable.btn_background_blue);
    	}
    	else
    	{
    		// другое
    		this.btnCancel.setBackgroundResource(R.drawable.btn_background);
    		this.btnSave.setBackgroundResource(R.drawable.btn_background);
    	}
    	this.btnCancel.setPadding(bl, bt, br, bb);
    	this.btnSave.setPadding(bl, bt, br, bb);
    }
}
