/*
 * Installs one process-wide uncaught-exception handler that logs each crash with the app's package
 * name and the thread's name, then passes the exception to whatever default handler was in place
 * before init. init must run before any crash, since uncaughtException reads the context it
 * stores.
 */
package com.telvolia.ylcrmapp;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// The check keeps a repeated init from recording this handler as its own predecessor,
		// which would make it call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
