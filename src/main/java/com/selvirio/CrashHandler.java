/*
 * Used as an uncaught-exception handler: renders the throwable's full stack trace into one string,
 * logs it at error level under TAG, then kills the current process and exits with status 10.
 */
package com.selvirio;

import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Logs the stack trace of an uncaught exception and terminates the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "a";
    private final String LINE_SEPARATOR = "\n";

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));

        Log.e(TAG, stackTrace.toString());
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
