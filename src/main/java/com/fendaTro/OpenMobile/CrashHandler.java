/*
 * Uncaught-exception handler installed by App that first flushes the ConnectionInfo metrics,
 * closes the log and appends a timestamped crash record to a stack trace file under the external
 * files directory. It then passes the exception on to the handler that was installed before it.
 * Any failure while writing is caught and logged with android.util.Log. The previous handler is
 * always called from the finally block, even after an early return.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;
import android.util.Log;

import app.device.DeviceUtils;
import app.device.FileDirectory;
import app.device.Logger2;
import app.core.device.StorageUtils;
import app.device.StringUtils;
import app.core.accumulator.Accumulator;
import app.core.metrics.MetricsManager;

import de.telekom.gca.R;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Static, so each new CrashHandler replaces the context used by every instance.
     */
    private static Context appContext;

    CrashHandler(Context context, Thread.UncaughtExceptionHandler handler)
    {
        defaultHandler = handler;
        appContext = context;
    }

    /**
     * Renders the full trace, including any causes, into a string by printing it through a
     * PrintWriter onto a StringWriter.
     */
    private static String getStackTraceString(Throwable exception)
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        exception.printStackTrace(pw);
        String stacktraceString = stringWriter.toString();
        pw.close();

        return stacktraceString;
    }

    // Attempts to write the stack trace to <external files dir>/<entity name>/stacktrace_1.txt
    public void uncaughtException(Thread thread, Throwable exception)
    {
        try
        {
           File stacktraceFile;
           String path, trace;
   
           // Give up if there is no external files directory
           path = StorageUtils.getDefaultExternalFilesDir(appContext);
           // A null or empty directory skips both the metrics flush and the file write, but the
           // finally block still calls the previous handler.
           if (StringUtils.isNullOrEmpty(path)) return;
           
           Accumulator acc = MetricsManager.getInstance().getAccumulator("ConnectionInfo");
           if (acc != null)
           {
              MetricsManager.getInstance().serializeSync(appContext, acc);
              MetricsManager.getInstance().removeAccumulator("ConnectionInfo");
           }

           // Logger2 is closed before the file work, which is why the catch below logs with
           // android.util.Log instead.
           Logger2.close();

           trace = getStackTraceString(exception);
           
           // Builds <external files dir>/<entity name>, creates it if missing, and resolves it to
           // an absolute path for the file names below.
           path = path + File.separator + appContext.getString(R.string.entity_name);
          
           stacktraceFile = new File(path);
           if (!stacktraceFile.exists())
              stacktraceFile.mkdirs();
           path = stacktraceFile.getAbsolutePath();

           stacktraceFile = new FileDirectory(path + File.separator + "stacktrace_1.txt");
           // Opened in append mode, so each crash adds a record made of the date, a
           // version/pid/thread-id line, the device description and the trace.
           FileWriter w = new FileWriter(stacktraceFile, true);
           Date now = new Date();
   
           w.write(now + "\n");
           w.write(String.format("version=%s pid=%d thread=%d\n", App.getProductVersion(appContext), android.os.Process.myPid(), Thread.currentThread().getId()));
           w.write(DeviceUtils.getDescription() + "\n");
           w.write(trace);
           w.close();
   
           // Roll the file over when it exceeds 50000 bytes
           if (stacktraceFile.length() > 50000)
           {
              // The check happens after writing, so once stacktrace_1.txt passes 50000 bytes it is
              // renamed to stacktrace_2.txt and the next crash starts a new stacktrace_1.txt; only
              // one older file is kept.
              File file = new File(path + File.separator + "stacktrace_2.txt");
              stacktraceFile.renameTo(file);
           }
        }
        catch (Exception e)
        {
           Log.e("OM.iPassExceptionHandler", String.valueOf(e.getMessage()));
        }
        finally
        {
        // Inside finally, so the previous handler sees every crash, including early returns and
        // write errors.
        defaultHandler.uncaughtException(thread, exception);
        thread.getThreadGroup().destroy();        
        }
    }
}
