/*
 * Wraps WifiManager so a caller can turn Wi-Fi on or off, read its state and SSID, and hear about
 * changes. A broadcast receiver listening for Wi-Fi state and network state intents is registered
 * only between resume() and pause(). Each matching broadcast ends in a call to the single listener
 * set with setOnChangeListener. Network-state broadcasts also store their NetworkInfo in the
 * public networkinfo field. pause() must follow a resume(), since unregistering a receiver that is
 * not registered throws IllegalArgumentException.
 */
package galnolix.apps.mysettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiDevice
{
	private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() 
	{
		// Only the two actions in mIntentFilter reach this receiver; after either one is handled,
		// the listener is called.
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) 
			{
				handleWifiStateChanged(
						intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN),
						intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 
								WifiManager.WIFI_STATE_UNKNOWN));
			}
			else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) 
			{
				// Holds the latest NetworkInfo; it stays null until the first network-state
				// broadcast arrives after resume().
				networkinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			}
			callOnChangeListener();
		}
	};

  public String getSSID()
  {
    return mWifiManager.getConnectionInfo().getSSID();
  }
  
	// --------------------------------------------------------------
	
	protected OnChangeListener mOnChangeListener = null;

	public static interface OnChangeListener 
	{
		public void onChange(WifiDevice device);
	}

	/**
	 * Holds one listener; a new call replaces the previous one, and null stops notifications.
	 */
	public void setOnChangeListener(OnChangeListener listener) 
	{
		mOnChangeListener = listener;
	}
	
	protected void callOnChangeListener()
	{
		if (mOnChangeListener != null) 
		{
			mOnChangeListener.onChange(this);
		}
	}
	
	// --------------------------------------------------------------
	
	private Context mContext;
	private WifiManager mWifiManager;
	private IntentFilter mIntentFilter;
	public NetworkInfo networkinfo;
	
	public WifiDevice(Context context)
	{
		// Создание фильтра для получения intents
		mContext = context;
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); 
	}
	
	private void handleWifiStateChanged(int state, int previousState)
	{
	}
	
	/**
	 * Any detailed state other than the four listed, such as connecting or connected, counts as a
	 * live connection.
	 */
	public boolean isLiveConnection(NetworkInfo.DetailedState detailedState) 
	{
		return (detailedState != NetworkInfo.DetailedState.DISCONNECTED && 
				detailedState != NetworkInfo.DetailedState.FAILED &&
				detailedState != NetworkInfo.DetailedState.IDLE && 
				detailedState != NetworkInfo.DetailedState.SCANNING);
	}

	public boolean isEnabled()
	{
		return (mWifiManager.isWifiEnabled());
	}
	
	public void enable()
	{
		try
		{
			// Exceptions are printed and swallowed, so callers learn the outcome only through
			// isEnabled or GetState.
			mWifiManager.setWifiEnabled(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void disable()
	{
		try
		{
			mWifiManager.setWifiEnabled(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void pause()
	{
		// отменяем регистрацию для получения широковещательных сообщений
		mContext.unregisterReceiver(mWifiStateReceiver);
	}
	
	public void resume()
	{
		// регистрируем для получения широковещательных сообщений по событиям
		mContext.registerReceiver(mWifiStateReceiver, mIntentFilter);
	}
	
	public int GetState()
	{
		return mWifiManager.getWifiState();
	}
}
