// Stand-in for the Forge API so the mod can run here: declares config values with comments and ranges, and corrects a loaded file against them.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        values.forEach(value -> value.spec = this);
    }

    public void setConfig(CommentedConfig config) {
        this.config = config;
    }

    /**
     * Writes missing entries with their defaults, puts wrong ones right and sets every comment.
     *
     * @return whether a value was added or changed
     */
    public boolean correct(CommentedConfig data) {
        boolean changed = false;
        // Keys in the file that no value declares are left in place, and the result is only yes or
        // no; Forge's correct removes such keys and returns how many entries it corrected.
        for (ConfigValue<?> value : values) {
            Object raw = data.get(value.path);
            Object fixed = raw == null ? value.defaultValue : value.correct(raw);
            if (fixed != raw) {
                data.set(value.path, fixed);
                changed = true;
            }
        }
        comments.forEach(data::setComment);
        return changed;
    }

    public static class Builder {

        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(List.copyOf(path), null);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(at(key), defaultValue), null);
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(at(key), defaultValue), null);
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(at(key), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(at(key), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator) {
            return add(new ListValue<>(at(key), defaultValue, elementValidator), null);
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T holder = consumer.apply(this);
            return Pair.of(holder, new ForgeConfigSpec(values, comments));
        }

        private List<String> at(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value, String range) {
            values.add(value);
            takeComment(value.path, range);
            return value;
        }

        private void takeComment(List<String> at, String range) {
            String text = comment == null ? range : range == null ? comment : comment + "\n" + range;
            if (text != null) {
                comments.put(at, text);
            }
            comment = null;
        }
    }

    public static class ConfigValue<T> {

        final List<String> path;
        final T defaultValue;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        /** The value read from the file; a value of the wrong type is replaced by the default. */
        Object correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? raw : defaultValue;
        }

        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            // Each call reads the loaded config afresh; Forge's ConfigValue caches the value after
            // the first get and clears that cache on reload.
            return spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    /** A number clamped into its range; a number of another kind is read as this kind. */
    static class RangedValue<T extends Number> extends ConfigValue<T> {

        private final double min;
        private final double max;
        private final Function<Number, T> kind;

        RangedValue(List<String> path, T defaultValue, double min, double max, Function<Number, T> kind) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
            this.kind = kind;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number number)) return defaultValue;
            T fixed = kind.apply(Math.max(min, Math.min(max, number.doubleValue())));
            return fixed.equals(raw) ? raw : fixed;
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, min, max, Number::intValue);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, min, max, Number::doubleValue);
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {

        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(path, defaultValue);
            this.elementValidator = elementValidator;
        }

        /** Elements that fail the validator are dropped. */
        @Override
        Object correct(Object raw) {
            if (!(raw instanceof List<?> list)) return defaultValue;
            List<Object> valid = new ArrayList<>(list);
            valid.removeIf(elementValidator.negate());
            return valid.size() == list.size() ? raw : valid;
        }
    }
}
