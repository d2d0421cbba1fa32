package net.talmetro.solaris.server.exploration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Per-player token bucket.
 *
 * <p>A player may accumulate at most {@link #BURST_SECONDS} of allowance, so an idle player can spend
 * several quick requests but a flood is throttled to the given rate. Buckets are kept until
 * {@link #forget} drops them.
 */
final class RateLimiter {

    private static final double BURST_SECONDS = 5.0;

    private final Map<UUID, double[]> buckets = new HashMap<>();

    /**
     * Attempts to spend {@code wanted} units for {@code player} at server tick {@code nowTick}, given a
     * replenishment rate of {@code perSecond}. Returns how many units were actually granted (possibly
     * zero).
     */
    int take(UUID player, int wanted, int nowTick, double perSecond) {
        // E.g. 2 per second allows a burst of 10.
        double maxTokens = perSecond * BURST_SECONDS;
        // [0] tokens, [1] last-update tick
        double[] b = buckets.computeIfAbsent(player, p -> new double[] {maxTokens, nowTick});

        // Ticks are counted at 20 per second; a tick earlier than the stored one counts as no
        // time.
        double elapsedSeconds = Math.max(0, nowTick - b[1]) / 20.0;
        b[0] = Math.min(maxTokens, b[0] + elapsedSeconds * perSecond);
        b[1] = nowTick;

        // Fractional tokens carry over, e.g. 1.5 tokens with 3 wanted grants 1 and leaves 0.5.
        int granted = (int) Math.min(wanted, Math.floor(b[0]));
        b[0] -= granted;
        return granted;
    }

    /** Drops a player's bucket. */
    void forget(UUID player) {
        buckets.remove(player);
    }
}
