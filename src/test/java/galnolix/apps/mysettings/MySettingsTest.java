/*
 * Starts the panel through its launch intent and checks what its first screen shows, the menu
 * bar's keys and buttons, the one-time promo dialog, the banner's link and the analytics hits
 * written to the log. Tests that need a second start destroy the panel first and reset the dialog
 * shadow, so that only a newly built dialog would be seen.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J17 menu bar, J21 promo and banner, J23 analytics. */
public class MySettingsTest extends PanelTestCase {
	@Test
	public void startShowsTitlesStateMemoryAndTheBanner() throws Exception {
		// 60000 milliseconds appear on the tile as "1 min".
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		// With 4096-byte blocks, 512 free blocks are 2,097,152 bytes, exactly 2 MB. The 100 free
		// blocks on the card are 409,600 bytes, under a megabyte, so they show as 400 KB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 512, 512);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 100, 100);
		// Value "2" makes the start post the shortcut notification; the preferences tests show it
		// as the shown-with-icon choice.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MySettingsPreferences.NOTIFICATION_SHORTCUT_STATUS, "2").commit();
		launch();

		assertEquals("Wi-Fi", tile(R.id.tvWiFi).getText().toString());
		assertEquals("2G/3G", tile(R.id.tv2g3g).getText().toString());
		assertEquals("1 min", tile(R.id.tvScreenTimeout).getText().toString());
		assertEquals(color(R.color.bluelight), tint(R.id.tvWiFi));
		assertEquals("Phone: 2 MB", tile(R.id.tvInternalMemory).getText().toString());
		assertEquals("SD: 400 KB", tile(R.id.tvFlashCard).getText().toString());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.MY_SETTINGS_NOTIFICATION));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Changing the shadow state alone does not update the tile: the broadcast makes the panel
		// read the state again, and settle runs the posted update.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		settle();
		assertEquals("No SD card", tile(R.id.tvFlashCard).getText().toString());
		// the United States is a banner country: the first switch happens at once
		assertEquals(1, ((ViewSwitcher) panel.findViewById(R.id.vsStatusBar)).getDisplayedChild());
	}

	@Test
	@Config(qualifiers = "en-rZA")
	public void noBannerOutsideTheListedCountries() throws Exception {
		launch();
		assertEquals(0, ((ViewSwitcher) panel.findViewById(R.id.vsStatusBar)).getDisplayedChild());
	}

	@Test
	public void menuKeyShowsTheBarAndBackHidesIt() throws Exception {
		launch();
		View menu = panel.findViewById(R.id.llMainMenu);
		assertEquals(View.GONE, menu.getVisibility());
		// onKeyDown returns true for both keys, so the panel consumes them; while the bar is
		// showing, back only hides it and does not finish the panel.
		assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(menu.getAnimation());
		assertTrue(panel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(panel.isFinishing());

		panel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The close button both hides the bar and finishes the panel.
		panel.findViewById(R.id.btnClose).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(panel.isFinishing());
	}

	@Test
	public void promoShowsOnceAndVisitOpensTheMarket() throws Exception {
		launch();
		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(promo.isShowing());
		promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("market://details?id=galnolix.apps.tiedeluxe", nextStarted().getDataString());
		// Either answer stores this same "promo" value, which keeps the dialog from showing on
		// later starts.
		assertEquals("show", new MyPreferences(app).get("promo"));

		destroyPanel();
		// reset clears the last dialog shadow, so a null after the second launch means no new
		// dialog was built.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promoNoIsRemembered() throws Exception {
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(nextStarted());
		assertEquals("show", new MyPreferences(app).get("promo"));
	}

	@Test
	public void bannerTapOpensTheMarketOrSaysItIsMissing() throws Exception {
		launch();
		panel.findViewById(R.id.tvBanner).performClick();
		assertEquals("market://search?q=pname:galnolix.apps.mysettings.donate", nextStarted().getDataString());

		// checkActivities(true) makes startActivity fail when no activity resolves the intent,
		// which sends the second tap to the toast.
		shadowOf(app).checkActivities(true);
		panel.findViewById(R.id.tvBanner).performClick();
		assertEquals(panel.getString(R.string.androidmarket), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageViewAndTapsReachTheTrackerAndAreDispatchedOnDestroy() throws Exception {
		launch();
		tile(R.id.tvGps).performClick();
		tile(R.id.tvWiFi).performLongClick();
		destroyPanel();
		// controller is cleared so that the @After call to destroyPanel skips the panel that is
		// already destroyed.
		controller = null;

		List<String> hits = new ArrayList<String>();
		// The tracker's hits are read back from the log under its tag. The page view comes from
		// the start, and each tap or long press adds an event that names the tile.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) hits.add(item.msg);
		assertTrue(hits.toString(), hits.contains("UA-XXXXXXXX-X page /runMySettings"));
		assertTrue(hits.toString(), hits.contains("UA-XXXXXXXX-X event Clicks/Panel/GPS/0"));
		assertTrue(hits.toString(), hits.contains("UA-XXXXXXXX-X event Long Clicks/Panel/Wi-Fi/0"));
	}
}
