/*
 * Keeps the screen on at full brightness while this activity is in the foreground. onResume
 * acquires a bright-screen wake lock and sets the window brightness to 1, or 0.99 on models whose
 * name contains "x10". onPause releases the lock and sets -1, which hands brightness back to the
 * system setting.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

public class FlashlightActivity extends Activity {

	private static final float NOT_FLASHLIGHT = -1f;
	private static final float FLASHLIGHT = 1f;
	private static final float FLASHLIGHT_X10 = 0.99f;

	private PowerManager.WakeLock mWakeLock;

	private boolean mWakeLockEnabled = false;

	private boolean isX10phone = false; // Телефон не удовлетворяет условиям
										// использования функции управления
										// яркости, а поэтому надо довольствовать
										// этим.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight);

		isX10phone = Build.MODEL.toLowerCase().contains("x10"); // Получить
																// модель
																// телефона

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "MySettings: Flashlight");

	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeUnlock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock();
	}

	private void wakeLock() {
		// The flag pairs each acquire with one release; wake locks are reference-counted by
		// default, so an unmatched acquire would keep the lock held.
		if (!mWakeLockEnabled) {
			mWakeLock.acquire();
			mWakeLockEnabled = true;
			setFlashlightState(isX10phone ? FLASHLIGHT_X10 : FLASHLIGHT);
		}
	}

	private void wakeUnlock() {
		if (mWakeLockEnabled) {
			mWakeLock.release();
			mWakeLockEnabled = false;
			setFlashlightState(NOT_FLASHLIGHT);
		}
	}

	private void setFlashlightState(float value) {
		WindowManager.LayoutParams flashlightlp = getWindow().getAttributes();
		flashlightlp.screenBrightness = value;

		getWindow().setAttributes(flashlightlp);
	}

}
