/*
 * One static method that wraps the current default handler, so every uncaught throwable is logged
 * before it is handled as before.
 */
package ca.fenvomex.atlys.common;

import android.util.Log;

/**
 * Installs the app's default uncaught-exception handler: the exception is logged, then handed on
 * to the handler that was there before.
 */
public class ExceptionHandler {

    public static void exceptionHandler() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The handler below is the anonymous class ExceptionHandler$1, so a second call finds it
        // installed and does not wrap it twice.
        if (previous != null && previous.getClass().getName().startsWith(ExceptionHandler.class.getName())) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("ExceptionHandler", "Uncaught exception in " + thread.getName(), throwable);
                // Passing on keeps the earlier handler's behaviour, such as the platform ending
                // the process.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
