// Stand-in (host stub) for Forge's ForgeConfigSpec: a tree of typed, commented config values. Loading sets
// every value to its default; save writes the whole file as TOML.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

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
        for (ConfigValue<?> v : values) v.reset();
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

        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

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
            return add(new IntValue(name, defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(new DoubleValue(name, defaultValue));
        }

        private static void checkRange(String name, double value, double min, double max) {
            if (value < min || value > max) throw new IllegalArgumentException("Default of " + name + " outside " + min + ".." + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            for (Object o : defaultValue) {
                if (!elementValidator.test(o)) throw new IllegalArgumentException("Bad default element " + o + " for " + name);
            }
            return add(new ConfigValue<>(name, defaultValue));
        }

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
        T value;

        ConfigValue(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        void reset() {
            value = defaultValue;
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
            super(name, defaultValue);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String name, E defaultValue) {
            super(name, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int defaultValue) {
            super(name, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double defaultValue) {
            super(name, defaultValue);
        }
    }
}
