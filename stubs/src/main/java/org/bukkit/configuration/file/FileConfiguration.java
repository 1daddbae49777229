// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values under dotted paths, each dot a nested section. A getter falls back to the default given in
 * the call, else to the defaults configuration.
 */
public abstract class FileConfiguration {
    /**
     * Keeps values as nested maps that the YAML subclass loads and dumps, with lookups walking
     * dotted paths and falling back to the defaults configuration.
     */
    private Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    protected Map<String, Object> root() {
        return root;
    }

    protected void root(Map<String, Object> values) {
        root = values;
    }

    /** The value at the path in this configuration alone, or null. */
    private Object find(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) {
                return null;
            }
            node = section.get(part);
        }
        return node;
    }

    public Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    private Object get(String path, Object fallback) {
        Object value = find(path);
        return value != null ? value : fallback;
    }

    /** Sets the value, creating sections on the way; null removes the key and everything below it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    /**
     * A null default here falls back to the defaults configuration, unlike Bukkit, where a missing
     * path with a null default gives null.
     */
    public String getString(String path, String def) {
        Object value = get(path, def != null ? def : defaultValue(path));
        return value == null || value instanceof Map ? null : String.valueOf(value);
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean bool ? bool : def;
    }

    /**
     * Null entries stay in the list as null and entries of any type become strings, unlike Bukkit,
     * which keeps only strings and primitive wrappers.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object entry : list) {
                result.add(entry == null ? null : String.valueOf(entry));
            }
        }
        return result;
    }

    private Object defaultValue(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** With copyDefaults set, the default keys that this configuration lacks, added to a copy of it. */
    protected Map<String, Object> valuesToSave() {
        Map<String, Object> values = deepCopy(root);
        if (options.copyDefaults() && defaults != null) {
            merge(values, defaults.root);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> source) {
        Map<String, Object> copy = new LinkedHashMap<>();
        source.forEach((key, value) -> copy.put(key, value instanceof Map ? deepCopy((Map<String, Object>) value) : value));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            Object present = target.get(key);
            if (present == null) {
                target.put(key, value instanceof Map ? deepCopy((Map<String, Object>) value) : value);
            } else if (present instanceof Map && value instanceof Map) {
                merge((Map<String, Object>) present, (Map<String, Object>) value);
            }
        });
    }
}
