/*
 * Logs any uncaught throwable, then passes it to the default handler that was in place when this
 * object was built.
 */
package com.milenex.inphoshop.android.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static Logger logger= LoggerFactory.getLogger(CustomUncaughtExceptionHandler.class);
    private Thread.UncaughtExceptionHandler exceptionHandler;

    public CustomUncaughtExceptionHandler(){
        // Captured once in the constructor; the forward in uncaughtException uses this handler
        // without a null check.
        this.exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        logger.error("Exception!!!", exception);
        exceptionHandler.uncaughtException(thread, exception);
    }
}
