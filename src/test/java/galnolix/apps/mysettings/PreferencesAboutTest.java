/*
 * Opens the preferences screen from the panel's menu and checks each list's summary and the
 * shortcut notification it posts or removes. Also checks how the titles setting and colour style
 * reach the panel and the About screen. Changes are made through choose(), which does what a pick
 * in a list does, so each test sees the listener's side effects before the value is stored.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J19 preferences and J20 About. */
public class PreferencesAboutTest extends PanelTestCase {
	private MySettingsPreferences openPreferences() throws Exception {
		launch();
		panel.findViewById(R.id.btnPreferences).performClick();
		// The preferences button starts its screen for a result, so the intent is taken from the
		// for-result queue rather than from nextStarted().
		Intent intent = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(MySettingsPreferences.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MySettingsPreferences.class, intent).setup().get();
	}

	/** What choosing a value in a list does: the screen's listener, then the stored value. */
	private static void choose(MySettingsPreferences screen, int position, String value) {
		ListPreference preference = (ListPreference) screen.getPreferenceScreen().getPreference(position);
		// Setting a ListPreference's value from code does not call its listener, so the listener
		// is called first and must accept the value by returning true.
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		preference.setValue(value);
	}

	private static String summary(MySettingsPreferences screen, int position) {
		return screen.getPreferenceScreen().getPreference(position).getSummary().toString();
	}

	private Notification shortcut() {
		// Null when no notification with that id is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationHelper.MY_SETTINGS_NOTIFICATION);
	}

	@Test
	public void notificationShortcutFollowsEachChoiceAtOnce() throws Exception {
		MySettingsPreferences screen = openPreferences();
		assertEquals("Not shown", summary(screen, 0));
		assertNull(shortcut());

		// Positions on the screen: 0 is the shortcut list, 1 the titles check box, 2 the memory
		// status and 3 the style.
		choose(screen, 0, "2");
		assertEquals("Shown with icon", summary(screen, 0));
		assertEquals(R.drawable.main_notify_icon, shortcut().icon);
		// The notification is ongoing, and tapping it opens the MySettings activity.
		assertTrue((shortcut().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MySettings.class.getName(), shadowOf(shortcut().contentIntent).getSavedIntent().getComponent().getClassName());

		choose(screen, 0, "1");
		assertEquals("Shown, icon hidden", summary(screen, 0));
		assertEquals(R.drawable.hiddenicon, shortcut().icon);

		choose(screen, 0, "0");
		assertEquals("Not shown", summary(screen, 0));
		// Value "0" cancels the notification rather than posting a hidden one.
		assertNull(shortcut());
	}

	@Test
	public void summariesFollowTheStoredAndChosenValues() throws Exception {
		// Values written before the screen opens give the first summaries, and the ones chosen
		// afterwards replace them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MySettingsPreferences.MEMORY_STATUS, "1")
				.putString(MySettingsPreferences.UI_STYLE, "1").putString(MySettingsPreferences.NOTIFICATION_SHORTCUT_STATUS, "1").commit();
		MySettingsPreferences screen = openPreferences();
		assertEquals("Shown, icon hidden", summary(screen, 0));
		assertEquals("Used memory", summary(screen, 2));
		assertEquals("Green", summary(screen, 3));
		choose(screen, 2, "0");
		choose(screen, 3, "0");
		assertEquals("Free memory", summary(screen, 2));
		assertEquals("Classic (blue)", summary(screen, 3));
	}

	@Test
	public void titlesOffAndTheGreenStyleReachThePanel() throws Exception {
		MySettingsPreferences screen = openPreferences();
		((CheckBoxPreference) screen.getPreferenceScreen().getPreference(1)).setChecked(false);
		choose(screen, 3, "1");
		// The pause, the cancelled result and the resume are what the panel goes through on
		// returning from the preferences, and they make it apply the new choices.
		controller.pause();
		shadowOf(panel).receiveResult(new Intent(app, MySettingsPreferences.class), Activity.RESULT_CANCELED, null);
		controller.resume();
		settle();

		// With titles off, the tiles keep their icons but show empty text.
		assertEquals("", tile(R.id.tvWiFi).getText().toString());
		assertEquals("", tile(R.id.tvRingerMode).getText().toString());
		assertEquals(color(R.color.greenlight), tint(R.id.tvWiFi));
		assertEquals(R.drawable.btn_background, shadowOf(tile(R.id.tvWiFi).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bannerbackground_green, shadowOf(panel.findViewById(R.id.tvBanner).getBackground()).getCreatedFromResId());

		// About, built on its own, also takes the green style from the stored preference.
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(R.drawable.btn_background, shadowOf(about.findViewById(R.id.btnOurOtherApps).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersionOpensTheMarketAndClosesOnATap() throws Exception {
		launch();
		panel.findViewById(R.id.btnAbout).performClick();
		Activity about = Robolectric.buildActivity(About.class, nextStarted()).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersionAbout)).getText().toString());
		// Without a stored style, About uses the blue button background.
		assertEquals(R.drawable.btn_background_blue, shadowOf(about.findViewById(R.id.btnOurOtherApps).getBackground()).getCreatedFromResId());

		about.findViewById(R.id.btnOurOtherApps).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://search?q="));
		// with no store app to open the link
		shadowOf(app).checkActivities(true);
		about.findViewById(R.id.btnOurOtherApps).performClick();
		assertEquals(app.getString(R.string.androidmarket), ShadowToast.getTextOfLatestToast());
		// A tap anywhere on the contents closes About.
		about.findViewById(R.id.llAboutContents).performClick();
		assertTrue(about.isFinishing());
	}
}
