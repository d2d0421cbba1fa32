package net.talmetro.solaris.client;

import java.util.List;

/** Imports live settings from installed map mods through their config files. */
public final class SettingsImporter {

    private SettingsImporter() {}

    /**
     * Imports from every supported mod installed in this game instance and returns a summary that is
     * safe to show users (for example {@code "Xaero's (3): night darkness, show mobs, show players"}).
     */
    public static String importAll() {
        // Both importers always run. A setting that both of them write ends with Xaero's value,
        // because it is applied second.
        List<String> journeyMap = JourneyMapSettingsImporter.apply();
        List<String> xaero = XaeroSettingsImporter.apply();
        if (journeyMap == null && xaero == null) {
            return "No JourneyMap or Xaero's config found in this game directory.";
        }
        StringBuilder message = new StringBuilder();
        append(message, "JourneyMap", journeyMap);
        append(message, "Xaero's", xaero);
        // Reached only when at least one config was found. Empty lists add nothing, so if every
        // list is empty the fallback message is returned.
        return message.length() == 0 ? "Config found, but nothing in it could be imported." : message.toString();
    }

    private static void append(StringBuilder message, String source, List<String> applied) {
        if (applied == null || applied.isEmpty()) return;
        if (message.length() > 0) message.append("; ");
        message.append(source).append(" (").append(applied.size()).append("): ").append(String.join(", ", applied));
    }
}
