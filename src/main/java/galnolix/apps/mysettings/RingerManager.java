/*
 * Tracks the phone's ringer state as three cached flags and tells one listener when the system
 * broadcasts a ringer mode change. resume refreshes the flags and registers the broadcast
 * receiver, and pause unregisters it, so the two calls must be paired. The receiver only calls the
 * listener, so the flags change only when updateState runs.
 */
package galnolix.apps.mysettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class RingerManager {
	// String constants
	public static String IS_SILENT = "isSilentRinger";
	public static String IS_VIBRATE = "isVibrateRinger";
	public static String IS_VIBRATE_NO_MUSIC = "isVibrateNoMusicRinger";
	
	// Actual data
	private boolean mIsSilent;
	private boolean mIsVibrate;
	private boolean mIsVibrateNoMusic;
	/**
	 * The field is static, so each new instance replaces the AudioManager that all instances read.
	 */
	public static AudioManager mAudioManager ;
	
	private BroadcastReceiver mRingerModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This does not refresh the flags, so the listener must call updateState before
			// reading the getters if it needs the new mode.
			callOnChangeListener();
		}
	};
	
	protected OnChangeListener mOnChangeListener = null;
	private Context mContext;
	
	public interface OnChangeListener {
		void onChange(RingerManager observer);
	}

	protected void callOnChangeListener() {
		if (mOnChangeListener != null) {
			mOnChangeListener.onChange(this);
		}
	}
	
	public RingerManager(Context context)
	{
		mContext = context;
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean isSilent() {
	    return mIsSilent;
	}

	public boolean isVibrate() {
	    return mIsVibrate;
	}
	
	public boolean isVibrateNoMusic() {
	    return mIsVibrateNoMusic;
	}
	
	public void pause() {
		// Calling pause without an earlier resume makes unregisterReceiver throw
		// IllegalArgumentException.
		mContext.unregisterReceiver(mRingerModeReceiver);
	}

	public void resume() {
	    updateState();

	    IntentFilter mIntentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
	    mContext.registerReceiver(mRingerModeReceiver, mIntentFilter);
	}

	public void setOnChangeListener(OnChangeListener listener) {
	    mOnChangeListener = listener;
	}

	public void updateState() {	    	        
	    // Get Silent and Vibrate state
	    mIsSilent = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
	    mIsVibrate = (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON);	    
	    // mIsSilent and this flag compare the ringer mode with different constants, so for one
	    // mode at most one of them is true. mIsVibrate comes instead from the separate
	    // vibrate-for-ringer setting.
	    mIsVibrateNoMusic = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
	}
}
