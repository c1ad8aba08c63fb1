/*
 * Appends timestamped lines to a log file on external storage when ReloaderState enables file
 * logging. The file is opened lazily by the first log call, which first writes a header with the
 * start time and the device's build properties. Failing to open the file or write that header
 * turns logging off for the rest of the process; later write errors are only reported to logcat.
 * Each line is flushed as soon as it is written.
 */
package com.lansavio;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

    private final static FileLogger INSTANCE = new FileLogger();
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");
    private static boolean started = false;
    /**
     * Read once, when the class is initialized; later changes to the ReloaderState setting are not
     * seen.
     */
    private static boolean enabled = ReloaderState.isFileLoggerEnabled();
    /**
     * Stays null until openLogFile succeeds, and is set back to null if the header cannot be
     * written.
     */
    Writer out;

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Returns without retrying once enabled is false, so a failed open is attempted only once per
     * process.
     */
    private void openLogFile() {
        if (!enabled) {
            Log.i(AppLog.TAG, "file logger is disabled");
            return;
        }

        if (started) return;
        File extContDir = Environment.getExternalStorageDirectory();
        if (extContDir.canWrite()) {
            File logsDir = new File(extContDir, "LansaVio");
            logsDir.mkdirs();
            // FileWriter without the append flag truncates the file, so each process start
            // replaces the previous log.
            File logFile = new File(logsDir, "LansaVio-c.log");
            Log.v(AppLog.TAG, "initializing file logger: " + logFile.getAbsolutePath());
            try {
                out = new BufferedWriter(new FileWriter(logFile));
            } catch (IOException e) {
                Log.w(AppLog.TAG, "can't initialize logger", e);
                enabled = false;
                return;
            }
            try {
                out.write(DATE_FORMAT.format(new Date()) + " started logger\r\n " + describeDevice());
            } catch (IOException e) {
                Log.w(AppLog.TAG, "can't startup logger", e);
                out = null;
                enabled = false;
                return;
            }
            // Set only after the header is written, so a half-opened file never counts as started.
            started = true;
        } else {
            Log.v(AppLog.TAG, "can't write to external storage, is WRITE_EXTERNAL_STORAGE permission set in the manifest?");
            enabled = false;
        }
    }

    /**
     * Does nothing while disabled; the first enabled call opens the file, and the null check
     * covers an open that failed.
     */
    void log(String str) {
        if (enabled) {
            if (!started) openLogFile();
            if (out != null) {
                try {
                    writeLine(str);
                } catch (IOException e) {
                    Log.w(AppLog.TAG, "can't write to log file", e);
                }
            }
        }
    }

    private void writeLine(String str) throws IOException {
        // Flushing every line keeps the file current even if the process is killed without closing
        // the writer.
        out.write(DATE_FORMAT.format(new Date()) + " " + str + "\r\n");
        out.flush();
    }

    /**
     * Each property sits on its own line starting with a space, continuing the "\r\n " that
     * follows "started logger" in the header; only the last line ends without that space.
     */
    private static String describeDevice() {
        StringBuilder sb = new StringBuilder();
        sb.append("PRODUCT").append(": ").append(Build.PRODUCT).append("\r\n ");
        sb.append("DEVICE").append(": ").append(Build.DEVICE).append("\r\n ");
        sb.append("BOARD").append(": ").append(Build.BOARD).append("\r\n ");
        sb.append("CPU_ABI").append(": ").append(Build.CPU_ABI).append("\r\n ");
        sb.append("CPU_ABI2").append(": ").append(Build.CPU_ABI2).append("\r\n ");
        sb.append("MANUFACTURER").append(": ").append(Build.MANUFACTURER).append("\r\n ");
        sb.append("BRAND").append(": ").append(Build.BRAND).append("\r\n ");
        sb.append("MODEL").append(": ").append(Build.MODEL).append("\r\n ");
        sb.append("BOOTLOADER").append(": ").append(Build.BOOTLOADER).append("\r\n ");
        sb.append("HARDWARE").append(": ").append(Build.HARDWARE).append("\r\n ");
        sb.append("TYPE").append(": ").append(Build.TYPE).append("\r\n ");
        sb.append("TAGS").append(": ").append(Build.TAGS).append("\r\n ");
        sb.append("VERSION.RELEASE").append(": ").append(Build.VERSION.RELEASE).append("\r\n ");
        sb.append("VERSION.INCREMENTAL").append(": ").append(Build.VERSION.INCREMENTAL).append("\r\n ");
        sb.append("VERSION.SDK_INT").append(": ").append(Build.VERSION.SDK_INT).append("\r\n ");
        sb.append("VERSION.CODENAME").append(": ").append(Build.VERSION.CODENAME).append("\r\n");
        return sb.toString();
    }

}
