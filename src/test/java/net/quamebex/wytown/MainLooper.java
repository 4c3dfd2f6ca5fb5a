package net.quamebex.wytown;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helper: runs the main looper while background work (network, threads) finishes. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Idles the main looper until done holds or the time is up; gives done's last answer. */
    public static boolean idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }
}
