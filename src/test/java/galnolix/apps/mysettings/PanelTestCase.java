package galnolix.apps.mysettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the panel the way the launcher does and reads what its tiles show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestCase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected ActivityController<? extends Activity> controller;
	protected Activity panel;

	/** The package's launch intent, so the manifest's launcher filter picks the activity. */
	@SuppressWarnings("unchecked")
	protected void launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class named by the manifest, so the test follows whatever activity is the launcher.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// visible() attaches the window, which drawing the panel needs.
		controller = Robolectric.buildActivity(launcher, launch).create().start().resume().visible();
		panel = controller.get();
		settle();
	}

	@After
	public void destroyPanel() {
		// stops the banner's timer
		if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
	}

	/** Lets the tiles' threads post their results, then runs them on the main looper. */
	protected static void settle() throws InterruptedException {
		// Ten rounds of 30 ms, about 300 ms in all; a result posted later than that is missed.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected TextView tile(int id) {
		return (TextView) panel.findViewById(id);
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The colour that AppHelper tinted a tile's icon with. */
	protected int tint(int id) {
		// Index 1 is the drawable above the text.
		Drawable icon = tile(id).getCompoundDrawables()[1];
		// Fails with a cast error if the icon was not tinted this way.
		return ((PorterDuffColorFilter) icon.getColorFilter()).getColor();
	}

	protected int color(int id) {
		return app.getResources().getColor(id);
	}
}
