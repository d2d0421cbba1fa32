// Stand-in (host stub) for Minecraft's Util: the background worker pool.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Util {
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    /** backgroundExecutor */
    public static ExecutorService m_183992_() {
        return BACKGROUND;
    }

    /** Host setup: waits until every task handed to the background pool so far has run. */
    public static void awaitBackground() {
        try {
            BACKGROUND.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
