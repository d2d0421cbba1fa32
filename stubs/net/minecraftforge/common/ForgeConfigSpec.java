// Stand-in (host stub) for Forge's ForgeConfigSpec: a tree of typed, commented config values. Loading reads the
// TOML file (night-config) and keeps each value the spec accepts, the default otherwise; save writes the whole file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.fml.config.ModConfig;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private ModConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void load(ModConfig config) {
        Config file = new TomlParser().parse(config.getFullPath(), FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> v : values) v.load(file.get(v.section.isEmpty() ? v.name : v.section + "." + v.name));
        this.config = config;
        save();
    }

    public synchronized void save() {
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            if (!v.section.equals(section)) {
                section = v.section;
                if (!section.isEmpty()) out.append('\n').append('[').append(section).append("]\n");
            }
            for (String line : v.comment) out.append("#").append(line).append('\n');
            out.append(v.name).append(" = ").append(toml(v.value)).append('\n');
        }
        try {
            Files.createDirectories(config.getFullPath().getParent());
            Files.writeString(config.getFullPath(), out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String toml(Object value) {
        if (value instanceof List<?> list) {
            List<String> items = new ArrayList<>();
            for (Object o : list) items.add(toml(o));
            return "[" + String.join(", ", items) + "]";
        }
        return value instanceof String || value instanceof Enum<?> ? "\"" + value + "\"" : String.valueOf(value);
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        /**
         * A comment set before push stays pending and attaches to the next value, whereas Forge's
         * push gives it to the new section.
         */
        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

        /**
         * Popping with nothing pushed throws NoSuchElementException from the deque here; Forge's
         * builder throws IllegalArgumentException instead.
         */
        public Builder pop() {
            path.removeLast();
            return this;
        }

        public Builder comment(String... lines) {
            this.comment = lines;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.section = String.join(".", path);
            value.comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(new IntValue(name, defaultValue, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(new DoubleValue(name, defaultValue, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        private static void checkRange(String name, double value, double min, double max) {
            if (value < min || value > max) throw new IllegalArgumentException("Default of " + name + " outside " + min + ".." + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            for (Object o : defaultValue) {
                if (!elementValidator.test(o)) throw new IllegalArgumentException("Bad default element " + o + " for " + name);
            }
            return add(new ConfigValue<>(name, defaultValue, raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator) ? List.copyOf((List<? extends T>) list) : null));
        }

        /**
         * A comment left pending with no value after it is silently dropped here, whereas Forge's
         * build throws on leftover context.
         */
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String name;
        final T defaultValue;
        String section = "";
        String[] comment = new String[0];
        ForgeConfigSpec spec;
        final Function<Object, T> reader;
        T value;

        ConfigValue(String name, T defaultValue, Function<Object, T> reader) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        /** Takes what the file holds when the spec accepts it (the reader gives null otherwise), else the default. */
        void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read != null ? read : defaultValue;
        }

        @Override
        public T get() {
            if (!spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded: " + name);
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String name, E defaultValue) {
            super(name, defaultValue, raw -> {
                for (E e : defaultValue.getDeclaringClass().getEnumConstants()) {
                    // Only an exact name match is accepted here; Forge's defineEnum matches names
                    // ignoring case by default.
                    if (e.name().equals(raw)) return e;
                }
                return null;
            });
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int defaultValue, Function<Object, Integer> reader) {
            super(name, defaultValue, reader);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double defaultValue, Function<Object, Double> reader) {
            super(name, defaultValue, reader);
        }
    }
}
