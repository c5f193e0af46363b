/*
 * Drives the brightness tile, the brightness screen and the flashlight screen through Robolectric,
 * and checks the system brightness setting, the window's brightness and the tile text that each
 * one produces. The helpers write and read Settings.System.SCREEN_BRIGHTNESS directly. A −1 from
 * level() means the setting was never written, and BrightnessActivity is opened from whatever
 * intent the panel started. Order matters in several tests: the window brightness changes at once,
 * but the stored level is checked only after the screen's pause. The tile is read only after the
 * panel resumes and settle() has run its posted updates.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** J4 brightness, J5 auto brightness and J18 flashlight. */
public class BrightnessTest extends PanelTestCase {
	private void setLevel(int level) {
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
	}

	private int level() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
	}

	/**
	 * setup() runs create, start, resume and visible, so the screen is on show before the test
	 * touches its views.
	 */
	private ActivityController<BrightnessActivity> open(Intent intent) {
		return Robolectric.buildActivity(BrightnessActivity.class, intent).setup();
	}

	private static float windowLevel(BrightnessActivity screen) {
		return screen.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void presetIsWrittenOnPauseAndTheTileFollows() throws Exception {
		// The tile texts expected in these tests agree with (level − 30) × 100 / 225 rounded down.
		// For example, 144 gives 114 × 100 / 225 = 50.6, shown as 50%, and 132 gives 45%.
		setLevel(255);
		launch();
		assertEquals("100%", tile(R.id.tvBrightness).getText().toString());
		tile(R.id.tvBrightness).performClick();
		// The panel is paused as it would be when the screen covers it, so its later resume reads
		// the setting again.
		controller.pause();
		ActivityController<BrightnessActivity> brightness = open(nextStarted());
		BrightnessActivity screen = brightness.get();
		assertEquals("Brightness: 100%", ((TextView) screen.findViewById(R.id.tvCurrentBrightnessLevel)).getText().toString());

		screen.findViewById(R.id.btn50percents).performClick();
		// The button changes the window's brightness at once and closes the screen, but level() is
		// checked only after pause, which is where the value reaches the system setting.
		assertEquals(144 / 255f, windowLevel(screen), 0.0001f);
		assertEquals("Brightness: 50%", ((TextView) screen.findViewById(R.id.tvCurrentBrightnessLevel)).getText().toString());
		assertTrue(screen.isFinishing());
		brightness.pause();
		assertEquals(144, level());

		controller.resume();
		settle();
		assertEquals("50%", tile(R.id.tvBrightness).getText().toString());
	}

	@Test
	public void sliderSavesAndCancelAndBackRestore() throws Exception {
		setLevel(200);
		launch();
		Intent intent = new Intent(app, BrightnessActivity.class);
		ActivityController<BrightnessActivity> brightness = open(intent);
		SeekBar slider = (SeekBar) brightness.get().findViewById(R.id.sbBrightness);
		// With level 200 the slider starts at 170, because progress 0 gives 30/255 just below. The
		// slider runs 30 below the stored level, so the save of progress 58 further down stores
		// 88.
		assertEquals(170, slider.getProgress());
		slider.setProgress(0);
		assertEquals(30 / 255f, windowLevel(brightness.get()), 0.0001f);
		// Cancel, and the back key below, leave the stored level at 200 even though the slider
		// moved the window's brightness.
		brightness.get().findViewById(R.id.btnCancel).performClick();
		brightness.pause();
		assertEquals(200, level());

		brightness = Robolectric.buildActivity(BrightnessActivity.class, intent).setup();
		((SeekBar) brightness.get().findViewById(R.id.sbBrightness)).setProgress(225);
		// onKeyDown returns true, so the screen handles the back key itself rather than leaving it
		// to the platform.
		assertTrue(brightness.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		brightness.pause();
		assertEquals(200, level());

		brightness = Robolectric.buildActivity(BrightnessActivity.class, intent).setup();
		((SeekBar) brightness.get().findViewById(R.id.sbBrightness)).setProgress(58);
		brightness.get().findViewById(R.id.btnSave).performClick();
		brightness.pause();
		assertEquals(88, level());
	}

	@Test
	public void longPressSwitchesAutoModeWhereALightSensorExists() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A light sensor is registered first, because the long press is handled only where one
		// exists, as the next test shows.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		setLevel(132);
		launch();
		assertTrue(tile(R.id.tvBrightness).performLongClick());
		settle();
		// BrightnessDevice.MODE_KEY goes to 1 and then back to 0 with each long press, and the
		// tile shows the auto text and the blue tint while auto mode is on.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), BrightnessDevice.MODE_KEY, -1));
		assertEquals(app.getString(R.string.brightness_auto), tile(R.id.tvBrightness).getText().toString());
		assertEquals(color(R.color.bluelight), tint(R.id.tvBrightness));
		assertNull(nextStarted());
		// in auto mode a tap opens nothing
		tile(R.id.tvBrightness).performClick();
		assertNull(nextStarted());

		tile(R.id.tvBrightness).performLongClick();
		settle();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), BrightnessDevice.MODE_KEY, -1));
		assertEquals("45%", tile(R.id.tvBrightness).getText().toString());
		// Leaving auto mode starts the brightness screen with the autobrightness extra set to
		// true.
		Intent leaving = nextStarted();
		assertTrue(leaving.getBooleanExtra("autobrightness", false));

		BrightnessActivity screen = open(leaving).get();
		// With that extra the dialog layout is hidden; after settle the window takes the stored
		// 132/255 and the screen finishes by itself.
		assertEquals(View.GONE, screen.findViewById(R.id.llBrightnessDialog).getVisibility());
		settle();
		assertEquals(132 / 255f, windowLevel(screen), 0.0001f);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutALightSensorThereIsNoLongPress() throws Exception {
		launch();
		// performLongClick returns false when no listener takes the press, and MODE_KEY keeps its
		// unset default of −1.
		assertFalse(tile(R.id.tvBrightness).performLongClick());
		assertEquals(-1, Settings.System.getInt(app.getContentResolver(), BrightnessDevice.MODE_KEY, -1));
	}

	@Test
	public void percentTextAndAutoFlag() {
		// toBrightnessPercent divides by 225 and drops the fraction: 112 × 100 / 225 = 49.8, shown
		// as 49%.
		assertEquals("0%", BrightnessDevice.toBrightnessPercent(0));
		assertEquals("49%", BrightnessDevice.toBrightnessPercent(112));
		assertEquals("100%", BrightnessDevice.toBrightnessPercent(225));
		BrightnessDevice device = new BrightnessDevice(app);
		assertEquals("100%", device.getValue());
		assertFalse(device.isAutoBrightnessEnabled());
		device.setAutoBrightnessFlag(true);
		assertTrue(device.isAutoBrightnessEnabled());
		device.setAutoBrightnessFlag(false);
		assertFalse(device.isAutoBrightnessEnabled());
	}

	@Test
	public void x10AutoModeTurnedOnTwiceStillTurnsOffToTheManualLevel() {
		// isX10phone is static, so its value is saved here and put back in finally to keep it from
		// leaking into later tests.
		boolean x10 = BrightnessDevice.isX10phone;
		BrightnessDevice.isX10phone = true;
		try {
			setLevel(100);
			BrightnessDevice device = new BrightnessDevice(app);
			device.setAutoBrightnessFlag(true);
			// The second enable is the case under test: after it, turning auto off must still
			// bring back the level 100 that was set before.
			device.setAutoBrightnessFlag(true);
			assertTrue(device.isAutoBrightnessEnabled());
			device.setAutoBrightnessFlag(false);
			assertFalse(device.isAutoBrightnessEnabled());
			assertEquals(100, level());
		} finally {
			BrightnessDevice.isX10phone = x10;
		}
	}

	@Test
	public void flashlightHoldsTheScreenAtFullBrightnessWhileShown() throws Exception {
		launch();
		panel.findViewById(R.id.btnFlashlight).performClick();
		Intent started = nextStarted();
		assertEquals(FlashlightActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<FlashlightActivity> light = Robolectric.buildActivity(FlashlightActivity.class, started).setup();
		// getLatestWakeLock returns the lock the flashlight screen took while starting.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(1f, light.get().getWindow().getAttributes().screenBrightness, 0f);
		light.pause();
		assertFalse(lock.isHeld());
		// After pause the lock is released and the window brightness is back at −1, the window's
		// value for no override of the system level.
		assertEquals(-1f, light.get().getWindow().getAttributes().screenBrightness, 0f);
	}
}
