package ru.garletia;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.garletia.android.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server's data folder as seen from a test (each write replaces one TSV file with a header
 * and the given rows, columns joined by tabs), picking a drawer item, and waiting for work on
 * background threads.
 */
public class TestData {
    /**
     * Replaces the whole file; with no rows only the header is left. UTF-8 keeps the Cyrillic text
     * intact.
     */
    public static void write(String file, String header, String... rows) throws IOException {
        StringBuilder sb = new StringBuilder(header).append('\n');
        for (String row : rows) sb.append(row).append('\n');
        Files.write(new File(System.getProperty("garletia.data"), file).toPath(),
                sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stops (false) or restarts (true) the one server, which lives outside the sandbox. */
    public static void serverRunning(boolean running) throws Exception {
        // The system class loader's copy is the one whose static field holds the running server.
        // The sandbox copy's types differ, hence the reflection.
        Class<?> runner = ClassLoader.getSystemClassLoader().loadClass(AppTestRunner.class.getName());
        runner.getMethod(running ? "restartServer" : "stopServer").invoke(null);
    }

    /** Picks a drawer item as a tap does and lets the screen change run. */
    public static void chooseDrawerItem(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        // idleFor also advances the paused looper's clock, so posts delayed up to 300 ms run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, because background threads run in real time while the main looper only
        // moves when idled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Gives background threads time to progress between passes.
            Thread.sleep(20);
        }
    }
}
