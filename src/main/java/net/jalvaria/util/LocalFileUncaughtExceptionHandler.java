package net.jalvaria.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception's trace to a file in the app's files directory (crash/), then hands
 * it on to the previous handler.
 */
public class LocalFileUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPrevious;

	public LocalFileUncaughtExceptionHandler(Context context,
			Thread.UncaughtExceptionHandler previous) {
		mContext = context;
		mPrevious = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			if (dir.exists() || dir.mkdirs()) {
				String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
				PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + name + ".txt")));
				try {
					out.println("thread: " + thread.getName());
					ex.printStackTrace(out);
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			// the crash is still handed on
		}
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
