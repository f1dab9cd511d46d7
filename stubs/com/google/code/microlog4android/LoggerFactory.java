/* Stand-in for microlog4android's LoggerFactory: one Logger per class name. */
package com.google.code.microlog4android;

import java.util.HashMap;
import java.util.Map;

public class LoggerFactory {

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

	public static synchronized Logger getLogger(Class<?> clazz) {
		Logger logger = loggers.get(clazz.getName());
		if (logger == null) {
			logger = new Logger(clazz.getName());
			loggers.put(clazz.getName(), logger);
		}
		return logger;
	}
}
