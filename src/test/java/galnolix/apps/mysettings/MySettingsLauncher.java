package galnolix.apps.mysettings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start: opens the app from its launch intent on Robolectric, prints what the panel shows and
 * saves it to target/MySettings.png. Run it with `mvn -q test -Dtest=MySettingsLauncher`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySettingsLauncher extends PanelTestCase {
	/**
	 * The tiles printed, in this order.
	 */
	private static final int[] SHOWN = {R.id.tvInternalMemory, R.id.tvFlashCard, R.id.tvBatteryLevel, R.id.tvBanner,
			R.id.tvRingerMode, R.id.tvBrightness, R.id.tvLockPattern, R.id.tvWiFi, R.id.tvGps, R.id.tvBluetooth,
			R.id.tvAutoSync, R.id.tvAutoRotate, R.id.tvScreenTimeout, R.id.tvAirplane, R.id.tvCellLocation, R.id.tv2g3g};

	@Test
	public void start() throws Exception {
		// the phone: 8 GB of internal memory with half of it free, a 2 GB card with a quarter free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 128 × 1024 free blocks of 4096 bytes is 512 MB, the text the SD tile shows.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512 * 1024, 128 * 1024, 128 * 1024);
		launch();
		// Level 77 of scale 100, as the battery tile reads it.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 77).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Lets the tiles' threads post their texts before they are printed.
		settle();

		System.out.println("Started " + panel.getClass().getName());
		for (int id : SHOWN) {
			System.out.println(String.format("  %-17s %s", app.getResources().getResourceEntryName(id), tile(id).getText()));
		}

		View window = panel.getWindow().getDecorView();
		// The decor view has a size only after visible() in launch; the bitmap takes that size.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// A relative path, so the picture lands under the directory the test runs in.
		FileOutputStream png = new FileOutputStream("target/MySettings.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Saved target/MySettings.png");
	}
}
