package galnolix.apps.mysettings;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Keeps a report of each uncaught exception in the application's files directory, and mails the
 * kept reports on the next start.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * CheckErrorAndSendMail collects only files whose names end in this suffix, so the name
	 * written in uncaughtException must keep it.
	 */
	private static final String REPORT_SUFFIX = ".stacktrace";

	/**
	 * One shared instance, so a second Init finds itself already set as the default handler and
	 * keeps the earlier previous handler.
	 */
	private static ErrorReporter instance;

	private Thread.UncaughtExceptionHandler mPreviousHandler;
	private Context mContext;

	public static ErrorReporter getInstance() {
		if (instance == null) instance = new ErrorReporter();
		return instance;
	}

	/**
	 * Every start calls this, so the handler that was there before is kept only when it is not
	 * this one; otherwise a crash would call itself again.
	 */
	public void Init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mPreviousHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter stackTrace = new StringWriter();
		ex.printStackTrace(new PrintWriter(stackTrace));

		StringBuilder report = new StringBuilder();
		report.append("Date: ").append(new Date()).append('\n');
		// If the version lookup fails, the report is still kept, only without its Version line.
		try {
			report.append("Version: ").append(mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName).append('\n');
		} catch (Exception e) {
			e.printStackTrace();
		}
		report.append("Model: ").append(Build.MODEL).append('\n');
		report.append("Android: ").append(Build.VERSION.RELEASE).append('\n');
		report.append(stackTrace).append('\n');

		try {
			// The millisecond time in the name gives each crash its own file, so an earlier report
			// is not overwritten.
			FileOutputStream out = mContext.openFileOutput(
					"stack-" + System.currentTimeMillis() + REPORT_SUFFIX, Context.MODE_PRIVATE);
			out.write(report.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hands the crash on to the handler kept by Init. With none kept, the report is written
		// and nothing more happens.
		if (mPreviousHandler != null) mPreviousHandler.uncaughtException(thread, ex);
	}

	/**
	 * Joins the kept reports into one mail and deletes them, so each report is sent once.
	 */
	public void CheckErrorAndSendMail(Context context) {
		File[] reports = context.getFilesDir().listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(REPORT_SUFFIX);
			}
		});
		// A missing files directory lists as null. With no reports, no chooser is started.
		if (reports == null || reports.length == 0) return;

		StringBuilder body = new StringBuilder();
		for (File report : reports) {
			try {
				DataInputStream in = new DataInputStream(new FileInputStream(report));
				// The whole report is read in one buffer sized from the file length.
				byte[] data = new byte[(int) report.length()];
				in.readFully(data);
				in.close();
				body.append(new String(data, "UTF-8")).append('\n');
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Deleted even when reading failed, so an unreadable report is dropped instead of
			// failing again on every start.
			report.delete();
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_crashreport));
		sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.subject_crashreport)));
	}
}
