/*
 * Checks that ErrorReporter keeps a report for a crash on another thread, passes the crash on to
 * the handler it replaced, and mails the kept reports once on the next start. Also checks that
 * MemoryHelper's texts switch between free and used space and between kilobytes and megabytes.
 */
package galnolix.apps.mysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J22 crash report, and the memory texts of the status bar. */
public class CrashAndMemoryTest extends PanelTestCase {
	@Test
	public void crashIsKeptThenMailedOnceOnTheNextStart() throws Exception {
		final Throwable[] passedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// This handler is installed before Init, so ErrorReporter keeps it as the previous handler
		// and the test can see the crash passed on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				passedOn[0] = ex;
			}
		});
		IllegalStateException crash = new IllegalStateException("tile thread broke");
		try {
			ErrorReporter.getInstance().Init(app);
			// The second Init finds the reporter already installed and keeps the earlier previous
			// handler, instead of making the reporter pass crashes to itself.
			ErrorReporter.getInstance().Init(app);
			Thread broken = new Thread(new Runnable() {
				public void run() {
					throw crash;
				}
			});
			broken.start();
			// join waits until the report is written and the crash has been handed on.
			broken.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertSame(crash, passedOn[0]);

		launch();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals(app.getString(R.string.subject_crashreport), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("Version: 1.0"));
		assertTrue(report, report.contains("Model: " + Build.MODEL));
		assertTrue(report, report.contains("IllegalStateException: tile thread broke"));

		// The first mail deleted each report, so a second check finds none and starts nothing.
		ErrorReporter.getInstance().CheckErrorAndSendMail(panel);
		assertNull(nextStarted());
	}

	@Test
	public void memoryTextsAreFreeOrUsedInTheirUnit() {
		// The constructor sets the static context that the static getters read.
		new MemoryHelper(app);
		// 4096-byte blocks: 256 free of 1024 is 1 MB; 100 free of 1000 is 400 KB
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 256, 256);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		assertEquals("Phone: 1 MB", MemoryHelper.getInternalMemorySize());
		assertEquals("SD: 400 KB", MemoryHelper.getFlashcardMemorySize());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(MySettingsPreferences.MEMORY_STATUS, "1").commit();
		// Value "1" is not the default, so used space is shown. For example, (1024 − 256) × 4096
		// is exactly 3 MB, and (1000 − 100) × 4096 = 3,686,400 bytes is cut down to 3 MB.
		assertEquals("Phone: 3 MB", MemoryHelper.getInternalMemorySize());
		assertEquals("SD: 3 MB", MemoryHelper.getFlashcardMemorySize());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("No SD card", MemoryHelper.getFlashcardMemorySize());
	}
}
