/*
 * Holds YAML as nested maps with string keys; unlike Bukkit, getConfigurationSection hands back
 * the raw map rather than a ConfigurationSection, and createSection returns nothing.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the server API's YAML file: maps read and written by SnakeYAML, reached by dotted
 * paths. Keys are kept as strings, so a key that YAML reads as a number is found too.
 */
public class YamlConfiguration {
    private Map<String, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object data = strings(new Yaml().load(in));
            if (data instanceof Map) config.root = (Map<String, Object>) data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    private static Object strings(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), strings(v)));
        return out;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(map.get(keys[i]) instanceof Map)) map.put(keys[i], new LinkedHashMap<String, Object>());
            map = (Map<String, Object>) map.get(keys[i]);
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(o -> Objects.toString(o, null)).toList() : List.of();
    }

    public Map<?, ?> getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? map : null;
    }

    public void createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
    }
}
