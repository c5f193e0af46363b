/*
 * Checks the ringer tile, the ringer mode screen and the volume screen against Robolectric's
 * AudioManager and the system settings. The panel's tile opens RingerModeActivity with the current
 * ringer state as boolean extras; the screen marks one button and sets the mode on a tap. A long
 * press on the tile opens VolumeControlActivity, whose bars take effect on save. Its linked check
 * box writes its setting at once, and cancel or back puts the setting back.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J2 ringer mode and J3 volumes. */
public class RingerVolumeTest extends PanelTestCase {
	/**
	 * Listed in the same order as the rows of the states table in eachRingerStateMarksItsButton.
	 */
	private static final int[] MODE_BUTTONS = {R.id.tvNoSound, R.id.tvOnlyVibro, R.id.tvOnlySound, R.id.tvSoundAndVibro};

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	private int ringerIcon() {
		// Reads the resource id of the tile's top icon, which follows the ringer mode.
		return shadowOf(tile(R.id.tvRingerMode).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void ringerTileOpensTheModesAndATapSetsTheMode() throws Exception {
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		launch();
		assertEquals(R.drawable.ringvibroicon, ringerIcon());

		tile(R.id.tvRingerMode).performClick();
		Intent modes = nextStarted();
		assertEquals(RingerModeActivity.class.getName(), modes.getComponent().getClassName());
		// Vibrate mode is passed on as the vibrate-without-music state, which marks the
		// vibrate-only button.
		assertTrue(modes.getBooleanExtra(RingerManager.IS_VIBRATE_NO_MUSIC, false));
		RingerModeActivity screen = Robolectric.buildActivity(RingerModeActivity.class, modes).setup().get();
		assertTrue(hasIcon(screen, R.id.tvOnlyVibro));

		screen.findViewById(R.id.tvNoSound).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
		assertTrue(screen.isFinishing());

		// Setting the mode does not update the panel by itself: the broadcast it listens for makes
		// it redraw the icon after settle.
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		settle();
		assertEquals(R.drawable.ringnosoundicon, ringerIcon());
	}

	@Test
	public void eachRingerStateMarksItsButton() throws Exception {
		launch();
		// silent, vibrate, vibrate without music, in the order of MODE_BUTTONS
		boolean[][] states = {{true, false, false}, {false, true, true}, {false, false, false}, {false, true, false}};
		for (int i = 0; i < states.length; i++) {
			Intent modes = new Intent(app, RingerModeActivity.class).putExtra(RingerManager.IS_SILENT, states[i][0])
					.putExtra(RingerManager.IS_VIBRATE, states[i][1]).putExtra(RingerManager.IS_VIBRATE_NO_MUSIC, states[i][2]);
			RingerModeActivity screen = Robolectric.buildActivity(RingerModeActivity.class, modes).setup().get();
			// Exactly one button per state carries an icon, the one at the same index of
			// MODE_BUTTONS.
			for (int button : MODE_BUTTONS) assertEquals("state " + i, button == MODE_BUTTONS[i], hasIcon(screen, button));
		}
		// With no extras none of the states is set, and taps still set the mode.
		RingerModeActivity screen = Robolectric.buildActivity(RingerModeActivity.class, new Intent(app, RingerModeActivity.class)).setup().get();
		screen.findViewById(R.id.tvOnlyVibro).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		screen.findViewById(R.id.tvOnlySound).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
	}

	@Test
	public void ringerScreenWorksWhenTheProcessStartsInIt() {
		// Clearing the static manager imitates a process that starts in this screen without the
		// panel having run, so the screen must get the manager itself.
		RingerManager.mAudioManager = null;
		RingerModeActivity screen = Robolectric.buildActivity(RingerModeActivity.class, new Intent(app, RingerModeActivity.class)).setup().get();
		screen.findViewById(R.id.tvNoSound).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
	}

	private static boolean hasIcon(RingerModeActivity screen, int id) {
		// A marked button is one with a top compound drawable.
		return ((TextView) screen.findViewById(id)).getCompoundDrawables()[1] != null;
	}

	private VolumeControlActivity openVolumes() throws Exception {
		launch();
		assertTrue(tile(R.id.tvRingerMode).performLongClick());
		return Robolectric.buildActivity(VolumeControlActivity.class, nextStarted()).setup().get();
	}

	/** What a drag of the bar to that position does. */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		// setProgress reports the change with fromUser false, so the listener is called again with
		// true to run the path a user's drag takes.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	private static String text(VolumeControlActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void volumesShowAndSaveApplies() throws Exception {
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		audio().setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
		VolumeControlActivity screen = openVolumes();
		// The maximum comes from the audio manager, so the expected texts do not depend on the
		// shadow's stream ranges.
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals("4/" + max, text(screen, R.id.tvMediaValue));
		assertEquals("2/" + audio().getStreamMaxVolume(AudioManager.STREAM_ALARM), text(screen, R.id.tvAlarmValue));

		drag((SeekBar) screen.findViewById(R.id.sbMedia), 1);
		drag((SeekBar) screen.findViewById(R.id.sbSystem), 3);
		assertEquals("1/" + max, text(screen, R.id.tvMediaValue));
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_SYSTEM));
		// The alarm bar was not touched, so its volume stays at 2.
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_ALARM));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void linkedNotificationBarFollowsTheRinger() throws Exception {
		VolumeControlActivity screen = openVolumes();
		CheckBox linked = (CheckBox) screen.findViewById(R.id.cbUsingRingerVolume);
		SeekBar notification = (SeekBar) screen.findViewById(R.id.sbNotification);
		// With the setting absent, the box starts checked and the notification bar is disabled and
		// follows the ringer bar.
		assertTrue(linked.isChecked());
		assertFalse(notification.isEnabled());

		drag((SeekBar) screen.findViewById(R.id.sbRinger), 2);
		assertEquals(2, notification.getProgress());
		assertEquals(text(screen, R.id.tvRingerValue), text(screen, R.id.tvNotificationValue));

		linked.setChecked(false);
		assertTrue(notification.isEnabled());
		// Unchecking writes 0 to the setting at once, before any save, and the notification bar
		// stops following the ringer.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, -1));
		drag((SeekBar) screen.findViewById(R.id.sbRinger), 5);
		assertEquals(2, notification.getProgress());
	}

	@Test
	public void cancelRestoresTheBoxAndKeepsTheVolumes() throws Exception {
		Settings.System.putInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, 0);
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		VolumeControlActivity screen = openVolumes();
		((CheckBox) screen.findViewById(R.id.cbUsingRingerVolume)).setChecked(true);
		// Checking the box writes 1 at once. Cancel then writes back the 0 read when the screen
		// opened, and the dragged media volume is never applied.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, -1));
		drag((SeekBar) screen.findViewById(R.id.sbMedia), 0);

		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, -1));
		assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(screen.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void cancelAfterARotationAndBackRestoreTheBox() throws Exception {
		Settings.System.putInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, 0);
		Intent intent = openVolumes().getIntent();
		ActivityController<VolumeControlActivity> volumes = Robolectric.buildActivity(VolumeControlActivity.class, intent).setup();
		((CheckBox) volumes.get().findViewById(R.id.cbUsingRingerVolume)).setChecked(true);
		// After recreate the setting already reads 1, so cancel can restore 0 only if the value
		// from the first opening survived the recreation.
		volumes.recreate();
		volumes.get().findViewById(R.id.btnCancel).performClick();
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, -1));

		VolumeControlActivity screen = Robolectric.buildActivity(VolumeControlActivity.class, intent).setup().get();
		((CheckBox) screen.findViewById(R.id.cbUsingRingerVolume)).setChecked(true);
		// The back key, sent as down and then up, restores the box the same way as cancel.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), VolumeControlActivity.NOTIFICATIONS_USE_RING_VOLUME, -1));
	}
}
