package ru.garletia;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ru.garletia.stubserver.UniversityServer;

/**
 * Robolectric runner that, before any sandbox reads Config, starts one stub university server for
 * the whole test JVM on a free port with an empty data folder, and points garletia.api, .site and
 * .update at it, the site by the name localhost so that its host differs from the portal's. Tests
 * write their own data there (see TestData). When garletia.api is already set (the start command),
 * that server is used instead.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static UniversityServer server;

    static {
        // System properties are JVM-wide, so sandbox copies of this class, which load after these
        // are set, skip this block and start no second server.
        if (System.getProperty("garletia.api") == null) {
            try {
                File data = Files.createTempDirectory("garletia-data").toFile();
                // Port 0 asks for a free port; getPort reports the one actually bound.
                server = UniversityServer.start(0, data);
                String root = "http://127.0.0.1:" + server.getPort() + "/";
                System.setProperty("garletia.data", data.getPath());
                System.setProperty("garletia.api", root);
                System.setProperty("garletia.site", "http://localhost:" + server.getPort() + "/");
                System.setProperty("garletia.update", root + "app/GarleTiaUpdate.txt");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Called by reflection from sandboxed tests, which see their own copy of this class. */
    public static void stopServer() {
        server.stop();
    }

    public static void restartServer() throws IOException {
        // Same port and data folder, so the URLs already in the system properties stay valid after
        // a restart.
        server = UniversityServer.start(server.getPort(), new File(System.getProperty("garletia.data")));
    }
}
