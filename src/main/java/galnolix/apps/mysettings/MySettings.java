/*
 * Shows one screen of quick-setting tiles (ringer, brightness, lock pattern, radios, location,
 * sync, rotation, timeout), a battery and memory readout, and a slide-up menu bar. onCreate
 * inflates the layout, wires the listeners and builds one helper per setting in createDevices.
 * onResume restyles the tiles, registers receivers and listeners, then refreshSettingsState reads
 * every setting on worker threads and posts the redraws to the main thread through
 * handlerSubThread; onPause undoes those registrations. Clicks toggle a setting or open a screen
 * or dialog for it, and long clicks open deeper settings. When MyPreferences.MYSETTING_DONATE is
 * false, clicks are also sent to an analytics tracker and a promo dialog and a rotating banner are
 * shown.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every handler looks its tile up with findViewById at each use, so the view IDs in R.layout.main
 * are the only link between the click switch, the listeners and the redraw code; renaming an ID
 * means changing all of them together.
 */
public class MySettings extends Activity {
	/**
	 * Static, so it outlives this instance: when the activity is recreated in the same process,
	 * onCreate reopens the menu bar if it was open. showMenubar is the only writer.
	 */
	private static boolean menuBarVisible = false;
	/**
	 * Kept as the raw SDK string and parsed with Integer.parseInt at every version check; the
	 * thresholds used are 3, 4, above 4 (5 and up) and 8.
	 */
	private static String androidVersionSdk = Build.VERSION.SDK;
	/**
	 * Direction flag for the banner switcher, shared through being static. Each timer tick flips
	 * it: false calls showNext, true calls showPrevious, so with two children the switcher
	 * alternates between them every 5 seconds.
	 */
	private static boolean isNextBanner = false;
 	
	/**
	 * Read by the auto sync click and refresh threads for the background data setting; assigned in
	 * createDevices.
	 */
	private ConnectivityManager connManager;
 	/**
 	 * Created while the activity instance is built on the main thread, so it binds to the main
 	 * looper; every thread started with new Thread in this class posts its view changes through
 	 * it, because views may only be touched on that thread.
 	 */
 	private Handler handlerSubThread = new Handler();
 	/**
 	 * Long-click handler shared by the ringer, brightness, lock pattern, Wi-Fi, Bluetooth and auto
 	 * sync tiles; brightness gets it only when a light sensor was found (see setButtonsActions).
 	 * Every case returns true, which consumes the long press so no click follows; an unmatched ID
 	 * returns false.
 	 */
 	View.OnLongClickListener settingsLongClickListeners = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			boolean retval = false;
			switch(v.getId()) {
				case R.id.tvRingerMode:
					if (!MyPreferences.MYSETTING_DONATE) {
						// Each tracker call is wrapped so a tracker failure only prints a stack
						// trace and never stops the action that follows; the same pattern repeats
						// in every case of both listeners.
						try{tracker.trackEvent("Long Clicks", "Panel", "Volume Control", 0);}catch(Exception ex){ex.printStackTrace();}				        
					}
					retval=true;
					Intent volumeControlIntent = new Intent(MySettings.this, VolumeControlActivity.class);		
					MySettings.this.startActivity(volumeControlIntent);
					break;
				case R.id.tvBrightness:
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Long Clicks", "Panel", "Auto Brightness", 0);}catch(Exception ex){ex.printStackTrace();}      
					}
					retval=true;

					// Flips the current mode, e.g. auto on leads to setAutoBrightnessFlag(false),
					// which switches to manual.
					boolean autoBrightness=brightnessDevice.isAutoBrightnessEnabled();
					brightnessDevice.setAutoBrightnessFlag(!autoBrightness);

					// notify observers of the changed brightness setting
					if (BrightnessDevice.isX10phone) {
						Uri url = Settings.System.getUriFor("screen_brightness");
						MySettings.this.getContentResolver().notifyChange(url, null);
					}
					else{
						Uri url = Settings.System.getUriFor("screen_brightness_mode");
						MySettings.this.getContentResolver().notifyChange(url, null);
					}
	
					// Redraws the brightness tile. Called here on the main thread, it still posts
					// its view change through handlerSubThread, so the tile updates after this
					// handler returns.
					getBrightnessModeAndLevel();
					
					// re-read the current brightness mode
					autoBrightness=brightnessDevice.isAutoBrightnessEnabled();
		            
					// On isX10phone devices the brightness screen opens after every toggle,
					// carrying the mode read back just above; elsewhere it opens only when the
					// toggle left manual mode, e.g. auto to manual opens it, while manual to auto
					// only updates the tile.
					if (BrightnessDevice.isX10phone) {
						Intent brightnessActivity = new Intent(MySettings.this, BrightnessActivity.class);
						brightnessActivity.putExtra("autobrightness", autoBrightness);
			            MySettings.this.startActivity(brightnessActivity);
					}	
					else if (!autoBrightness) {
		            	// start brightness activity when switching to manual mode
		            	Intent brightnessActivity = new Intent(MySettings.this, BrightnessActivity.class);
						brightnessActivity.putExtra("autobrightness", true);
			            MySettings.this.startActivity(brightnessActivity);
					} 
					
					break;
				case R.id.tvLockPattern:
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Long Clicks", "Panel", "Lock Pattern", 0);}catch(Exception ex){ex.printStackTrace();}        
					}
					retval=true;
             		// Opens the system security settings by action string; the toggle itself is on
             		// the short click.
             		Intent lockPatternIntent = new Intent("android.settings.SECURITY_SETTINGS");
            		MySettings.this.startActivity(lockPatternIntent);
					break;
				case R.id.tvWiFi:
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Long Clicks", "Panel", "Wi-Fi", 0);}catch(Exception ex){ex.printStackTrace();}        
					}
					retval=true;
             		Intent wifiIntent = new Intent("android.settings.WIFI_SETTINGS");
            		MySettings.this.startActivity(wifiIntent);
					break;
				// Opens the Bluetooth screen of the settings app by explicit component name, not
				// by an action string like the Wi-Fi and sync cases.
				case R.id.tvBluetooth:
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Long Clicks", "Panel", "Bluetooth", 0);}catch(Exception ex){ex.printStackTrace();}        
					}
					retval=true;
        			Intent bluetoothIntent = new Intent("android.intent.action.MAIN") ;
        			bluetoothIntent.setClassName("com.android.settings","com.android.settings.bluetooth.BluetoothSettings");                    
        			MySettings.this.startActivity(bluetoothIntent);
					break;
				case R.id.tvAutoSync:
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Long Clicks", "Panel", "Auto sync", 0);}catch(Exception ex){ex.printStackTrace();}        
					}
					retval=true;
             		Intent autoSyncSettingsIntent = new Intent("android.settings.SYNC_SETTINGS");
            		MySettings.this.startActivity(autoSyncSettingsIntent);
					break;
			}
			
			return retval;
		}
	};
 	/**
 	 * Click handler for every tile and menu button, dispatching on view ID. The lock pattern, auto
 	 * rotate, auto sync and airplane cases redraw their own tile, while Wi-Fi and Bluetooth only
 	 * toggle and leave the redraw to their change listeners, mBluetoothReceiver and
 	 * refreshSettingsState.
 	 */
 	View.OnClickListener settingsClickListeners = new View.OnClickListener () {
			public void onClick(View v) {
				switch(v.getId()) {
					// Tries the newer power usage screen first; if starting it throws, for example
					// because that component is absent, the older battery info screen is tried,
					// and if that fails too a centred "not supported" toast is shown.
					case R.id.llBatteryInfo:
						try {
			            	Intent intent = new Intent();
			            	intent.setClassName("com.android.settings", "com.android.settings.fuelgauge.PowerUsageSummary");
			            	startActivity(intent);
			            } catch (Exception e) {
			            	try {
			            		Intent intent = new Intent();
			            		intent.setClassName("com.android.settings", "com.android.settings.BatteryInfo");
			            		startActivity(intent);
			            	} catch (Exception ex) {
			            		Toast error = Toast.makeText(MySettings.this, R.string.featurenotsupported, Toast.LENGTH_SHORT);
	    						error.setGravity(Gravity.CENTER, 0, 0);
	    						error.show();
			            	}
			            }
						break;
					case R.id.tvRingerMode:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Ringer Mode", 0);}catch(Exception ex){ex.printStackTrace();}
						}
						   
						// The ringer screen receives the three current ringer flags as extras so
						// it can open on the present mode.
						Intent ringerModeActivity = new Intent(MySettings.this, RingerModeActivity.class);
						ringerModeActivity.putExtra(RingerManager.IS_SILENT, ringerManager.isSilent());
			            ringerModeActivity.putExtra(RingerManager.IS_VIBRATE, ringerManager.isVibrate());
			            ringerModeActivity.putExtra(RingerManager.IS_VIBRATE_NO_MUSIC, ringerManager.isVibrateNoMusic());
			            MySettings.this.startActivity(ringerModeActivity);
						break;
					case R.id.tvBrightness:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Brightness", 0);}catch(Exception ex){ex.printStackTrace();}	        
						}
						// Without a light sensor autoBrightness stays false, so the click always
						// opens the manual brightness screen; with auto mode on, the click does
						// nothing and the mode can be changed only by a long click.
						boolean autoBrightness = false;
						if (lightSensor) autoBrightness = brightnessDevice.isAutoBrightnessEnabled();
						if (!autoBrightness) {
			            	// start brightness activity in manual mode
			            	Intent brightnessActivity = new Intent(MySettings.this, BrightnessActivity.class);
				            MySettings.this.startActivity(brightnessActivity);
						}
					    break;
					case R.id.tvLockPattern:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Lock Pattern", 0);}catch(Exception ex){ex.printStackTrace();}        
						}
						// Toggles first and then reads back the state, so the icon and the SDK 8+
						// text show what the device reports after the change.
						lockPatternDevice.changeState();
						final boolean lockPatternStatus=lockPatternDevice.getState();
						// Only SDK 8 and above show the state text on this tile. Older SDKs keep
						// the title set in applyTitles.
						if (Integer.parseInt(androidVersionSdk) >= 8) ((TextView)findViewById(R.id.tvLockPattern)).setText(lockPatternDevice.currentState);
						((TextView)findViewById(R.id.tvLockPattern)).setCompoundDrawablesWithIntrinsicBounds(null, lockPatternStatus?appHelper.getIconOn(R.drawable.lockpattern):appHelper.getIconOff(R.drawable.lockpattern), null, null);
						break;
					case R.id.tvWiFi:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Wi-Fi", 0);}catch(Exception ex){ex.printStackTrace();}	        
						}
						 // No redraw here: the Wi-Fi tile changes only through the WifiDevice
						 // listener set in createDevices and through refreshSettingsState.
						 if(wifiDevice.isEnabled())
							 wifiDevice.disable();
			             else
			            	 wifiDevice.enable();
			             break;
					// GPS and network location can't be toggled from this screen; both tiles open
					// the same location settings screen, and their icons are refreshed by
					// refreshSettingsState when onResume runs on return.
					case R.id.tvGps:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "GPS", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						Intent newIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						MySettings.this.startActivity(newIntent);
						break;
					case R.id.tvBluetooth:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Bluetooth", 0);}catch(Exception ex){ex.printStackTrace();}   						}
		            	// SDK 5 and above use bluetoothDevice2, older levels bluetoothDevice;
		            	// createDevices builds only the one matching this test, so any new
		            	// Bluetooth code must use the same check or it reaches a null field.
		            	if (Integer.parseInt(androidVersionSdk) > 4) {
		            		if (bluetoothDevice2.isEnabled()) bluetoothDevice2.disable(); else bluetoothDevice2.enable();
		            	} else {
		            		if (bluetoothDevice.isEnabled()) bluetoothDevice.disable(); else bluetoothDevice.enable();
		            	}
		            	break;
					case R.id.tvAutoSync:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Autosync", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						// The toggle runs off the main thread and posts the icon back. While
						// background data is off nothing happens, and refreshSettingsState shows
						// the tile disabled in that case.
						new Thread(new Runnable() { 
							public void run() {
								final boolean backgroundDataStatus = connManager.getBackgroundDataSetting();
								if (backgroundDataStatus) {
									boolean tempAutoSyncStatus=false;
									// SDK 4 and up use autoSyncDevice, SDK 3 uses
									// autoSyncDeviceCupcake; below 3 neither exists, nothing is
									// toggled and the icon is drawn off because tempAutoSyncStatus
									// stays false. Turning sync on starts syncs for the enabled
									// providers, turning it off cancels them.
									if (Integer.parseInt(androidVersionSdk) >= 4){
										final boolean oldstate = autoSyncDevice.getState();
										autoSyncDevice.setState(!oldstate);
										if (!oldstate) autoSyncDevice.startSyncForEnabledProviders();
										else autoSyncDevice.cancelSyncForEnabledProviders();
									}else{
										if (Integer.parseInt(androidVersionSdk) == 3){
											boolean oldstate = autoSyncDeviceCupcake.getListenForNetworkTickles();
											autoSyncDeviceCupcake.setListenForNetworkTickles(!oldstate);
											if (!oldstate) autoSyncDeviceCupcake.startSyncForEnabledProviders();
											else autoSyncDeviceCupcake.cancelSyncForEnabledProviders();
										}
									}
									// After the change the sync status broadcast is sent, then the
									// state is read back, so the icon shows the stored value
									// rather than the one intended.
									Intent syncintent = new Intent();
									syncintent.setAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
									sendBroadcast(syncintent);
									if (Integer.parseInt(androidVersionSdk) >= 4) tempAutoSyncStatus = autoSyncDevice.getState();
									else if (Integer.parseInt(androidVersionSdk) == 3) tempAutoSyncStatus = autoSyncDeviceCupcake.getListenForNetworkTickles();
									final boolean autoSyncStatus=tempAutoSyncStatus;
									handlerSubThread.post(new Runnable() {
							    		public void run() {
							    			((TextView)findViewById(R.id.tvAutoSync)).setCompoundDrawablesWithIntrinsicBounds(null, autoSyncStatus?appHelper.getIconOn(R.drawable.autosync):appHelper.getIconOff(R.drawable.autosync), null, null);
							    		}
								  	});
								}
							}
						}).start();			
						break;
					case R.id.tvAutoRotate:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Auto rotate", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						// As with the lock pattern, the state is read back after the toggle and
						// drives the icon.
						autoRotateDevice.changeState();
						final boolean autoRotateStatus=autoRotateDevice.getState();
						((TextView)findViewById(R.id.tvAutoRotate)).setCompoundDrawablesWithIntrinsicBounds(null, autoRotateStatus?appHelper.getIconOn(R.drawable.autorotate):appHelper.getIconOff(R.drawable.autorotate), null, null);
						break;
					case R.id.tvScreenTimeout:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Screen timeout", 0);}catch(Exception ex){ex.printStackTrace();}	        
						}   
						// The checked item is the current timeout's index in
						// R.array.screentimeouts; choosing an item stores that index through
						// setValue, closes the dialog and writes the new value's text onto the
						// tile.
						new AlertDialog.Builder(MySettings.this)
						.setTitle(R.string.screentimeouttitle)
						.setSingleChoiceItems(R.array.screentimeouts, screenTimeoutDevice.getValueInArray(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								screenTimeoutDevice.setValue(whichButton);
								dialog.dismiss();
								((TextView)findViewById(R.id.tvScreenTimeout)).setText(screenTimeoutDevice.getValue());
							}
						})
						.show();
						break;
					case R.id.tvAirplane:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Airplane", 0);}catch(Exception ex){ex.printStackTrace();}        
						} 
						((TextView)findViewById(R.id.tvAirplane)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.airplaneicon), null, null);
						((TextView)findViewById(R.id.tvAirplane)).setEnabled(false);
						((TextView)findViewById(R.id.tvAirplane)).setTextColor(getResources().getColor(R.color.transparentwhite));	            	
						// The tile is greyed and disabled above, before the toggle, so it can't be
						// pressed again mid-change; the airplane PhoneStateListener from
						// createDevices re-enables and redraws it once the service state is
						// powered off or in service.
						if(airplaneModeDevice.isEnabled())
							airplaneModeDevice.setEnabled(false);
						else
							airplaneModeDevice.setEnabled(true);
						break;
					case R.id.tvCellLocation:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Cell Location", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						Intent newIntent2 = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
						MySettings.this.startActivity(newIntent2);
						break;
					case R.id.tv2g3g:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Panel", "Network mode", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						// Opens the phone app's network settings screen by explicit class name; if
						// it can't be started, a centred "not supported" toast is shown.
						try {
							Intent intent2g3gActivity = new Intent("android.intent.action.MAIN") ;
		                    intent2g3gActivity.setClassName("com.android.phone","com.android.phone.Settings");
		                    MySettings.this.startActivity(intent2g3gActivity);						
						} catch(Exception ex) {
							Toast error = Toast.makeText(MySettings.this, R.string.featurenotsupported, Toast.LENGTH_SHORT);
    						error.setGravity(Gravity.CENTER, 0, 0);
    						error.show();
						}
						break;	
					case R.id.btnFlashlight:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Menu", "Flashlight", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						// showMenubar toggles, so pressing a menu-bar button hides the bar before
						// the chosen action runs; the same call opens each menu case.
						showMenubar();

						try {

							// The vendor flashlight app is launched when its package has a launch
							// intent; when that intent is null or starting it throws, the app's
							// own FlashlightActivity opens instead.
							Intent flashlightHTC = getPackageManager().getLaunchIntentForPackage("com.htc.flashlight");
							if (flashlightHTC != null) {
								startActivity(flashlightHTC);
							} else {
								Intent intentFlashlightActivity = new Intent(MySettings.this, FlashlightActivity.class);
					            MySettings.this.startActivity(intentFlashlightActivity);								
							}
							
						} catch(Exception ex) {
							Intent intentFlashlightActivity = new Intent(MySettings.this, FlashlightActivity.class);
				            MySettings.this.startActivity(intentFlashlightActivity);	
						}

						break;
					case R.id.btnPreferences:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Menu", "Preferences", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						showMenubar();
		            	Intent intentPreferences = new Intent(MySettings.this, MySettingsPreferences.class);
			            // Started for a result so that onActivityResult can reapply the tile
			            // titles when the preferences screen closes.
			            MySettings.this.startActivityForResult(intentPreferences, MySettingsPreferences.MYSETTING_PREFERENCES_REQUEST);
						break;
					case R.id.btnAbout:
						if (!MyPreferences.MYSETTING_DONATE) {
							try{tracker.trackEvent("Clicks", "Menu", "About", 0);}catch(Exception ex){ex.printStackTrace();}        
						}   
						showMenubar();
						Intent intentAboutActivity = new Intent(MySettings.this, About.class);
			            MySettings.this.startActivity(intentAboutActivity);
						break;
					// Hiding the bar first leaves menuBarVisible false, so the next create in the
					// same process starts with the bar closed.
					case R.id.btnClose:
						showMenubar();
						finish();
						break;
				}
		   }
	};
	
	/**
	 * Bluetooth state receiver for SDK 5 and above, registered in onResume and unregistered in
	 * onPause only under that version test. In airplane mode the tile stays greyed whatever the
	 * state; otherwise on and off redraw from the adapter and enable the tile, the turning states
	 * grey and disable it, and any other value, including the -1 default for a missing extra,
	 * leaves the tile unchanged.
	 */
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (bluetoothDevice2.ACTION_STATE_CHANGED.equals(action)) {
            	if (airplaneModeDevice.isEnabled()) {
            		((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
    				((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
    				((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
            	} else {
                    int state = intent.getIntExtra(bluetoothDevice2.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                        case BluetoothAdapter.STATE_OFF:
                        	boolean bluetoothStatus;
                        	if (Integer.parseInt(androidVersionSdk) > 4) {
                        		bluetoothStatus = bluetoothDevice2.isEnabled();
                        	} else {
                        		bluetoothStatus = bluetoothDevice.isEnabled();
                        	}
                        	((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, bluetoothStatus?appHelper.getIconOn(R.drawable.bluetoothicon):appHelper.getIconOff(R.drawable.bluetoothicon), null, null);
                			((TextView)findViewById(R.id.tvBluetooth)).setEnabled(true);
                			((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.white));
            			
                        	break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        	((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
            				((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
            				((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
            			
                        	break;
                    }
                }
            }
        }
    };
    
	/**
	 * The setting helpers, all created in createDevices. Exactly one of bluetoothDevice2 and
	 * bluetoothDevice is set, and at most one of autoSyncDevice and autoSyncDeviceCupcake, each
	 * chosen by SDK level.
	 */
	private AutoRotateDevice 		autoRotateDevice;
	private AutoSyncManager 		autoSyncDevice;
	private AutoSyncManagerCupcake.QueryMap 		autoSyncDeviceCupcake;
    private LockPatternDevice 		lockPatternDevice;
    private ScreenTimeoutDevice 	screenTimeoutDevice;
    private TelephonyManager 		telephonyManager;
    private BrightnessDevice 		brightnessDevice;
    private AirplaneModeDevice		airplaneModeDevice;
    private WifiDevice				wifiDevice;
    private BluetoothDevice2		bluetoothDevice2;
    private BluetoothDevice			bluetoothDevice;
    private RingerManager			ringerManager;
    private LocationDevice			locationDevice;
    
    /**
     * Supplies the on, off and disabled variants of each tile icon; created once in onCreate
     * before the first redraw.
     */
    private AppHelper appHelper;
    
    
	protected void onDestroy() {
		
		// Stops the banner rotation and its timer's thread. Both are null when no banner was
		// scheduled, either in the donate build or in a locale not on the list.
		if (task!=null) task.cancel();
		if (timer!=null) timer.cancel();
		
		if (!MyPreferences.MYSETTING_DONATE) {
			try{
				// Queued events are dispatched before the tracker is stopped, so they are sent
				// before it shuts down.
				tracker.dispatch();
				tracker.stop();
			}catch(Exception ex){ex.printStackTrace();}        
		}
		
		super.onDestroy();
	}

	/**
	 * Decides whether brightness auto mode is offered: isX10phone forces true; otherwise the
	 * result is true only when the sensor service exists and lists at least one TYPE_LIGHT sensor,
	 * and false for a null service or a null or empty list. onCreate stores the result in
	 * lightSensor.
	 */
	public boolean isExistsLightSensor() 
	{
	
		boolean lightSensor = false;

		if (BrightnessDevice.isX10phone) {
			lightSensor = true;
		} else {

			SensorManager sensorService = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			if (sensorService != null) {
			  
				List<Sensor> lSensors = sensorService.getSensorList(Sensor.TYPE_LIGHT);
				if (lSensors != null && lSensors.size() > 0) {
					lightSensor = true;
				}
			} 
		}
	  
		return lightSensor;
	
	}	
    
	/**
	 * Computed once in onCreate and not re-read; it gates the brightness long click and every read
	 * of the auto brightness flag.
	 */
	private boolean lightSensor;
	/**
	 * Banner rotation; task and timer stay null unless onCreate scheduled them, which onDestroy
	 * checks before cancelling.
	 */
	private TimerTask task;
	private Timer timer;
	
	/**
	 * Null while MYSETTING_DONATE is true; every use sits behind that check and inside a
	 * try/catch.
	 */
	GoogleAnalyticsTracker tracker;
	
    /**
     * Looked up once in onCreate because mBatteryInfoReceiver changes its image on each battery
     * broadcast.
     */
    private ImageView ivBattery;
    
	/**
	 * Order matters: the layout must be set before any findViewById, lightSensor must be known
	 * before setButtonsActions decides on the brightness long click, and the tracker must be
	 * started before trackPageView. The device helpers are built here but first read in onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
		if (!MyPreferences.MYSETTING_DONATE) {
			try{
				tracker = GoogleAnalyticsTracker.getInstance();
				// Started with this activity as context; stopped, after a final dispatch, in
				// onDestroy.
				tracker.start("UA-XXXXXXXX-X", this);
			}catch(Exception ex){ex.printStackTrace();}        
		}
        
		 setContentView(R.layout.main);
		 
		 ivBattery =  (ImageView) findViewById(R.id.ivBattery);
		 
		if (!MyPreferences.MYSETTING_DONATE) {
			try{
				tracker.trackPageView("/runMySettings");
			}catch(Exception ex){ex.printStackTrace();}        
		}
		
		lightSensor = isExistsLightSensor();
		
		ErrorReporter.getInstance().Init(this);
		ErrorReporter.getInstance().CheckErrorAndSendMail(this);
		
		if (appHelper==null) appHelper = new AppHelper(this);
		
		// Only the visible case is applied; when the flag is false the layout's own visibility is
		// kept.
		llMainMenu =(LinearLayout) findViewById(R.id.llMainMenu);
		if (menuBarVisible) {
			llMainMenu.setVisibility(View.VISIBLE);
		}
		
        // getAppSettings needs the inflated layout, because applyTitles looks up the tiles.
        getAppSettings();
		
        // Built with the application context before onResume first calls the static MemoryHelper
        // getters in updateMemorySize.
        new MemoryHelper(getApplicationContext());

        setButtonsActions();
        
        createDevices();
		
		// get preferences
		mypref = new MyPreferences(this);
	
		if (!MyPreferences.MYSETTING_DONATE) {
			// The dialog appears while the "promo" preference has no value. Either button stores
			// "show", so it is shown until answered; closing it with Back stores nothing, and it
			// returns on the next create.
			if (mypref.get("promo").equals("")) {  
		    	LayoutInflater inflater = getLayoutInflater();
		    	ImageView ivPromo = (ImageView) inflater.inflate(R.layout.promo, null).findViewById(R.id.ivPromo);
		    	
		    	new AlertDialog.Builder(this)
		    	.setTitle(R.string.promo_title)
		    	.setView(ivPromo)
		    	.setPositiveButton(R.string.promo_vizit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent proIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=galnolix.apps.tiedeluxe"));        	
					    try{
					        MySettings.this.startActivity(proIntent);
					    }catch(Exception ex){
					        Toast.makeText(MySettings.this, R.string.androidmarket, Toast.LENGTH_SHORT).show();
						}	

						mypref.put("promo", "show");
					}
				})
		    	.setNegativeButton(R.string.promo_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mypref.put("promo", "show");
					}
				})
				.show();
			}
			
	        // Tapping the banner opens a market: search for the donate package; if no activity can
	        // handle that URI, startActivity throws and a toast is shown instead.
	        final ViewSwitcher vsStatusBar = (ViewSwitcher) findViewById(R.id.vsStatusBar);
	        View tvBanner = findViewById(R.id.tvBanner);
			tvBanner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!MyPreferences.MYSETTING_DONATE) {
						try{tracker.trackEvent("Clicks", "Button", "Donation", 0);}catch(Exception ex){ex.printStackTrace();}						}
					
					Intent donateIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pname:galnolix.apps.mysettings.donate"));        	
				    try{
				        MySettings.this.startActivity(donateIntent);
				    }catch(Exception ex){
				        Toast.makeText(MySettings.this, R.string.androidmarket, Toast.LENGTH_SHORT).show();
					}
				}
			});

			
			// The country name is taken in English so the list below matches whatever the UI
			// language is, e.g. a German UI with country DE gives "Germany". For a country not on
			// the list no timer is made, the banner never rotates and task and timer stay null.
			String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(new Locale("en"));
			if (locale.equals("Australia")||locale.equals("Austria")||locale.equals("Argentina")||locale.equals("Belgium")||locale.equals("Brazil")||locale.equals("Czech Republic")||locale.equals("Denmark")||locale.equals("Finland")||locale.equals("Hong Kong")
				||locale.equals("India")||locale.equals("Ireland")||locale.equals("Israel")||locale.equals("Mexico")||locale.equals("Norway")||locale.equals("Poland")||locale.equals("Portugal")||locale.equals("Russia")
				||locale.equals("Singapore")||locale.equals("South Korea")||locale.equals("Sweden")||locale.equals("Taiwan")||locale.equals("Canada")||locale.equals("France")||locale.equals("Germany")||locale.equals("Italy")
				||locale.equals("Japan")||locale.equals("Netherlands")||locale.equals("New Zealand")||locale.equals("Spain")||locale.equals("Switzerland")||locale.equals("United Kingdom")||locale.equals("United States")
			) {
				timer = new Timer();
				task = new TimerTask() {
			        @Override
			        public void run() {
						if (isNextBanner) {
					        vsStatusBar.post(new Runnable() {
					        	public void run() {
					        		vsStatusBar.showPrevious();
					        	}
					        }); 
						} else {
							vsStatusBar.post(new Runnable() {
					        	public void run() {
					        		vsStatusBar.showNext();
					        	}
					        }); 
						}
						isNextBanner = !isNextBanner;
			        }
			    };
				// The first run is immediate (start date now), then one every 5000 ms on the
				// timer's own thread; each tick posts the switch to vsStatusBar because views may
				// only change on the main thread.
				timer.schedule(task, new Date(), 5000);
			}
		}
    }
	/**
	 * The notification shortcut status is stored as a string preference and parsed to an int
	 * before NotificationHelper gets it; then the tile titles are applied, which needs the layout
	 * already set.
	 */
	private void getAppSettings(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String notificationShortcutStatus = settings.getString(MySettingsPreferences.NOTIFICATION_SHORTCUT_STATUS, getString(R.string.default_notification_status_value));
        new NotificationHelper(this).showAppInNotificationBar(Integer.parseInt(notificationShortcutStatus));
        
        applyTitles();
	}
	
	/**
	 * Only the preferences request triggers a title refresh, and for any result code, so changes
	 * show even when that screen is left with Back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == MySettingsPreferences.MYSETTING_PREFERENCES_REQUEST) {
    		applyTitles();
    	}
    	super.onActivityResult(requestCode, resultCode, data);	
    }
	
	/**
	 * Scales a density-independent value to pixels and adds 2 px at any density other than exactly
	 * 1. E.g. 6 at density 1.5 gives (int)9.0 + 2 = 11, at 0.75 gives (int)4.5 + 2 = 6, and at 1.0
	 * gives 6.
	 */
	private int calcPadding(int factPadding){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int extraPadding=0;
		if (metrics.density<1){
			extraPadding=2;
		}else if (metrics.density==1){
			extraPadding=0;
		}else{
			extraPadding=2;
		}
		return (int) (factPadding * metrics.density)+extraPadding;
	}
	

	/**
	 * Shows or hides tile titles from SHOW_TITLES (default true). With titles the icon gap is
	 * calcPadding(3) and the top padding calcPadding(6); without them the text is empty, the gap
	 * is 0 and the top padding calcPadding(14), so the lone icon sits lower. Brightness and screen
	 * timeout aren't touched, as their text shows the current value.
	 */
	private void applyTitles() {		
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isShowTitle = settings.getBoolean(MySettingsPreferences.SHOW_TITLES, true);
		
		TextView tvRingerMode = ((TextView)findViewById(R.id.tvRingerMode));
		tvRingerMode.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvRingerMode.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvRingerMode.setText(isShowTitle?getString(R.string.ringermodetitle):"");

		if (Integer.parseInt(androidVersionSdk) < 8) {
			TextView tvLockPattern = ((TextView)findViewById(R.id.tvLockPattern));
			tvLockPattern.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
			tvLockPattern.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
			tvLockPattern.setText(isShowTitle?getString(R.string.unlockpatterntitle):"");
		}

		TextView tvWiFi = ((TextView)findViewById(R.id.tvWiFi));
		tvWiFi.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvWiFi.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvWiFi.setText(isShowTitle?getString(R.string.wifititle):"");
		
		TextView tvGps = ((TextView)findViewById(R.id.tvGps));
		tvGps.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvGps.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvGps.setText(isShowTitle?getString(R.string.gpstitle):"");
		
		TextView tvBluetooth = ((TextView)findViewById(R.id.tvBluetooth));
		tvBluetooth.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvBluetooth.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvBluetooth.setText(isShowTitle?getString(R.string.bluetoothtitle):"");
		
		TextView tvAutoSync = ((TextView)findViewById(R.id.tvAutoSync));
		tvAutoSync.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvAutoSync.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvAutoSync.setText(isShowTitle?getString(R.string.autosynctitle):"");

		TextView tvAutoRotate = ((TextView)findViewById(R.id.tvAutoRotate));
		tvAutoRotate.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvAutoRotate.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvAutoRotate.setText(isShowTitle?getString(R.string.autorotatetitle):"");
		
		TextView tvAirplane = ((TextView)findViewById(R.id.tvAirplane));
		tvAirplane.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvAirplane.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvAirplane.setText(isShowTitle?getString(R.string.airplanemodetitle):"");

		TextView tvCellLocation = ((TextView)findViewById(R.id.tvCellLocation));
		tvCellLocation.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tvCellLocation.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tvCellLocation.setText(isShowTitle?getString(R.string.celllocationtitle):"");
		
		TextView tv2g3g = ((TextView)findViewById(R.id.tv2g3g));
		tv2g3g.setCompoundDrawablePadding((isShowTitle?calcPadding(3):calcPadding(0)));
		tv2g3g.setPadding(calcPadding(6), (isShowTitle?calcPadding(6):calcPadding(14)), calcPadding(6), calcPadding(6));
		tv2g3g.setText(isShowTitle?getString(R.string.networkmodetitle):"");
	}
		
	/**
	 * airplaneModeDevice is created before the Wi-Fi and Bluetooth listeners because those
	 * listeners query it. The airplane PhoneStateListener is only stored here; it starts receiving
	 * once onResume passes it to telephonyManager.listen.
	 */
	private void createDevices() {
		
	    locationDevice=new LocationDevice(this);
	    
	    connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	    
	    // check version
	    if (Integer.parseInt(androidVersionSdk) >= 4){
	    	autoSyncDevice = new AutoSyncManager(getContentResolver());
	    }else{
	    	if (Integer.parseInt(androidVersionSdk) == 3)
	    		autoSyncDeviceCupcake = new AutoSyncManagerCupcake.QueryMap(getContentResolver(), true, new Handler());
	    }
	        
	    autoRotateDevice = new AutoRotateDevice(this);
	    lockPatternDevice = new LockPatternDevice(this);
	    screenTimeoutDevice = new ScreenTimeoutDevice(this);
	    brightnessDevice = new BrightnessDevice(this);

	    telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    airplaneModeDevice=new AirplaneModeDevice(this);
	    // Service state drives the airplane tile: while the radio is neither powered off nor in
	    // service, e.g. out of service or emergency only, the tile is greyed and disabled.
	    // Otherwise a worker thread reads the airplane setting and posts a redraw that re-enables
	    // the tile and either greys Wi-Fi and Bluetooth while airplane mode is on or redraws them
	    // from their devices when it is off.
	    airplaneModeDevice.setPhoneStateListener(new PhoneStateListener(){
	        @Override
	        public void onServiceStateChanged(ServiceState serviceState){
        		if (serviceState.getState() != ServiceState.STATE_POWER_OFF&& serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
					((TextView)findViewById(R.id.tvAirplane)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.airplaneicon), null, null);
					((TextView)findViewById(R.id.tvAirplane)).setEnabled(false);
					((TextView)findViewById(R.id.tvAirplane)).setTextColor(getResources().getColor(R.color.transparentwhite));
	        	} else {
	    			new Thread(new Runnable() { 
	    				public void run() {
							final boolean airplaneModeStatus = airplaneModeDevice.isEnabled();
				            handlerSubThread.post(new Runnable() {
				            	public void run() {
				    				((TextView)findViewById(R.id.tvAirplane)).setCompoundDrawablesWithIntrinsicBounds(null, airplaneModeStatus?appHelper.getIconOn(R.drawable.airplaneicon):appHelper.getIconOff(R.drawable.airplaneicon), null, null);
				    				((TextView)findViewById(R.id.tvAirplane)).setEnabled(true);
				    				((TextView)findViewById(R.id.tvAirplane)).setTextColor(getResources().getColor(R.color.white));
				    				if (airplaneModeStatus) {
		            					((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.wifiicon), null, null);
		            					((TextView)findViewById(R.id.tvWiFi)).setEnabled(false);
		            					((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.transparentwhite));
		            					((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
		            					((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
		            					((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
		            				} else {
		            					final boolean wifiStatus = wifiDevice.isEnabled();
		            					((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, wifiStatus?appHelper.getIconOn(R.drawable.wifiicon):appHelper.getIconOff(R.drawable.wifiicon), null, null);
		            					((TextView)findViewById(R.id.tvWiFi)).setEnabled(true);
		            					((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.white));
		            					
		    		                	boolean bluetoothStatus;
		    		                	if (Integer.parseInt(androidVersionSdk) > 4) {
		    		                		bluetoothStatus = bluetoothDevice2.isEnabled();
		    		                	} else {
		    		                		bluetoothStatus = bluetoothDevice.isEnabled();
		    		                	}
		    		                	((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, bluetoothStatus?appHelper.getIconOn(R.drawable.bluetoothicon):appHelper.getIconOff(R.drawable.bluetoothicon), null, null);
		    		                	((TextView)findViewById(R.id.tvBluetooth)).setEnabled(true);
		    		                	((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.white));
		            				}
	    		    			}
	    					});
	    				}
	    			}).start();		            				
	        	}

	    		       }

	    });

	    wifiDevice=new WifiDevice(this);
	    // Wi-Fi tile listener: airplane mode greys it whatever the state; otherwise ENABLING and
	    // DISABLING grey and disable it, ENABLED and DISABLED redraw it from wifiDevice and enable
	    // it, and any other state leaves the tile as it is.
	    wifiDevice.setOnChangeListener(new WifiDevice.OnChangeListener() {

	    	@Override
	    	public void onChange(WifiDevice device)
	    	{
	    		if (airplaneModeDevice.isEnabled()) {
					((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.wifiicon), null, null);
					((TextView)findViewById(R.id.tvWiFi)).setEnabled(false);
					((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.transparentwhite));
	    		} else {
	    			if (device.GetState()== WifiManager.WIFI_STATE_ENABLING || device.GetState()== WifiManager.WIFI_STATE_DISABLING) {
						((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.wifiicon), null, null);
						((TextView)findViewById(R.id.tvWiFi)).setEnabled(false);
						((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.transparentwhite));
	    			} else if (device.GetState()== WifiManager.WIFI_STATE_ENABLED || device.GetState()== WifiManager.WIFI_STATE_DISABLED) {
	    				final boolean wifiStatus = wifiDevice.isEnabled();
						((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, wifiStatus?appHelper.getIconOn(R.drawable.wifiicon):appHelper.getIconOff(R.drawable.wifiicon), null, null);
						((TextView)findViewById(R.id.tvWiFi)).setEnabled(true);
						((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.white));
	    			}
	    		}
	    	}
	    });

	    // The same version split as everywhere Bluetooth is touched: SDK 5 and up get
	    // bluetoothDevice2, whose state changes arrive through mBluetoothReceiver; older levels
	    // get bluetoothDevice with the listener below, which greys the tile in airplane mode or
	    // while the device is busy.
	    if (Integer.parseInt(androidVersionSdk) > 4) {
	    	bluetoothDevice2 = new BluetoothDevice2();
	    } else {
	    	bluetoothDevice = new BluetoothDevice(this);
	        bluetoothDevice.setOnChangeListener(new BluetoothDevice.OnChangeListener() {
	        	@Override
	            public void onChange(BluetoothDevice device) {
	            	if (airplaneModeDevice.isEnabled()) {
						((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
						((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
						((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
	            	} else {
	                	if (device.isBusy()) {
							((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
							((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
							((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
		            	} else {
		                	boolean bluetoothStatus;
		                	if (Integer.parseInt(androidVersionSdk) > 4) {
		                		bluetoothStatus = bluetoothDevice2.isEnabled();
		                	} else {
		                		bluetoothStatus = bluetoothDevice.isEnabled();
		                	}
		                	((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, bluetoothStatus?appHelper.getIconOn(R.drawable.bluetoothicon):appHelper.getIconOff(R.drawable.bluetoothicon), null, null);
		                	((TextView)findViewById(R.id.tvBluetooth)).setEnabled(true);
		                	((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.white));
		            	}
        			}
	            }
	        });
	    }
	    
	    ringerManager = new RingerManager(this);
	    // On a ringer change, updateState refreshes the device's flags before getRingerMode reads
	    // them, so the icon matches the new mode.
	    ringerManager.setOnChangeListener(new RingerManager.OnChangeListener() {
        	@Override
            public void onChange(RingerManager device) {
        		device.updateState();
            	getRingerMode();
            }
        });

	}
	/**
	 * Picks the ringer icon from three flags, first match winning: silent gives the no-sound icon,
	 * else vibrate-without-music the vibrate icon, else no flag set the sound icon, else vibrate
	 * alone the vibrate-and-sound icon. E.g. silent false, vibrate true, vibrateNoMusic false
	 * gives the vibrate-and-sound icon. Flags and drawable are read on a worker thread; only
	 * setting the drawable is posted to the main thread.
	 */
	private void getRingerMode() {
 		new Thread(new Runnable() { 
			public void run() {
		    	final boolean isSilentRinger = ringerManager.isSilent();
				final boolean isVibrateRinger = ringerManager.isVibrate();
				final boolean isVibrateNoMusicRinger = ringerManager.isVibrateNoMusic();
				int ringerIconInt=R.drawable.ringnosoundicon;
				if (isSilentRinger) {
					ringerIconInt = R.drawable.ringnosoundicon;
				} else if (isVibrateNoMusicRinger) {
					ringerIconInt = R.drawable.ringvibroicon;
				} else if (!isSilentRinger && !isVibrateRinger && !isVibrateNoMusicRinger) {
					ringerIconInt = R.drawable.ringsoundicon;
	    		} else if (!isSilentRinger && isVibrateRinger && !isVibrateNoMusicRinger) {
	    			ringerIconInt = R.drawable.ringvibrosoundicon;
	    		}
				
				final Drawable ringerIcon=appHelper.getIconOff(ringerIconInt);
				handlerSubThread.post(new Runnable() {
					public void run() {
						((TextView)findViewById(R.id.tvRingerMode)).setCompoundDrawablesWithIntrinsicBounds(null, ringerIcon, null, null);
					}
				});
			}
		}).start();
	}
    	
	@Override
	public void onResume() {
		
        super.onResume();
 
        // The reference paddings are read before any background is set, because
        // setBackgroundResource replaces a view's padding with that of the new drawable; they are
        // put back after the style switch below.
        int btnFlashlightPaddingBottom = findViewById(R.id.btnFlashlight).getPaddingBottom(); 
        int btnFlashlightPaddingTop = findViewById(R.id.btnFlashlight).getPaddingTop(); 
        int btnFlashlightPaddingLeft = findViewById(R.id.btnFlashlight).getPaddingLeft(); 
        int btnFlashlightPaddingRight = findViewById(R.id.btnFlashlight).getPaddingRight(); 
        
        int tv2g3gPaddingBottom = findViewById(R.id.tv2g3g).getPaddingBottom(); 
        int tv2g3gPaddingTop = findViewById(R.id.tv2g3g).getPaddingTop(); 
        int tv2g3gPaddingLeft = findViewById(R.id.tv2g3g).getPaddingLeft(); 
        int tv2g3gPaddingRight = findViewById(R.id.tv2g3g).getPaddingRight(); 
        
        int tvBrightnessPaddingBottom = findViewById(R.id.tvBrightness).getPaddingBottom(); 
        int tvBrightnessPaddingTop = findViewById(R.id.tvBrightness).getPaddingTop(); 
        int tvBrightnessPaddingLeft = findViewById(R.id.tvBrightness).getPaddingLeft(); 
        int tvBrightnessPaddingRight = findViewById(R.id.tvBrightness).getPaddingRight(); 

        int llBatteryInfoPaddingBottom = findViewById(R.id.llBatteryInfo).getPaddingBottom(); 
        int llBatteryInfoPaddingTop = findViewById(R.id.llBatteryInfo).getPaddingTop(); 
        int llBatteryInfoPaddingLeft = findViewById(R.id.llBatteryInfo).getPaddingLeft(); 
        int llBatteryInfoPaddingRight = findViewById(R.id.llBatteryInfo).getPaddingRight(); 
        
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// UI_STYLE equal to its default value selects the blue tile backgrounds and the plain
		// banner background; any other value selects the plain tile backgrounds and the green
		// banner.
		if (settings.getString(MySettingsPreferences.UI_STYLE, getString(R.string.default_ui_type_value)).equals(getString(R.string.default_ui_type_value))) {
	        findViewById(R.id.llBatteryInfo).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tv2g3g).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvGps).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvCellLocation).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvAirplane).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvBluetooth).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvBluetooth).setBackgroundResource(R.drawable.btn_background_blue);
	        
	        findViewById(R.id.tvWiFi).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvAutoSync).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvAutoRotate).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvLockPattern).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvScreenTimeout).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvRingerMode).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvBrightness).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.btnFlashlight).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.btnAbout).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.btnClose).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.btnPreferences).setBackgroundResource(R.drawable.btn_background_blue);
	        findViewById(R.id.tvBanner).setBackgroundResource(R.drawable.bannerbackground);
		} else { 
	        findViewById(R.id.llBatteryInfo).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tv2g3g).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvGps).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvCellLocation).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvAirplane).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvBluetooth).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvBluetooth).setBackgroundResource(R.drawable.btn_background);
	        
	        findViewById(R.id.tvWiFi).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvAutoSync).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvAutoRotate).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvLockPattern).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvScreenTimeout).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvRingerMode).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvBrightness).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.btnFlashlight).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.btnAbout).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.btnClose).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.btnPreferences).setBackgroundResource(R.drawable.btn_background);
	        findViewById(R.id.tvBanner).setBackgroundResource(R.drawable.bannerbackground_green);
		}
        // Paddings come back from the saved reference views: menu buttons take btnFlashlight's,
        // screen timeout and brightness take tvBrightness's, lock pattern takes tvBrightness's on
        // SDK 8+ (where it shows state text) and tv2g3g's below, and the other tiles take
        // tv2g3g's.
        findViewById(R.id.llBatteryInfo).setPadding(llBatteryInfoPaddingLeft, llBatteryInfoPaddingTop, llBatteryInfoPaddingRight, llBatteryInfoPaddingBottom);
        findViewById(R.id.tv2g3g).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvGps).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvCellLocation).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvAirplane).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvBluetooth).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvWiFi).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvAutoSync).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvAutoRotate).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        if (Integer.parseInt(androidVersionSdk) >= 8)  {
        	findViewById(R.id.tvLockPattern).setPadding(tvBrightnessPaddingLeft, tvBrightnessPaddingTop, tvBrightnessPaddingRight, tvBrightnessPaddingBottom);
        } else {
        	findViewById(R.id.tvLockPattern).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        }
        findViewById(R.id.tvScreenTimeout).setPadding(tvBrightnessPaddingLeft, tvBrightnessPaddingTop, tvBrightnessPaddingRight, tvBrightnessPaddingBottom);
        findViewById(R.id.tvRingerMode).setPadding(tv2g3gPaddingLeft, tv2g3gPaddingTop, tv2g3gPaddingRight, tv2g3gPaddingBottom);
        findViewById(R.id.tvBrightness).setPadding(tvBrightnessPaddingLeft, tvBrightnessPaddingTop, tvBrightnessPaddingRight, tvBrightnessPaddingBottom);
        findViewById(R.id.btnFlashlight).setPadding(btnFlashlightPaddingLeft, btnFlashlightPaddingTop, btnFlashlightPaddingRight, btnFlashlightPaddingBottom);
        findViewById(R.id.btnAbout).setPadding(btnFlashlightPaddingLeft, btnFlashlightPaddingTop, btnFlashlightPaddingRight, btnFlashlightPaddingBottom);
        findViewById(R.id.btnClose).setPadding(btnFlashlightPaddingLeft, btnFlashlightPaddingTop, btnFlashlightPaddingRight, btnFlashlightPaddingBottom);
        findViewById(R.id.btnPreferences).setPadding(btnFlashlightPaddingLeft, btnFlashlightPaddingTop, btnFlashlightPaddingRight, btnFlashlightPaddingBottom);
	
        // Each registration here has a matching unregister in onPause; adding one without the
        // other would leak a receiver or make unregisterReceiver throw.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        IntentFilter intentFilterForMemory = new IntentFilter("android.intent.action.MEDIA_REMOVED");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_SHARED");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        intentFilterForMemory.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        // These media actions carry a file: URI, so the filter needs that scheme or none of them
        // would match.
        intentFilterForMemory.addDataScheme("file");
        registerReceiver(mMemoryInfoReceiver, intentFilterForMemory);
        // Sizes are read once now and then again on each media event.
        updateMemorySize();
        
        // Starts service-state callbacks for the airplane listener; onPause stops them with
        // LISTEN_NONE.
        telephonyManager.listen(airplaneModeDevice.mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        ringerManager.resume();
        wifiDevice.resume();
        if (Integer.parseInt(androidVersionSdk) > 4) {
        	registerReceiver(mBluetoothReceiver, new IntentFilter(bluetoothDevice2.ACTION_STATE_CHANGED));
        } else {
        	bluetoothDevice.resume();
        }
        // Runs last, so every helper is resumed and every receiver registered before the tiles are
        // read.
        refreshSettingsState();
	}

	/**
	 * Reads every setting on its own worker thread and posts each tile's redraw to the main thread
	 * through handlerSubThread. Called from onResume, so tiles reflect changes made in other
	 * screens while this one was paused.
	 */
	private void refreshSettingsState() {
		// getRingerMode starts its own thread and posts its own redraw.
		getRingerMode();

		// Each tile's state is read on its own thread and posted back, so the post order between
		// tiles is not fixed. Wi-Fi and Bluetooth are drawn both here and by the threads below;
		// while airplane mode is on only this thread draws them, so they stay greyed.
		new Thread(new Runnable() { 
			public void run() {
				final boolean airplaneModeStatus = airplaneModeDevice.isEnabled();
	            handlerSubThread.post(new Runnable() {
	            	public void run() {
	    				((TextView)findViewById(R.id.tvAirplane)).setCompoundDrawablesWithIntrinsicBounds(null, airplaneModeStatus?appHelper.getIconOn(R.drawable.airplaneicon):appHelper.getIconOff(R.drawable.airplaneicon), null, null);
	    				((TextView)findViewById(R.id.tvAirplane)).setEnabled(true);
	    				((TextView)findViewById(R.id.tvAirplane)).setTextColor(getResources().getColor(R.color.white));
	    				if (airplaneModeStatus) {
        					((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.wifiicon), null, null);
        					((TextView)findViewById(R.id.tvWiFi)).setEnabled(false);
        					((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.transparentwhite));
        					((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.bluetoothicon), null, null);
        					((TextView)findViewById(R.id.tvBluetooth)).setEnabled(false);
        					((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.transparentwhite));
        				} else {
        					final boolean wifiStatus = wifiDevice.isEnabled();
        					((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, wifiStatus?appHelper.getIconOn(R.drawable.wifiicon):appHelper.getIconOff(R.drawable.wifiicon), null, null);
        					((TextView)findViewById(R.id.tvWiFi)).setEnabled(true);
        					((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.white));
        					
		                	boolean bluetoothStatus;
		                	if (Integer.parseInt(androidVersionSdk) > 4) {
		                		bluetoothStatus = bluetoothDevice2.isEnabled();
		                	} else {
		                		bluetoothStatus = bluetoothDevice.isEnabled();
		                	}
		                	((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, bluetoothStatus?appHelper.getIconOn(R.drawable.bluetoothicon):appHelper.getIconOff(R.drawable.bluetoothicon), null, null);
		                	((TextView)findViewById(R.id.tvBluetooth)).setEnabled(true);
		                	((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.white));
        				}
			    	}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				if (airplaneModeDevice.isEnabled()) return;
				final boolean wifiStatus = wifiDevice.isEnabled();
	            handlerSubThread.post(new Runnable() {
	    			public void run() {
						((TextView)findViewById(R.id.tvWiFi)).setCompoundDrawablesWithIntrinsicBounds(null, wifiStatus?appHelper.getIconOn(R.drawable.wifiicon):appHelper.getIconOff(R.drawable.wifiicon), null, null);
						((TextView)findViewById(R.id.tvWiFi)).setEnabled(true);
						((TextView)findViewById(R.id.tvWiFi)).setTextColor(getResources().getColor(R.color.white));
					}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				if (airplaneModeDevice.isEnabled()) return;
				final boolean bluetoothStatus;
            	// Same SDK split as in createDevices, so the field read here is the one that was
            	// created.
            	if (Integer.parseInt(androidVersionSdk) > 4) {
            		bluetoothStatus = bluetoothDevice2.isEnabled();
            	} else {
            		bluetoothStatus = bluetoothDevice.isEnabled();
            	}

            	handlerSubThread.post(new Runnable() {
	    			public void run() {
	    				((TextView)findViewById(R.id.tvBluetooth)).setCompoundDrawablesWithIntrinsicBounds(null, bluetoothStatus?appHelper.getIconOn(R.drawable.bluetoothicon):appHelper.getIconOff(R.drawable.bluetoothicon), null, null);
	    				((TextView)findViewById(R.id.tvBluetooth)).setEnabled(true);
	    				((TextView)findViewById(R.id.tvBluetooth)).setTextColor(getResources().getColor(R.color.white));
					}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				// GPS and network location are read from separate providers; both tiles only show
				// state, since clicking them opens location settings.
				final boolean gpsStatus = locationDevice.getStatus(LocationDevice.providerGPS);
            	handlerSubThread.post(new Runnable() {
	    			public void run() {
	    				((TextView)findViewById(R.id.tvGps)).setCompoundDrawablesWithIntrinsicBounds(null, gpsStatus?appHelper.getIconOn(R.drawable.gpsicon):appHelper.getIconOff(R.drawable.gpsicon), null, null);
					}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				final boolean cellLocationStatus = locationDevice.getStatus(LocationDevice.providerNETWORK);
            	handlerSubThread.post(new Runnable() {
	    			public void run() {
	    				((TextView)findViewById(R.id.tvCellLocation)).setCompoundDrawablesWithIntrinsicBounds(null, cellLocationStatus?appHelper.getIconOn(R.drawable.wirelessicon):appHelper.getIconOff(R.drawable.wirelessicon), null, null);
					}
				});
			}
		}).start();
		
		// Reads the sync flag for the running SDK level (false below 3) and the background data
		// setting. With background data off the tile gets the disabled icon and the disabled
		// background variant for the current UI_STYLE; with it on, the normal icon and style
		// background are set. Either background replaces the one onResume set just before.
		new Thread(new Runnable() { 
			public void run() {
			boolean tempAutoSyncStatus=false;
				if (Integer.parseInt(androidVersionSdk) >= 4) tempAutoSyncStatus = autoSyncDevice.getState();
				else if (Integer.parseInt(androidVersionSdk) == 3) tempAutoSyncStatus = autoSyncDeviceCupcake.getListenForNetworkTickles();
				final boolean autoSyncStatus=tempAutoSyncStatus;
				final boolean backgroundDataStatus = connManager.getBackgroundDataSetting();
	            	handlerSubThread.post(new Runnable() {
		    			public void run() {
		    				if (!backgroundDataStatus) { 
								((TextView)findViewById(R.id.tvAutoSync)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconDisabled(R.drawable.autosync), null, null);
								
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySettings.this);
								if (settings.getString(MySettingsPreferences.UI_STYLE, getString(R.string.default_ui_type_value)).equals(getString(R.string.default_ui_type_value))) {
									((TextView)findViewById(R.id.tvAutoSync)).setBackgroundResource(R.drawable.btn_backgroundplusdisabled);
								} else {
									((TextView)findViewById(R.id.tvAutoSync)).setBackgroundResource(R.drawable.btn_backgroundplusdisabled_green);
								}
								((TextView)findViewById(R.id.tvAutoSync)).setTextColor(getResources().getColor(R.color.transparentwhite));
		    				} else { 
		    					((TextView)findViewById(R.id.tvAutoSync)).setCompoundDrawablesWithIntrinsicBounds(null, autoSyncStatus?appHelper.getIconOn(R.drawable.autosync):appHelper.getIconOff(R.drawable.autosync), null, null);
		    					
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MySettings.this);
								if (settings.getString(MySettingsPreferences.UI_STYLE, getString(R.string.default_ui_type_value)).equals(getString(R.string.default_ui_type_value))) {
									((TextView)findViewById(R.id.tvAutoSync)).setBackgroundResource(R.drawable.btn_background_blue);
								} else {
									((TextView)findViewById(R.id.tvAutoSync)).setBackgroundResource(R.drawable.btn_background);
								}
								((TextView)findViewById(R.id.tvAutoSync)).setTextColor(getResources().getColor(R.color.white));
		    				}
						}
					});
			    }
			}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				final boolean autoRotateStatus=autoRotateDevice.getState();
            	handlerSubThread.post(new Runnable() {
	    			public void run() {
	    				((TextView)findViewById(R.id.tvAutoRotate)).setCompoundDrawablesWithIntrinsicBounds(null, autoRotateStatus?appHelper.getIconOn(R.drawable.autorotate):appHelper.getIconOff(R.drawable.autorotate), null, null);
					}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
				// The state text is read right after getState on the worker thread and handed to
				// the posted Runnable, which shows it only on SDK 8+.
				final boolean lockPatternStatus=lockPatternDevice.getState();
		    	final String lockPatternText=lockPatternDevice.currentState;
		    	
				handlerSubThread.post(new Runnable() {
		    		public void run() {
						if (Integer.parseInt(androidVersionSdk) >= 8) ((TextView)findViewById(R.id.tvLockPattern)).setText(lockPatternText);
						((TextView)findViewById(R.id.tvLockPattern)).setCompoundDrawablesWithIntrinsicBounds(null, lockPatternStatus?appHelper.getIconOn(R.drawable.lockpattern):appHelper.getIconOff(R.drawable.lockpattern), null, null);
					}
				});
			}
		}).start();
		
		new Thread(new Runnable() { 
			public void run() {
		    	// The timeout text is read off the main thread; only setText is posted.
		    	final String timeout=screenTimeoutDevice.getValue();
				handlerSubThread.post(new Runnable() {
		    		public void run() {
		    			((TextView)findViewById(R.id.tvScreenTimeout)).setText(timeout);
		    		}
				});
			}
		}).start();
		
		// getBrightnessModeAndLevel does its reads on this thread and posts its own redraw, so no
		// extra post is needed.
		new Thread(new Runnable() { 
			public void run() {
				getBrightnessModeAndLevel();
			}
		}).start();
	}

	/**
	 * Undoes every registration from onResume with the same SDK split; mBluetoothReceiver is
	 * unregistered only on SDK 5+, where it was registered.
	 */
	@Override
	public void onPause() {
        super.onPause();
        unregisterReceiver(mBatteryInfoReceiver);
        unregisterReceiver(mMemoryInfoReceiver);
        telephonyManager.listen(airplaneModeDevice.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        ringerManager.pause();
        wifiDevice.pause();
        if (Integer.parseInt(androidVersionSdk) > 4) {
        	unregisterReceiver(mBluetoothReceiver);
        } else {
        	bluetoothDevice.pause();
        }
	}
	
	/**
	 * Fills both memory texts from the static MemoryHelper getters; called from onResume and from
	 * mMemoryInfoReceiver.
	 */
	private void updateMemorySize(){
        ((TextView)findViewById(R.id.tvFlashCard)).setText(MemoryHelper.getFlashcardMemorySize());
        ((TextView)findViewById(R.id.tvInternalMemory)).setText(MemoryHelper.getInternalMemorySize());
	}

    /**
     * Turns the battery broadcast into a whole percentage and picks one of six images. E.g. level
     * 57, scale 100 gives 57 and battery60; level 3, scale 5 gives 60 and battery60; 96 gives
     * battery100. Missing extras default to level 0 and scale 100, giving 0%. A value outside 0 to
     * 100 keeps the previous image but still writes the text.
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer division truncates, e.g. level 199, scale 200 gives 99 and battery100 is
                // not reached.
                int percents = level*100 / scale;
                
                if (percents>=0 && percents<=5) ivBattery.setImageResource(R.drawable.battery0);
                else if (percents>5 && percents<=20) ivBattery.setImageResource(R.drawable.battery20);
                else if (percents>20 && percents<=40) ivBattery.setImageResource(R.drawable.battery40);
                else if (percents>40 && percents<=60) ivBattery.setImageResource(R.drawable.battery60);
                else if (percents>60 && percents<=95) ivBattery.setImageResource(R.drawable.battery80);
                else if (percents>95 && percents<=100) ivBattery.setImageResource(R.drawable.battery100);

                ((TextView)findViewById(R.id.tvBatteryLevel)).setText(String.valueOf(percents)+"%");
            }
        }
    };

    /**
     * Any media mount, unmount, removal, share or scan event just rereads both sizes; the intent's
     * content is not used.
     */
    private BroadcastReceiver mMemoryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateMemorySize();
        }
    };

	/**
	 * Attaches the shared click listener to every tile and menu button, and the long-click
	 * listener to the tiles its switch handles. Must run after lightSensor is set, because the
	 * brightness long click is attached only when a light sensor was found.
	 */
	private void setButtonsActions(){

        findViewById(R.id.llBatteryInfo).setOnClickListener(settingsClickListeners);   
        findViewById(R.id.tv2g3g).setOnClickListener(settingsClickListeners);   
        findViewById(R.id.tvGps).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvCellLocation).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvAirplane).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvBluetooth).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvBluetooth).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.tvWiFi).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvWiFi).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.tvAutoSync).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvAutoSync).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.tvAutoRotate).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvLockPattern).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvLockPattern).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.tvScreenTimeout).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvRingerMode).setOnClickListener(settingsClickListeners);
        findViewById(R.id.tvRingerMode).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.tvBrightness).setOnClickListener(settingsClickListeners);
        if (lightSensor) findViewById(R.id.tvBrightness).setOnLongClickListener(settingsLongClickListeners);
        findViewById(R.id.btnFlashlight).setOnClickListener(settingsClickListeners);
        findViewById(R.id.btnAbout).setOnClickListener(settingsClickListeners);
        findViewById(R.id.btnClose).setOnClickListener(settingsClickListeners);
        findViewById(R.id.btnPreferences).setOnClickListener(settingsClickListeners);
	}
	
	/**
	 * Menu toggles the menu bar; Back closes the bar when it is open and is consumed; any other
	 * key, and Back with the bar hidden, goes to the default handling, where Back finishes the
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		boolean retval = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	retval=true;
	        showMenubar();
	    } else if (keyCode == KeyEvent.KEYCODE_BACK && menuBarVisible) {
	    	retval=true;
	    	showMenubar();
	    } else {
	        retval=super.onKeyDown(keyCode, ev);
	    }
	    return retval;
	}
	
	/**
	 * Assigned in onCreate; showMenubar shows and hides it.
	 */
	LinearLayout llMainMenu;
	MyPreferences mypref;

	
	/**
	 * When hiding, the slide-down animation starts before the view becomes GONE; when showing, the
	 * view is made VISIBLE first so the slide-up animation has something to draw. The static
	 * menuBarVisible records the new state.
	 */
	private void showMenubar() {
        if (menuBarVisible) {
                llMainMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_down));
                llMainMenu.setVisibility(View.GONE);
            menuBarVisible = false;
        } else {
            llMainMenu.setVisibility(View.VISIBLE);
            llMainMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_up));
            menuBarVisible = true;
        }
	}
	
	/**
	 * Reads the mode (only with a light sensor, otherwise manual) and the level text, then posts
	 * the redraw: auto mode shows the on icon and the auto label, manual mode the off icon and the
	 * level text. Callable from the main thread or a worker, as only the posted Runnable touches
	 * views.
	 */
	private void getBrightnessModeAndLevel() {
        boolean autoBrightness = false;
        if (lightSensor) autoBrightness = brightnessDevice.isAutoBrightnessEnabled();
        final boolean autoBrightnessFinal = autoBrightness;
        final String brightnesslevel=brightnessDevice.getValue();
        handlerSubThread.post(new Runnable() {
    		public void run() {
		        if (autoBrightnessFinal) {
		    		((TextView)findViewById(R.id.tvBrightness)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconOn(R.drawable.brightnessicon), null, null);
		    		((TextView)findViewById(R.id.tvBrightness)).setText(R.string.brightness_auto);	        	
		        } else {
		    		((TextView)findViewById(R.id.tvBrightness)).setCompoundDrawablesWithIntrinsicBounds(null, appHelper.getIconOff(R.drawable.brightnessicon), null, null);
		    		((TextView)findViewById(R.id.tvBrightness)).setText(brightnesslevel);
		        }
		    }
		});
	}
}
