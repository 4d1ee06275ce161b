/*
 * Reports uncaught exceptions before the app goes down. init saves the current default handler and
 * installs this singleton in its place. On a crash, uncaughtException prints the stack trace into
 * a memory buffer and passes the text to DaceSDKInterface.reportError with the saved context. It
 * then forces a synchronous send through DaceServiceHandler and hands the crash on to the saved
 * handler. mContext and mDefaultHandler are set only by init.
 */
package com.obrefen.dace.control;

import android.content.Context;

import com.obrefen.dace.DaceSDKInterface;
import com.obrefen.dace.service.DaceServiceHandler;
import com.obrefen.dace.utils.DaceLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * UncaughtException处理类-->crash
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionHandler";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashHandler mInstance;
    private Context mContext;
    private CrashHandler() {}

    public static CrashHandler getInstance() {
        if (null == mInstance) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;
        try {
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            ex.printStackTrace(printStream);
            byte[] data = baos.toByteArray();
            // Decoded with the default charset, the same one PrintStream used to encode the trace.
            String crashReport = new String(data);
            //去除回车
            String report = crashReport.replace("\r", "");
            // The report is sent as one record. CR is dropped; ErrorInfo escapes newlines, tabs
            // and quotes.
            DaceSDKInterface.reportError(mContext, report.trim());
            // Synchronous because the saved handler called below may end the process.
            DaceServiceHandler.getInstance().triggerSendDataSync();
        } catch (Exception e) {
            DaceLog.e(TAG, e.getMessage(), e);
        } finally {
            try {
                if (printStream != null)
                    printStream.close();
                if (baos != null)
                    baos.close();
            } catch (Exception e) {
            }
        }
        // Runs after the finally block, so the previous handler still gets the crash even if
        // reporting threw.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
}
