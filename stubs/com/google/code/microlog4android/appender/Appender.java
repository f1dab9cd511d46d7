/* Stand-in for microlog4android's Appender: where a logged message goes. */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;

public interface Appender {
	void doLog(String loggerName, Level level, Object message, Throwable t);
}
