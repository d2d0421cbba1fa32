package net.talmetro.solaris.api;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.talmetro.solaris.api.claims.ClaimProvider;

/**
 * Lets other mods (or Solaris itself) feed area claims onto Solaris maps through
 * registered {@link ClaimProvider}s.
 */
public final class SolarisClaimsAPI {

    /**
     * Keys and providers must be non-null, since ConcurrentHashMap rejects null keys and values.
     * Concurrent registration from several threads needs no extra locking.
     */
    private static final Map<String, ClaimProvider> PROVIDERS = new ConcurrentHashMap<>();

    private SolarisClaimsAPI() {}

    /**
     * Register a claim source. Re-using an id replaces the previous provider.
     *
     * @param id       unique provider id (e.g. {@code "myclaims:provider"})
     * @param provider the claim source
     */
    public static void registerProvider(String id, ClaimProvider provider) {
        PROVIDERS.put(id, provider);
    }

    /** Remove a previously registered provider. */
    public static void unregisterProvider(String id) {
        PROVIDERS.remove(id);
    }

    /** All registered providers, in no particular order. */
    public static Collection<ClaimProvider> providers() {
        // This is a live view, not a copy. Later registrations show up during iteration without a
        // ConcurrentModificationException, and removing through the view unregisters the provider.
        return PROVIDERS.values();
    }
}
