/*
 * Stand-in for microlog4android's Logger (the library is not served by any registry):
 * a small working replacement. All loggers share one list of appenders, which
 * PropertyConfigurator fills; a message at or above the logger's level goes to each of them.
 */
package com.google.code.microlog4android;

import java.util.ArrayList;
import java.util.List;

import com.google.code.microlog4android.appender.Appender;

public class Logger {

	static final List<Appender> appenders = new ArrayList<Appender>();
	static Level level = Level.DEBUG;

	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void debug(Object message) {
		log(Level.DEBUG, message, null);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void warn(Object message) {
		log(Level.WARN, message, null);
	}

	public void error(Object message) {
		log(Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	/** Sets the level and appenders that all loggers share (used by PropertyConfigurator). */
	public static void setup(Level newLevel, List<Appender> newAppenders) {
		synchronized (appenders) {
			level = newLevel;
			appenders.clear();
			appenders.addAll(newAppenders);
		}
	}

	public int getNumberOfAppenders() {
		return appenders.size();
	}

	public Appender getAppender(int index) {
		return appenders.get(index);
	}

	private void log(Level messageLevel, Object message, Throwable t) {
		if (messageLevel.ordinal() < level.ordinal()) {
			return;
		}
		synchronized (appenders) {
			for (Appender appender : appenders) {
				appender.doLog(name, messageLevel, message, t);
			}
		}
	}
}
