/*
 * Stand-in for microlog4android's FileAppender: appends each message as a line to a file
 * under external storage (the name is relative to it, as the library's is).
 */
package com.google.code.microlog4android.appender;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

import com.google.code.microlog4android.Level;

public class FileAppender implements Appender {

	private String fileName = "microlog.txt";
	private boolean append = true;
	private boolean opened;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public synchronized void doLog(String loggerName, Level level, Object message, Throwable t) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(file, append || opened))) {
			opened = true;
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			out.println(time + " " + level + " " + loggerName + " " + message);
			if (t != null) {
				t.printStackTrace(out);
			}
		} catch (IOException e) {
			// logging must never break the app
		}
	}
}
