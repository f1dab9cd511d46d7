/*
 * Watches a log file and, after each modification, trims it from the front once it grows past a
 * size limit, one mebibyte unless setMaximumSize changes it. onEvent checks the size under a lock
 * on the file object and calls resizeFile, which shifts the kept tail to offset zero in place.
 */
package com.milenex.inphoshop.android.tools;

import android.os.FileObserver;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogFileObserver extends FileObserver {
	private File logFile;
	public static long DEFAULT_MAX_SIZE = 1024*1024;
	private long maximumSize;
	private final static Logger logger = LoggerFactory.getLogger(LogFileObserver.class);
	/**
	 * True while onEvent is checking or truncating, so an event handled during that window skips
	 * the work.
	 */
	private boolean inTruncation;
	
	public LogFileObserver(String path) {
        super(path);
        maximumSize=LogFileObserver.DEFAULT_MAX_SIZE;
        logFile=new File(path);
    }
	
	public LogFileObserver(String path, int mask) {
        super(path, mask);
        maximumSize=LogFileObserver.DEFAULT_MAX_SIZE;
        logFile=new File(path);
    }
	
	public long getMaximumSize() {
		return maximumSize;
	}

	public void setMaximumSize(long maximumSize) {
		this.maximumSize = maximumSize;
	}

	@Override
	public void onEvent(int event, String path) {
		if(event==FileObserver.MODIFY) {
			
			synchronized(logFile) {
				if(!inTruncation) {
					if(logFile.exists() && logFile.isFile()) {
						inTruncation=true;
						long currentSize=logFile.length();
						if(currentSize>maximumSize) {
							logger.debug("Truncate log file... Current size: "+logFile.length()+" bytes.");
							resizeFile();
							logger.debug("Done truncating... Current size: "+logFile.length()+" bytes.");
						}
						inTruncation=false;
					}
				}
			}
			
		}
	}
	
	
	// drops whole lines from the start of the file until it is about 100 KB below the maximum size
	protected void resizeFile() {
		RandomAccessFile raf = null;
		long readPos=0;
		long currentSize=logFile.length();
		// With the default limit, 1048576 - 102400 = 946176 bytes remain; a limit under 100 KB
		// makes this negative, so every line is dropped and the file is emptied.
		long targetSize=(maximumSize)-(100*1024);
		int BUFFER=1024;
		try {
			long decrement=currentSize-targetSize;
			raf = new RandomAccessFile(logFile, "rw");
			long start=raf.getFilePointer();
			long total = 0;
			while (true) {
				String line = raf.readLine();
				total = raf.getFilePointer();
				// Stops at the first line end at or past decrement bytes, e.g. 1,100,000 bytes
				// with the default limit gives 153,824, so the cut never splits a line.
				if (decrement> total && line!=null) {
					continue;
				}
				break;
			}
			readPos=raf.getFilePointer();
			byte[] buf = new byte[BUFFER];
			long w = start;
			long r = readPos;
			while (true) {
				int n = raf.read(buf);
				if (-1 == n) {
					break;
				}
				
				// Reads and writes share one file pointer, so each chunk is read at r, written
				// back at w, then the pointer returns to r; w trails r by the dropped prefix
				// length.
				raf.seek(w);
				raf.write(buf, 0, n);
				r += n;
				w += n;
				raf.seek(r);
			}
			raf.setLength(w);
			raf.close();
		} catch (IOException e) {
			logger.error(e);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}

	}

}
