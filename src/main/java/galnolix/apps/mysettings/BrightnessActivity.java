/*
 * Shows a screen-brightness picker with five preset buttons, a seek bar, Save and Cancel. When
 * launched with extras, it instead applies an automatic-brightness toggle and closes. Every change
 * goes first to this window's brightness through setBrightness, which also records the level in
 * posSeek. onPause then writes posSeek plus MINIMUM_BACKLIGHT into the system SCREEN_BRIGHTNESS
 * setting, and onDestroy notifies observers of that setting. Levels use two scales: raw values
 * from MINIMUM_BACKLIGHT up to REAL_MAXIMUM_BACKLIGHT, and seek-bar positions equal to the raw
 * value minus MINIMUM_BACKLIGHT.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class BrightnessActivity extends Activity {
	/**
	 * Extras key read in onCreate: true takes the automatic-brightness path, and any other extras
	 * take the manual path; both hide the dialog and close the activity.
	 */
	public static final String BRIGHTNESS_UPDATE = "autobrightness";

	/* Ползунок для выбора уровня яркости дисплея. */
	private SeekBar sbBrightness;

	/**
	 * Default shared preferences; the X10 auto path reads the level that BrightnessDevice stored
	 * under OLD_BRIGHTNESS_FOR_X10_AUTO before it wrote the maximum.
	 */
	SharedPreferences settings;

	// Позиция ползунка для SeekBar
	private int posSeek = -1;

	// Предыдущая (старая) позиция, установка заначения яркости, до запуска меню
	// настроек яркости.
	private int oldBrightness = -1;

	// Для рабоыт в другом потоке.
	private Handler handlerSubThread = new Handler();

	// Отражает стутус автоматического изменения яркости
	private boolean isAutoBrightness = false;

	/**
	 * The whole dialog is built even on the extras paths, so posSeek and oldBrightness are set
	 * before the posted finish runs and before onPause writes posSeek.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brightnessslevel);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		final BrightnessDevice brightnessDevice = new BrightnessDevice(this);

		/* Intent в теле вызова. */
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.getBoolean(BRIGHTNESS_UPDATE) == true) {
				findViewById(R.id.llBrightnessDialog).setVisibility(View.GONE);

				// The handler was created on the main thread along with the activity, so this
				// thread only posts; the runnable runs on the UI thread after onCreate returns.
				new Thread(new Runnable() {
					public void run() {
						handlerSubThread.post(new Runnable() {
							public void run() {
								// On X10 the window shows the level saved before auto mode, e.g. a
								// saved 127 gives 127 / 254 = 0.5, while isAutoBrightness makes
								// onPause write MAXIMUM_BACKLIGHT, the value BrightnessDevice
								// treats as auto on.
								if (BrightnessDevice.isX10phone) {
									int brightnessForX10Auto = settings
											.getInt(
													BrightnessDevice.OLD_BRIGHTNESS_FOR_X10_AUTO,
													BrightnessDevice.MAXIMUM_BACKLIGHT_FOR_X10);

									float brightnesspercent = (float) brightnessForX10Auto
											/ BrightnessDevice.REAL_MAXIMUM_BACKLIGHT;

									WindowManager.LayoutParams lp = getWindow()
											.getAttributes();
									lp.screenBrightness = brightnesspercent;
									getWindow().setAttributes(lp);

									isAutoBrightness = true;
								} else {
									// getValueInt subtracts MINIMUM_BACKLIGHT, so adding it back
									// gives the raw setting; a raw 153 yields 153 / 255 = 0.6.
									float brightnesspercent = (brightnessDevice
											.getValueInt() + BrightnessDevice.MINIMUM_BACKLIGHT) / (float) BrightnessDevice.MAXIMUM_BACKLIGHT;

									WindowManager.LayoutParams lp = getWindow()
											.getAttributes();
									lp.screenBrightness = brightnesspercent;
									getWindow().setAttributes(lp);
								}

								finish();
							}
						});
					}
				}).start();
			} else {
				findViewById(R.id.llBrightnessDialog).setVisibility(View.GONE);

				new Thread(new Runnable() {
					public void run() {
						handlerSubThread.post(new Runnable() {
							public void run() {
								// With isAutoBrightness false, onPause writes back posSeek plus
								// the minimum, which is the level read later in onCreate.
								isAutoBrightness = false;
								finish();
							}
						});
					}
				}).start();
			}
		}

		tvCurrentBrightnessLevel = (TextView) findViewById(R.id.tvCurrentBrightnessLevel);

        // Set up listeners for all the buttons
        Button btn0percents = (Button) findViewById(R.id.btn0percents);
        Button btn25percents = (Button) findViewById(R.id.btn25percents);
        Button btn50percents = (Button) findViewById(R.id.btn50percents);
        Button btn75percents = (Button) findViewById(R.id.btn75percents);
        Button btn100percents = (Button) findViewById(R.id.btn100percents);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        Button btnSave = (Button) findViewById(R.id.btnSave);

        // Сохраним паддинг по умолчанию. тут он пригодится
        int paddingBottomBtn = btn0percents.getPaddingBottom();
        int paddingTopBtn = btn0percents.getPaddingTop();
        int paddingLeftBtn = btn0percents.getPaddingLeft();
        int paddingRightBtn = btn0percents.getPaddingRight();
        
        int paddingBottomDialogBtn = btnCancel.getPaddingBottom();
        int paddingTopDialogBtn = btnCancel.getPaddingTop();
        int paddingLeftDialogBtn = btnCancel.getPaddingLeft();
        int paddingRightDialogBtn = btnCancel.getPaddingRight();

    	// Take saved preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Установим разные фоны кнопкам, в зависимости от текущей темы
        if (settings.getString(MySettingsPreferences.UI_STYLE, getString(R.string.default_ui_type_value)).equals(getString(R.string.default_ui_type_value)))
        {
            // The default UI style gets the blue button drawable, and any other style gets the
            // plain one.
            btn0percents.setBackgroundResource(R.drawable.btn_background_blue);
            btn25percents.setBackgroundResource(R.drawable.btn_background_blue);
            btn50percents.setBackgroundResource(R.drawable.btn_background_blue);
            btn75percents.setBackgroundResource(R.drawable.btn_background_blue);
            btn100percents.setBackgroundResource(R.drawable.btn_background_blue);
            btnCancel.setBackgroundResource(R.drawable.btn_background_blue);
            btnSave.setBackgroundResource(R.drawable.btn_background_blue);
        } else {
            btn0percents.setBackgroundResource(R.drawable.btn_background);
            btn25percents.setBackgroundResource(R.drawable.btn_background);
            btn50percents.setBackgroundResource(R.drawable.btn_background);
            btn75percents.setBackgroundResource(R.drawable.btn_background);
            btn100percents.setBackgroundResource(R.drawable.btn_background);
            btnCancel.setBackgroundResource(R.drawable.btn_background);
            btnSave.setBackgroundResource(R.drawable.btn_background);        	
        }
		
        // Restores the padding captured before the backgrounds were set, because
        // setBackgroundResource can replace a view's padding with the new drawable's.
        btn0percents.setPadding(paddingLeftBtn, paddingTopBtn, paddingRightBtn, paddingBottomBtn);
        btn25percents.setPadding(paddingLeftBtn, paddingTopBtn, paddingRightBtn, paddingBottomBtn);
        btn50percents.setPadding(paddingLeftBtn, paddingTopBtn, paddingRightBtn, paddingBottomBtn);
        btn75percents.setPadding(paddingLeftBtn, paddingTopBtn, paddingRightBtn, paddingBottomBtn);
        btn100percents.setPadding(paddingLeftBtn, paddingTopBtn, paddingRightBtn, paddingBottomBtn);
        
        btnCancel.setPadding(paddingLeftDialogBtn, paddingTopDialogBtn, paddingRightDialogBtn, paddingBottomDialogBtn);
        btnSave.setPadding(paddingLeftDialogBtn, paddingTopDialogBtn, paddingRightDialogBtn, paddingBottomDialogBtn);
        
        btn0percents.setOnClickListener(brightnessButtonsOnClickListener);
        btn25percents.setOnClickListener(brightnessButtonsOnClickListener);
        btn50percents.setOnClickListener(brightnessButtonsOnClickListener);
        btn75percents.setOnClickListener(brightnessButtonsOnClickListener);
        btn100percents.setOnClickListener(brightnessButtonsOnClickListener);
        btnCancel.setOnClickListener(brightnessButtonsOnClickListener);
        btnSave.setOnClickListener(brightnessButtonsOnClickListener);

        sbBrightness = (SeekBar) findViewById(R.id.sbBrightness);
        // Bar positions run from 0 to REAL_MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT, which is 225
        // normally or 224 on X10, so position p maps to raw level p + 30.
        sbBrightness.setMax(BrightnessDevice.REAL_MAXIMUM_BACKLIGHT - BrightnessDevice.MINIMUM_BACKLIGHT);

        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for setProgress in onResume alike, so each move
				// previews on the window at once.
				setBrightness(progress + BrightnessDevice.MINIMUM_BACKLIGHT);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		// Both hold bar positions (raw minus MINIMUM_BACKLIGHT); oldBrightness stays fixed so
		// Cancel and Back can restore it.
		posSeek = brightnessDevice.getValueInt();
		oldBrightness = brightnessDevice.getValueInt();

		// getValue returns a percent string, e.g. raw 144 gives (144 - 30) * 100 / 225 = 50%.
		tvCurrentBrightnessLevel
				.setText(String.format(getString(R.string.brightness_current),
						brightnessDevice.getValue()));
	}

	/**
	 * Every button applies a level and closes; the level reaches the system setting only in
	 * onPause, through posSeek.
	 */
	View.OnClickListener brightnessButtonsOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn25percents:
			    // Raw levels chosen so the label reads the preset under integer division: 88 gives
			    // 58 * 100 / 225 = 25%, 144 gives 50%, 200 gives 75%.
			    setBrightness(88);
			    finish();
				break;
				
			case R.id.btn50percents:
			    setBrightness(144);
			    finish();
				break;

			case R.id.btn75percents:
			    setBrightness(200);
			    finish();
			    break;

			case R.id.btn0percents:
				setBrightness(BrightnessDevice.MINIMUM_BACKLIGHT);
			    finish();
			    break;

			case R.id.btn100percents:
			    setBrightness(BrightnessDevice.REAL_MAXIMUM_BACKLIGHT);
			    finish();
			    break;
	
			case R.id.btnSave:			
				// The bar has already previewed this level; reapplying it makes posSeek match the
				// bar position before onPause persists it.
				setBrightness(sbBrightness.getProgress() + BrightnessDevice.MINIMUM_BACKLIGHT);
				finish();
				break;

			case R.id.btnCancel:				    
				// Adds MINIMUM_BACKLIGHT back because oldBrightness is stored as a bar position.
				setBrightness(oldBrightness + BrightnessDevice.MINIMUM_BACKLIGHT);
				finish();
				break;
			}
		}
	};

	private TextView tvCurrentBrightnessLevel;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Back acts like Cancel and returns true so the default handler does not also process the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBrightness(oldBrightness + BrightnessDevice.MINIMUM_BACKLIGHT);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, ev);
	}

	@Override
	public void onDestroy() {
		// Runs after onPause has written the setting; notifying the SCREEN_BRIGHTNESS URI lets
		// registered observers re-read it.
		Uri url = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		getContentResolver().notifyChange(url, null);
		super.onDestroy();
	}

	/**
	 * Function set current value of brightness
	 * 
	 * @param value
	 *            New value level of brightness
	 */
	private void setBrightness(int value) {
		// value is a raw level; it is divided by 255 even on X10, e.g. 200 gives about 0.78.
		float brightnesspercent = value / (float) BrightnessDevice.MAXIMUM_BACKLIGHT;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightnesspercent;
		getWindow().setAttributes(lp);

		// The label measures against REAL_MAXIMUM_BACKLIGHT on the bar scale, while the window
		// fraction above uses MAXIMUM_BACKLIGHT.
		tvCurrentBrightnessLevel.setText(String.format(
				getString(R.string.brightness_current),
				BrightnessDevice.toBrightnessPercent(value - BrightnessDevice.MINIMUM_BACKLIGHT)));

		// Kept in bar units; onPause adds the minimum back and onResume moves the bar here.
		posSeek = value - BrightnessDevice.MINIMUM_BACKLIGHT;
	}

	/*
	 * Установка яркости экрана устанавливается именно из данной функции, когда
	 * окно того требует. Срабатывает просто, при возрачете из\к данного окна
	 * программы. То-есть, когда данная форма теряет фокус
	 */
	protected void onPause() {
		// Persists the level whenever the window leaves the foreground, including after finish();
		// in X10 auto mode the MAXIMUM_BACKLIGHT marker is written instead of posSeek.
		if (BrightnessDevice.isX10phone)
		{
			if (isAutoBrightness)
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, BrightnessDevice.MAXIMUM_BACKLIGHT);
			else
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, posSeek + BrightnessDevice.MINIMUM_BACKLIGHT);				
		} else
			Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, posSeek + BrightnessDevice.MINIMUM_BACKLIGHT);
		
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// Moves the bar to the last applied level; a change fires onProgressChanged, which
		// reapplies it to the window and label.
		sbBrightness.setProgress(posSeek);
	}
}
