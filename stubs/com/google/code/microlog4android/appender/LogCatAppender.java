/* Stand-in for microlog4android's LogCatAppender: writes each message to android.util.Log. */
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

public class LogCatAppender implements Appender {

	@Override
	public void doLog(String loggerName, Level level, Object message, Throwable t) {
		String text = String.valueOf(message);
		switch (level) {
		case DEBUG: Log.d(loggerName, text, t); break;
		case INFO: Log.i(loggerName, text, t); break;
		case WARN: Log.w(loggerName, text, t); break;
		default: Log.e(loggerName, text, t);
		}
	}
}
