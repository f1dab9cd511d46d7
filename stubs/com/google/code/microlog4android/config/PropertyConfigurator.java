/*
 * Stand-in for microlog4android's PropertyConfigurator: reads microlog.properties from the
 * app's assets (keys microlog.level and microlog.appender, a comma separated list of
 * LogCatAppender and FileAppender) and sets the shared level and appenders from it.
 */
package com.google.code.microlog4android.config;

import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;

public class PropertyConfigurator {

	private final Context context;

	private PropertyConfigurator(Context context) {
		this.context = context;
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator(context);
	}

	public void configure() {
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("microlog.properties")) {
			properties.load(in);
		} catch (Exception e) {
			properties.setProperty("microlog.appender", "LogCatAppender");
		}
		Level level = Level.valueOf(properties.getProperty("microlog.level", "DEBUG").trim());
		java.util.List<Appender> appenders = new java.util.ArrayList<Appender>();
		for (String name : properties.getProperty("microlog.appender", "").split(",")) {
			if (name.trim().equals("FileAppender")) {
				appenders.add(new FileAppender());
			} else if (name.trim().equals("LogCatAppender")) {
				appenders.add(new LogCatAppender());
			}
		}
		Logger.setup(level, appenders);
	}
}
