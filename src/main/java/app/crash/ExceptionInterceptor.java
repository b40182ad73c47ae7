/*
 * Installs itself as the process's default uncaught-exception handler, writes each crash to a
 * timestamped file, then passes the crash on to the handler that was in place at install time.
 */
package app.crash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.core.Logger;

/**
 * Writes each uncaught exception as a report file (sdk package, report url, header, then stack)
 * under the log directory, and hands it on to the handler that was installed before.
 */
public class ExceptionInterceptor implements Thread.UncaughtExceptionHandler {
    private final String logDir;
    private final String sdkPackage;
    private final String reportUrl;
    private final ExceptionFormatter formatter;
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionInterceptor(String logDir, String sdkPackage, String reportUrl,
                                 ExceptionFormatter formatter) {
        this.logDir = logDir;
        this.sdkPackage = sdkPackage;
        this.reportUrl = reportUrl;
        this.formatter = formatter;
        // The previous default is read here, at construction, so install chains onto whatever
        // handler existed at that moment; installing twice makes the second wrap the first.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void install(String logDir, String sdkPackage, String reportUrl,
                               ExceptionFormatter formatter) {
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionInterceptor(logDir, sdkPackage, reportUrl, formatter));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File dir = new File(logDir);
        dir.mkdirs();
        // The file is named after the current time in milliseconds plus ".crash", for example
        // 1000.crash, and the body is written as UTF-8.
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, System.currentTimeMillis() + ".crash"))) {
            out.write(("sdk_package: " + sdkPackage + "\nreport_url: " + reportUrl + "\n"
                    + formatter.format(throwable)).getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.printErrorFormat("Write crash report failed: %s", e.getMessage());
        }
        // Runs even when writing failed, since the IOException is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
