package com.solnobex.atenea360;

import android.os.Looper;

import com.solnobex.atenea360.data.cache.Config;
import com.solnobex.atenea360.data.repositories.DataWebServices;
import com.solnobex.atenea360.stub.EventServer;
import com.solnobex.atenea360.utils.DBHelper;
import com.solnobex.atenea360.utils.TinyDB;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in event server on a loopback port, with the app pointed
 * at it, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        // Statics outlive each test's App: DBHelper's store, and ButterKnife's click guard when a
        // test ends right after a click.
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, new TinyDB(App.getInstance()));
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        server = new EventServer(Paths.get("stubs/server/events.json"));
        Config.urlServer = server.start();
        new DataWebServices();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with the sample user as LoginActivity does and keeps the token. */
    protected void logIn() throws Exception {
        App.preferences.setAccessToken(App.dataWebServices.login("demo@atenea360.test", "demo1234").execute().body().getToken());
    }

    /** Runs the main looper (Retrofit callbacks, broadcasts, AsyncTask results) until done holds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
