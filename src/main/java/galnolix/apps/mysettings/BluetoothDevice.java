/*
 * Controls Bluetooth through a system service found by name, calling its enable, disable and
 * isEnabled methods by reflection. The constructor resolves those methods once. enable and disable
 * notify observers of the bluetooth_on secure setting, invoke the method, and mark the object busy
 * when the call returns true. A broadcast receiver, registered by resume and removed by pause,
 * records the state from state-change intents, clears the busy flag and calls the listener. isBusy
 * and getStatus are worked out from that recorded state, not from mIsBusy.
 */
package galnolix.apps.mysettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Method;

public class BluetoothDevice {
	private Object mDevice;

	private Method mEnable;
	private Method mDisable;
	private Method mIsEnabled;

	private IntentFilter mIntentFilter;
	private final Context mContext;

	/**
	 * Set to true after an accepted enable and false after an accepted disable, so it holds the
	 * direction of the last requested change.
	 */
	private boolean mWaitState;

	private boolean mIsBusy;
	/**
	 * The last state received by broadcast, which stays at BLUETOOTH_STATE_OFF until one arrives.
	 */
	private int state;

	public final String BLUETOOTH_STATE_CHANGED_ACTION = "android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED";

	public static final int BLUETOOTH_STATE_OFF = 0;
	public static final int BLUETOOTH_STATE_TURNING_ON = 1;
	public static final int BLUETOOTH_STATE_ON = 2;
	public static final int BLUETOOTH_STATE_TURNING_OFF = 3;

	public BluetoothDevice(Context context) {
		mIsBusy = false;
		state = BLUETOOTH_STATE_OFF;

		mContext = context;
		// If the service or one of its methods is absent, the method fields stay null and only the
		// intent filter is set.
		mIntentFilter = new IntentFilter(BLUETOOTH_STATE_CHANGED_ACTION);
		try {
			mDevice = mContext.getSystemService("bluetooth");
			if (mDevice != null) {
				Class<?> bluetoothService = mDevice.getClass();

				mEnable = bluetoothService.getMethod("enable");
				mEnable.setAccessible(true);

				mDisable = bluetoothService.getMethod("disable");
				mDisable.setAccessible(true);

				mIsEnabled = bluetoothService.getMethod("isEnabled");
				mIsEnabled.setAccessible(true);
			}
			mIsBusy = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bluetooth state change receiver
	 * 
	 */
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every received intent clears busy and calls the listener, but only the state-change
			// action updates state, which defaults to off when the extra is absent.
			if (intent.getAction().equals(BLUETOOTH_STATE_CHANGED_ACTION)) {
				state = intent.getIntExtra("android.bluetooth.intent.BLUETOOTH_STATE",
						BLUETOOTH_STATE_OFF);
			}
			mIsBusy = false;
			callOnChangeListener();
		}
	};

	/**
	 * A listener for changes in this device.
	 * 
	 */
	public interface OnChangeListener {
		public void onChange(BluetoothDevice device);
	}

	protected OnChangeListener mOnChangeListener = null;

	protected void callOnChangeListener() {
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange(this);
		}
	}

	/**
	 * Disable Bluetooth
	 * 
	 */
	public boolean disable() {
		// Notify observers of the Bluetooth setting
		Uri url = Settings.Secure.getUriFor("bluetooth_on");
		mContext.getContentResolver().notifyChange(url, null);

		try {
			// A false result leaves mIsBusy and mWaitState unchanged but still calls the listener.
			// If invoke throws, the listener is skipped and the current busy flag is returned.
			if ((Boolean) mDisable.invoke(mDevice)) {
				mIsBusy = true;
				mWaitState = false;
			}
			callOnChangeListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIsBusy;
	}

	/**
	 * Enable Bluetooth
	 * 
	 */
	public boolean enable() {
		// Notify observers of the Bluetooth setting
		Uri url = Settings.Secure.getUriFor("bluetooth_on");
		mContext.getContentResolver().notifyChange(url, null);

		try {
			if ((Boolean) mEnable.invoke(mDevice)) {
				mIsBusy = true;
				mWaitState = true;
			}
			callOnChangeListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mIsBusy;
	}

	public String getStatus() {
		String status = null;
		// For example, state 1 gives "Enabling" and state 3 gives "Disabling"; states 0 and 2 give
		// null.
		if (isBusy()) {
			if (state == BLUETOOTH_STATE_TURNING_ON)
				status = "Enabling";
			else if (state == BLUETOOTH_STATE_TURNING_OFF)
				status = "Disabling";
		}
		return status;
	}

	/**
	 * Returns accurate current Bluetooth status
	 * 
	 */
	public boolean isEnabled() {
		boolean bEnabled = false;

		try {
			// Any exception, including one from a method that was never resolved, leaves the
			// result false.
			bEnabled = (Boolean) mIsEnabled.invoke(mDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bEnabled;
	}

	/**
	 * Returns True - if Enabling or Disabling
	 * 
	 */
	public boolean isBusy() {
		if (state == BLUETOOTH_STATE_TURNING_ON || state == BLUETOOTH_STATE_TURNING_OFF)
			return true;
		else
			return false;
	}

	public boolean isWait() {
		return mWaitState;
	}

	/**
	 * Pause broadcast receiver registration
	 * 
	 */
	public void pause() {
		// Call this only after resume, because unregisterReceiver throws IllegalArgumentException
		// for a receiver that is not registered.
		mContext.unregisterReceiver(mBluetoothReceiver);
	}

	/**
	 * Resume broadcast receiver registration
	 * 
	 */
	public void resume() {
		mContext.registerReceiver(mBluetoothReceiver, mIntentFilter);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		mOnChangeListener = onChangeListener;
	}

}
