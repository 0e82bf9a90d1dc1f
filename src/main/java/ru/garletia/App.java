/*
 * Sets up app-wide state when the process starts. onCreate publishes the instance for App.inst(),
 * builds the ServerCommunicator for the API endpoint and installs a crash handler. On a crash,
 * that handler writes the stack trace to the log file, opens SendLog in a new task and then passes
 * the crash to the handler that was installed before. The analytics Tracker is created lazily on
 * the first getTracker call.
 */
package ru.garletia;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import ru.garletia.network.ServerCommunicator;
import ru.garletia.ui.activity.SendLog;
import ru.garletia.utils.LogUtils;

public class App extends Application {
    /**
     * Null until onCreate runs, so App.inst() returns null to any code that runs earlier.
     */
    private static App sInstance;

    private ServerCommunicator mCommunicator;
    private Tracker mTracker;

    public static App inst() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mCommunicator = new ServerCommunicator(Config.URL_API_ENDPOINT);

        // Captured before being replaced so the crash still reaches the previous handler after the
        // log is written and SendLog is started.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                writeLog(ex);
                Intent intent = new Intent(App.this, SendLog.class);
                // Required because startActivity is called from the Application context, not from
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (previousHandler != null)
                    previousHandler.uncaughtException(thread, ex);
            }
        });
    }

    public ServerCommunicator getCommunicator() {
        return mCommunicator;
    }

    /**
     * Synchronized so two threads that call this for the first time at once cannot each create a
     * tracker.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(Config.GA_TRACKING_ID);
        return mTracker;
    }

    // The log keeps only the last crash: each one overwrites the file.
    private void writeLog(Throwable ex) {
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(LogUtils.getLogFile(this)));
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
