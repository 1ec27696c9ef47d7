package rich;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import rich.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test access to the stand-in server (stubs/rich/server/GameServer): start() runs one server per
 * test class loader on a free port of 127.0.0.1 and points ApiConfig (and the "rich.server"
 * setting that XNSDK.init re-reads) at it. Call it in @Before; it returns the server so a test
 * can set what it offers (setOfferedVersion, setApk, setShielded).
 */
public final class StandIn {
    private static GameServer server;

    private StandIn() {
    }

    public static synchronized GameServer start() {
        if (server == null) {
            try {
                server = GameServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(ApiConfig.SERVER_PROPERTY, server.getUrl());
        ApiConfig.applyEnvironment(ApiConfig.online);
        return server;
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive from other threads);
     * fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i == 1000) {
                throw new AssertionError("timed out waiting for the stand-in server's answer");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
