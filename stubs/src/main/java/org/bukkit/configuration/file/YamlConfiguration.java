// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML; a missing or empty file gives an empty one. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.isFile()) {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Cannot load " + file, exception);
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        Object loaded = new Yaml().load(contents);
        root(loaded instanceof Map<?, ?> map ? section(map) : new LinkedHashMap<>());
    }

    /** Keys read as numbers (a coordinate, say) become strings, as paths are strings. */
    private static Map<String, Object> section(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key), value instanceof Map<?, ?> child ? section(child) : value));
        return result;
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = valuesToSave();
        if (values.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(values);
    }
}
