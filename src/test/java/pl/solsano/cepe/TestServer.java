package pl.solsano.cepe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import conferenceserver.ConferenceServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The conference server stand-in on the port that R.string.apiurl names, over a copy of its data;
 * test classes that extend this run it for their tests.
 */
class TestServer {
    static final String CODE = "KONF2030";
    private static HttpServer server;
    static File data;

    @BeforeClass
    public static void start() throws IOException {
        Path source = new File("stubs/server/data").toPath();
        Path copy = Files.createTempDirectory("conference");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, copy.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        data = copy.toFile();
        server = ConferenceServer.start(8089, data);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Loads the conference as a user does: its code handed to LoadingDataActivity, which opens MainActivity. */
    static void loadConference() throws InterruptedException {
        LoadingDataActivity loading = Robolectric.buildActivity(LoadingDataActivity.class,
                new Intent().putExtra("code", CODE)).setup().get();
        waitUntil(loading::isFinishing);
        shadowOf(loading).getNextStartedActivity();
    }

    /**
     * Runs the main looper until the condition holds, for the app's network and background work;
     * the clock moves on too, for the delayed messages of background loopers (Picasso's).
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
