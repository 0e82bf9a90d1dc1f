/*
 * Checks the crash path. An uncaught exception on a worker thread reaches the handler the
 * application installs, which starts SendLog in a new task. SendLog's two buttons either share the
 * stack trace through a chooser or close without sending. Both tests begin with a real crash, so
 * SendLog receives the intent the handler itself built.
 */
package ru.garletia.ui.activity;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.garletia.AppTestRunner;
import ru.garletia.android.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SendLogTest {

    /** A crash on a worker thread, caught by the handler App installed; returns the screen it opens. */
    private Intent crash() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The thread dies with this exception; its type and message are looked for later in the
        // shared text.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("сбой загрузки");
        });
        worker.start();
        // join makes sure the handler has run and started the activity before the intent is read
        // from the application's shadow.
        worker.join();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void crashOpensSendLogWhoseSendSharesTheTrace() throws Exception {
        Intent intent = crash();
        assertEquals(SendLog.class.getName(), intent.getComponent().getClassName());
        // The activity is started from the application, not from an activity, so the intent
        // carries NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        SendLog sendLog = Robolectric.buildActivity(SendLog.class, intent).setup().get();
        sendLog.findViewById(R.id.btn_log_send).performClick();
        Intent chooser = shadowOf(sendLog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: сбой загрузки"));
        assertTrue(sendLog.isFinishing());
    }

    @Test
    public void cancelClosesWithoutSending() throws Exception {
        SendLog sendLog = Robolectric.buildActivity(SendLog.class, crash()).setup().get();
        sendLog.findViewById(R.id.btn_log_cancel).performClick();
        // Cancel starts nothing and only finishes the screen.
        assertNull(shadowOf(sendLog).getNextStartedActivity());
        assertTrue(sendLog.isFinishing());
    }
}
