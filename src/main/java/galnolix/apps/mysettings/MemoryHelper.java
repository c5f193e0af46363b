package galnolix.apps.mysettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

/**
 * Texts of the status bar for the internal memory and the SD card, free or used as the
 * preferences say.
 */
public class MemoryHelper {
	private static final long KILOBYTE = 1024;
	private static final long MEGABYTE = KILOBYTE * KILOBYTE;

	/**
	 * Static, so the static getters below can read resources and preferences.
	 */
	private static Context mContext;

	/**
	 * The getters read the static context this sets, so one MemoryHelper must be made before they
	 * are called. The last one made wins.
	 */
	public MemoryHelper(Context context) {
		mContext = context;
	}

	public static String getInternalMemorySize() {
		return mContext.getString(R.string.internalmemory) + " "
				+ getSize(Environment.getDataDirectory().getPath());
	}

	/**
	 * Without a mounted card the text says there is none.
	 */
	public static String getFlashcardMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return mContext.getString(R.string.sdcardno);
		}
		return mContext.getString(R.string.sdcard) + " "
				+ getSize(Environment.getExternalStorageDirectory().getPath());
	}

	private static String getSize(String path) {
		StatFs stat = new StatFs(path);
		// Kept as long so the product of blocks and block size does not overflow int on volumes
		// above 2 GB.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String memoryStatus = settings.getString(MySettingsPreferences.MEMORY_STATUS,
				mContext.getString(R.string.default_memory_status_value));
		// Only the default value shows free space; every other value shows used space.
		long blocks = memoryStatus.equals(mContext.getString(R.string.default_memory_status_value))
				? availableBlocks : stat.getBlockCount() - availableBlocks;
		// Example: 256 free blocks of 4096 bytes is 1,048,576 bytes, exactly 1 MB.
		long bytes = blocks * blockSize;

		// Below one megabyte the size is given in kilobytes.
		if (bytes < MEGABYTE) {
			return (bytes / KILOBYTE) + " " + mContext.getString(R.string.kilobytes);
		}
		return (bytes / MEGABYTE) + " " + mContext.getString(R.string.megabytes);
	}
}
