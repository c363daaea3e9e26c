/*
 * Records uncaught exceptions as crash logs in the event database and then passes them on to the
 * default handler that was set before install. install must run first, since it supplies the
 * context and the previous handler that uncaughtException relies on. In debug mode the stack trace
 * is also written to a file on external storage.
 */
package com.letv.tvos.statistics;

import android.content.Context;

import com.letv.tvos.statistics.application.database.EventDatabase;
import com.letv.tvos.statistics.util.DeviceInfo;
import com.letv.tvos.statistics.util.TimeSync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Installs this handler as the default one, keeping the previous handler to delegate to.
     */
    public final void install(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        PrintStream printStream = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);

            EventDatabase eventDatabase = EventDatabase.getInstance(appContext);
            // The id adds the current time to the int hash of a random UUID string; that hash may
            // be negative, so the id can fall below the clock value.
            long crashId = System.currentTimeMillis() + UUID.randomUUID().toString().hashCode();
            String uuid = DeviceInfo.uuid;
            long crashTime = TimeSync.getCurrentTime();

            PrintStream logStream = null;
            try {
                ByteArrayOutputStream logBaos = new ByteArrayOutputStream();
                logStream = new PrintStream(logBaos);
                ex.printStackTrace(logStream);
                eventDatabase.insertCrashLog(crashId, UUID.randomUUID().toString(), uuid, crashTime, ex.toString(), logBaos.toString());
            } catch (Exception e1) {
                ex.printStackTrace();
            } finally {
                if (logStream != null) {
                    logStream.close();
                }
            }

            if (ReportConfig.debugMode) {
                //写到sd卡
                SimpleDateFormat format = new SimpleDateFormat("MM-dd-hh-mm-ss");
                // Writes the first buffer, filled before the database step, so the file holds the
                // trace even when the insert failed.
                FileOutputStream fileOutputStream = new FileOutputStream(new File("mnt/sdcard/crash" + format.format(new Date(System.currentTimeMillis())) + ".txt"));
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.close();
            }
        } catch (Exception e) {
            ex.printStackTrace();
        } finally {
            if (printStream != null) {
                printStream.close();
            }
        }
        // Delegation happens last, after recording, so whatever the previous handler does comes
        // only once the crash is stored.
        defaultHandler.uncaughtException(thread, ex);
    }
}
