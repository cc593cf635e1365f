package com.seltefen.animeinfo;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.seltefen.animeinfo.activity.MainActivity;
import com.seltefen.animeinfo.entity.Anime;
import com.seltefen.animeinfo.entity.AnimeTitle;
import com.seltefen.animeinfo.entity.Category;
import com.seltefen.animeinfo.entity.Character;
import com.seltefen.animeinfo.entity.Creator;
import com.seltefen.animeinfo.entity.Episode;
import com.seltefen.animeinfo.entity.Recommendation;
import com.seltefen.animeinfo.entity.RelatedAnime;
import com.seltefen.animeinfo.entity.Seiyuu;
import com.seltefen.animeinfo.entity.SimilarAnime;
import com.seltefen.animeinfo.entity.Tag;
import com.seltefen.animeinfo.helper.AnimeRestAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a fresh start of the app: Robolectric creates AnimeInfoApplication from the
 * manifest, the entities take their DAOs from its new helper, and the app's static state is
 * dropped afterwards as a process end would drop it. The app reaches the AniDB stand-in
 * (stubs/anidb) through the http.proxyHost and http.proxyPort settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int standInPort;

    @Before
    public void startProcess() throws Exception {
        for (Class<?> entity : new Class<?>[]{Anime.class, AnimeTitle.class, Category.class, Character.class,
                Creator.class, Episode.class, Recommendation.class, RelatedAnime.class, Seiyuu.class,
                SimilarAnime.class, Tag.class}) {
            Method setupDAO = entity.getDeclaredMethod("setupDAO");
            setupDAO.setAccessible(true);
            setupDAO.invoke(null);
        }
        useStandIn();
    }

    @After
    public void endProcess() throws Exception {
        if (AnimeInfoApplication.getDbHelper() != null) {
            OpenHelperManager.releaseHelper();
        }
        setStatic(AnimeInfoApplication.class, "dbHelper", null);
        setStatic(AnimeInfoApplication.class, "context", null);
        setStatic(AnimeRestAdapter.class, "animeRestAdapter", null);
        setStatic(MainActivity.class, "eBus", null);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the stand-in once and points the proxy settings at it. */
    public static void useStandIn() throws Exception {
        if (standInPort == 0) {
            int port = freePort();
            Process standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "stubs/anidb/AniDbStandIn.java", String.valueOf(port))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    if (!standIn.isAlive() || System.currentTimeMillis() > end) {
                        throw new IllegalStateException("the AniDB stand-in did not start");
                    }
                    Thread.sleep(100);
                }
            }
            standInPort = port;
        }
        proxyTo(standInPort);
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs the main looper until the condition holds, moving Robolectric's clock on with the time
     * that passes, so that delayed messages (Picasso batches its results) come due.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
