/*
 * Robolectric tests that drive the settings panel's tiles: each test seeds system state (secure
 * and system settings, shadowed Wi-Fi, Bluetooth, location, connectivity and telephony services),
 * launches the panel through the base test case, then clicks or long-clicks a tile and checks the
 * stored setting, the broadcast sent, the activity started, the toast shown, or the tile's text,
 * tint and enabled flag. Each broadcast or service-state change is followed by settle() before a
 * tile is read again. Some tests call the device classes for lock, auto-rotate and screen timeout
 * directly, without launching, to check how they map stored values to state and text.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The tiles of issue 4: J6 to J16, and the rules they rest on. */
public class TilesTest extends PanelTestCase {
	/**
	 * Shorthand for the application's content resolver, which every Settings read and write in
	 * these tests goes through.
	 */
	private ContentResolver resolver() {
		return app.getContentResolver();
	}

	@Test
	public void lockTileShowsTheLockTypeAndOpensTheChoosers() throws Exception {
		// Stored before launch, so that with autolock at 1 the lock tile starts out reading
		// "Pattern" with a bluelight tint.
		Settings.Secure.putInt(resolver(), "lock_pattern_autolock", 1);
		launch();
		assertEquals("Pattern", tile(R.id.tvLockPattern).getText().toString());
		assertEquals(color(R.color.bluelight), tint(R.id.tvLockPattern));

		tile(R.id.tvLockPattern).performClick();
		// A plain click opens the lock chooser by explicit component, while a long click opens the
		// security settings by action.
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"), nextStarted().getComponent());
		tile(R.id.tvLockPattern).performLongClick();
		assertEquals("android.settings.SECURITY_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void lockTypesFromSecureSettings() {
		// no screen lock was ever set up: neither setting is stored
		LockPatternDevice lock = new LockPatternDevice(app);
		assertFalse(lock.getState());
		assertEquals("No lock", lock.currentState);
		// Storing 131072 as a long under the class's key turns the state on and reads as "PIN",
		// even though autolock is still unset.
		Settings.Secure.putLong(resolver(), LockPatternDevice.PASSWORD_TYPE_KEY, 131072);
		assertTrue(lock.getState());
		assertEquals("PIN", lock.currentState);

		// With autolock stored as 0, each row pairs a stored password type with the expected text,
		// and the state must be true exactly when that text is not "No lock", so 65536 reads as
		// off just as 0 does.
		Settings.Secure.putInt(resolver(), "lock_pattern_autolock", 0);
		String[][] types = {{"0", "No lock"}, {"131072", "PIN"}, {"262144", "Password"}, {"327680", "Password"}, {"65536", "No lock"}};
		for (String[] type : types) {
			Settings.Secure.putLong(resolver(), LockPatternDevice.PASSWORD_TYPE_KEY, Long.parseLong(type[0]));
			assertEquals(!type[1].equals("No lock"), lock.getState());
			assertEquals(type[1], lock.currentState);
		}
	}

	@Test
	public void wifiTapSwitchesAndBroadcastsRedrawTheTile() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts on, so the tap must turn it off through the WifiManager.
		wifi.setWifiEnabled(true);
		launch();
		tile(R.id.tvWiFi).performClick();
		assertFalse(wifi.isWifiEnabled());

		// While the shadow reports DISABLING the tile is disabled and tinted whitelight; once
		// DISABLED it is enabled again with the plain white tint.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLING);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		settle();
		assertFalse(tile(R.id.tvWiFi).isEnabled());
		assertEquals(color(R.color.whitelight), tint(R.id.tvWiFi));

		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		settle();
		assertTrue(tile(R.id.tvWiFi).isEnabled());
		assertEquals(color(R.color.white), tint(R.id.tvWiFi));

		tile(R.id.tvWiFi).performLongClick();
		assertEquals("android.settings.WIFI_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void locationTilesShowTheirProvidersAndOpenLocationSettings() throws Exception {
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS off and network location on: the GPS tile is white, the cell-location tile
		// bluelight, and both tiles open the same location source settings.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		launch();
		assertEquals(color(R.color.white), tint(R.id.tvGps));
		assertEquals(color(R.color.bluelight), tint(R.id.tvCellLocation));

		tile(R.id.tvGps).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted().getAction());
		tile(R.id.tvCellLocation).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", nextStarted().getAction());
	}

	@Test
	public void bluetoothTapSwitchesAndStateChangesRedrawTheTile() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts disabled, so the tile is white and a tap enables the adapter.
		adapter.disable();
		launch();
		assertEquals(color(R.color.white), tint(R.id.tvBluetooth));
		tile(R.id.tvBluetooth).performClick();
		assertTrue(adapter.isEnabled());

		// The broadcast carries the adapter state in EXTRA_STATE; TURNING_ON must disable the
		// tile, and STATE_ON must re-enable it with a bluelight tint.
		Intent turning = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
		app.sendBroadcast(turning);
		settle();
		assertFalse(tile(R.id.tvBluetooth).isEnabled());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		settle();
		assertTrue(tile(R.id.tvBluetooth).isEnabled());
		assertEquals(color(R.color.bluelight), tint(R.id.tvBluetooth));

		tile(R.id.tvBluetooth).performLongClick();
		assertEquals("com.android.settings.bluetooth.BluetoothSettings", nextStarted().getComponent().getClassName());
	}

	@Test
	public void autoSyncSwitchesOnlyWithBackgroundData() throws Exception {
		// Master sync starts off and background data has not been switched on, so the tile is
		// whitelight and a tap leaves sync off and sends no broadcast.
		ContentResolver.setMasterSyncAutomatically(false);
		launch();
		assertEquals(color(R.color.whitelight), tint(R.id.tvAutoSync));
		tile(R.id.tvAutoSync).performClick();
		settle();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// With background data on and the feeds provider registered under "subscribedfeeds", the
		// tap turns master sync on, sends the sync-status broadcast, and requests one sync each
		// for "contacts", the authority the provider lists, and "subscribedfeeds".
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		Robolectric.setupContentProvider(Feeds.class, "subscribedfeeds");
		tile(R.id.tvAutoSync).performClick();
		settle();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals("com.android.sync.SYNC_CONN_STATUS_CHANGED", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(color(R.color.bluelight), tint(R.id.tvAutoSync));
		assertEquals(1, ShadowContentResolver.getStatus(null, "contacts").syncRequests);
		assertEquals(1, ShadowContentResolver.getStatus(null, "subscribedfeeds").syncRequests);

		// Tapping again turns sync off, and the contacts request count falls from 1 to 0.
		tile(R.id.tvAutoSync).performClick();
		settle();
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(0, ShadowContentResolver.getStatus(null, "contacts").syncRequests);

		tile(R.id.tvAutoSync).performLongClick();
		assertEquals("android.settings.SYNC_SETTINGS", nextStarted().getAction());
	}

	/** The feeds whose providers auto-sync starts and cancels. */
	public static class Feeds extends ContentProvider {
		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its arguments, returns the same single row with "contacts" in its
		 * authority column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor feeds = new MatrixCursor(new String[] {"authority"});
			feeds.addRow(new Object[] {"contacts"});
			return feeds;
		}

		/**
		 * The remaining operations do nothing, returning null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void autoRotateTapSwitchesTheSetting() throws Exception {
		launch();
		// Each tap toggles the stored string: the first gives "1" with a bluelight tint, the
		// second "0" with a white tint.
		tile(R.id.tvAutoRotate).performClick();
		assertEquals("1", Settings.System.getString(resolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(color(R.color.bluelight), tint(R.id.tvAutoRotate));
		tile(R.id.tvAutoRotate).performClick();
		assertEquals("0", Settings.System.getString(resolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(color(R.color.white), tint(R.id.tvAutoRotate));
	}

	@Test
	public void autoRotateLeavesUnknownValuesAlone() {
		AutoRotateDevice rotate = new AutoRotateDevice(app);
		// A stored "2" is neither "0" nor "1": changeState leaves it as it is and getState reports
		// off.
		Settings.System.putString(resolver(), Settings.System.ACCELEROMETER_ROTATION, "2");
		rotate.changeState();
		assertEquals("2", Settings.System.getString(resolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertFalse(rotate.getState());
	}

	@Test
	public void screenTimeoutChoiceIsWrittenAndShown() throws Exception {
		// 120000 ms is 2 minutes, shown as "2 min" and checked at index 3 of the six choices;
		// picking index 4 stores 600000 ms, shows "10 min" and closes the dialog.
		Settings.System.putInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		launch();
		assertEquals("2 min", tile(R.id.tvScreenTimeout).getText().toString());
		tile(R.id.tvScreenTimeout).performClick();
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(6, choices.getListView().getCount());
		assertEquals(3, choices.getListView().getCheckedItemPosition());

		shadowOf(choices).clickOnItem(4);
		assertEquals(600000, Settings.System.getInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("10 min", tile(R.id.tvScreenTimeout).getText().toString());
		assertFalse(choices.isShowing());
	}

	@Test
	public void screenTimeoutValuesAndIndexes() {
		ScreenTimeoutDevice timeout = new ScreenTimeoutDevice(app);
		String[] shown = app.getResources().getStringArray(R.array.screentimeouts);
		for (int i = 0; i < shown.length; i++) {
			// Writing each index through setValue and reading it back must give the same index and
			// the matching entry of the screentimeouts array.
			timeout.setValue(i);
			assertEquals(i, timeout.getValueInArray());
			assertEquals(shown[i], timeout.getValue());
		}
		// whole minutes after truncation; values off the list read as "never"
		int[][] stored = {{90000, 2}, {45500, 5}, {300000, 5}};
		for (int[] value : stored) {
			Settings.System.putInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT, value[0]);
			assertEquals(value[1], timeout.getValueInArray());
			assertEquals(shown[value[1]], timeout.getValue());
		}
	}

	@Test
	public void airplaneTapWritesBroadcastsAndGreysTheRadios() throws Exception {
		launch();
		// One tap stores AIRPLANE_MODE_ON as 1 and broadcasts the airplane-mode action with state
		// true; the tile then stays disabled until the phone reports its radio state.
		tile(R.id.tvAirplane).performClick();
		assertEquals(1, Settings.System.getInt(resolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.AIRPLANE_MODE", sent.getAction());
		assertTrue(sent.getBooleanExtra("state", false));
		assertFalse(tile(R.id.tvAirplane).isEnabled());

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_POWER_OFF);
		// STATE_POWER_OFF re-enables the airplane tile with a bluelight tint and disables the
		// Wi-Fi and Bluetooth tiles; a later OUT_OF_SERVICE disables the airplane tile again.
		shadowOf(phone).setServiceState(state);
		settle();
		assertTrue(tile(R.id.tvAirplane).isEnabled());
		assertEquals(color(R.color.bluelight), tint(R.id.tvAirplane));
		assertFalse(tile(R.id.tvWiFi).isEnabled());
		assertFalse(tile(R.id.tvBluetooth).isEnabled());

		state.setState(ServiceState.STATE_OUT_OF_SERVICE);
		shadowOf(phone).setServiceState(state);
		settle();
		assertFalse(tile(R.id.tvAirplane).isEnabled());
	}

	@Test
	public void radiosStartGreyedInAirplaneMode() throws Exception {
		// With airplane mode stored before launch, the radio tiles start disabled and Bluetooth is
		// tinted whitelight, with no tap or service-state change needed.
		Settings.System.putInt(resolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		launch();
		assertEquals(color(R.color.bluelight), tint(R.id.tvAirplane));
		assertFalse(tile(R.id.tvWiFi).isEnabled());
		assertFalse(tile(R.id.tvBluetooth).isEnabled());
		assertEquals(color(R.color.whitelight), tint(R.id.tvBluetooth));
	}

	@Test
	public void networkModeOpensThePhoneSettingsOrSaysItIsMissing() throws Exception {
		launch();
		tile(R.id.tv2g3g).performClick();
		assertEquals(new ComponentName("com.android.phone", "com.android.phone.Settings"), nextStarted().getComponent());

		// With activity checking on, the phone settings component cannot be resolved, so the tap
		// shows the featurenotsupported toast instead of starting it.
		shadowOf(app).checkActivities(true);
		tile(R.id.tv2g3g).performClick();
		assertEquals(app.getString(R.string.featurenotsupported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryTapFallsBackToTheOlderScreenThenToTheToast() throws Exception {
		launch();
		// Without activity checking, the first target, PowerUsageSummary, is the one started.
		panel.findViewById(R.id.llBatteryInfo).performClick();
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary", nextStarted().getComponent().getClassName());

		// Once checking is on and only the older BatteryInfo screen is registered, the tap falls
		// back to it without a toast; once that is removed too, only the toast remains.
		shadowOf(app).checkActivities(true);
		ComponentName older = new ComponentName("com.android.settings", "com.android.settings.BatteryInfo");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(older);
		panel.findViewById(R.id.llBatteryInfo).performClick();
		assertEquals(older, nextStarted().getComponent());
		assertNull(ShadowToast.getLatestToast());

		shadowOf(app.getPackageManager()).removeActivity(older);
		panel.findViewById(R.id.llBatteryInfo).performClick();
		assertEquals(app.getString(R.string.featurenotsupported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryIconFollowsTheBands() throws Exception {
		launch();
		ImageView icon = (ImageView) panel.findViewById(R.id.ivBattery);
		// Each pair is a level out of 100 and the expected icon, with neighbours on either side of
		// a band edge: 5 still shows battery0 while 6 shows battery20, and 95 shows battery80
		// while 96 shows battery100.
		int[][] bands = {{0, R.drawable.battery0}, {5, R.drawable.battery0}, {6, R.drawable.battery20}, {20, R.drawable.battery20},
				{21, R.drawable.battery40}, {41, R.drawable.battery60}, {60, R.drawable.battery60}, {61, R.drawable.battery80},
				{95, R.drawable.battery80}, {96, R.drawable.battery100}, {100, R.drawable.battery100}};
		for (int[] band : bands) {
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", band[0]).putExtra("scale", 100));
			settle();
			assertEquals(band[0] + "%", tile(R.id.tvBatteryLevel).getText().toString());
			assertEquals("level " + band[0], band[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// 37 of 50 is 74 %; a level past the scale keeps the last icon but shows its number
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
		// Both broadcasts come before a single settle(); the 74 % from 37 of 50 falls between 61
		// and 95, giving battery80, and the later 150 of 100 leaves that icon while the text reads
		// "150%".
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 150).putExtra("scale", 100));
		settle();
		assertEquals("150%", tile(R.id.tvBatteryLevel).getText().toString());
		assertEquals(R.drawable.battery80, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
