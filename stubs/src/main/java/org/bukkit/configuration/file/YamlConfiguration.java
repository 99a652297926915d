// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Values under dotted paths such as "tag.name", read and written through SnakeYAML. */
public class YamlConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();
  private YamlConfiguration defaults;
  private boolean copyDefaults;

  /** An empty configuration for a missing or empty file. */
  public static YamlConfiguration loadConfiguration(File file) {
    if (!file.exists()) return new YamlConfiguration();
    try (Reader reader = Files.newBufferedReader(file.toPath())) {
      return loadConfiguration(reader);
    } catch (IOException e) {
      // A read error is thrown here; Bukkit logs it and returns the empty configuration.
      throw new RuntimeException(e);
    }
  }

  @SuppressWarnings("unchecked")
  public static YamlConfiguration loadConfiguration(Reader reader) {
    YamlConfiguration config = new YamlConfiguration();
    Object data = new Yaml().load(reader);
    if (data instanceof Map) config.root = (Map<String, Object>) data;
    return config;
  }

  public void setDefaults(YamlConfiguration defaults) {
    this.defaults = defaults;
  }

  public YamlConfiguration options() {
    return this;
  }

  /** With true, save also writes the defaults that the file lacks. */
  public YamlConfiguration copyDefaults(boolean value) {
    copyDefaults = value;
    return this;
  }

  @SuppressWarnings("unchecked")
  public Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
    }
    return value == null && defaults != null ? defaults.get(path) : value;
  }

  public boolean isSet(String path) {
    // A value found only in the defaults counts as set here; Bukkit's isSet ignores defaults
    // unless copyDefaults is on.
    return get(path) != null;
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public List<String> getStringList(String path) {
    List<String> list = new ArrayList<>();
    Object values = get(path);
    if (values instanceof List) {
      for (Object value : (List<?>) values) list.add(String.valueOf(value));
    }
    return list;
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    Map<String, Object> section = root;
    String[] keys = path.split("\\.");
    for (int i = 0; i < keys.length - 1; i++) {
      section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
    }
    // A null value is kept and saved as null, where Bukkit's set removes the key.
    section.put(keys[keys.length - 1], value);
  }

  public void save(File file) throws IOException {
    if (copyDefaults && defaults != null) merge(root, defaults.root);
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    file.getAbsoluteFile().getParentFile().mkdirs();
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }

  @SuppressWarnings("unchecked")
  private static void merge(Map<String, Object> into, Map<String, Object> from) {
    for (Map.Entry<String, Object> entry : from.entrySet()) {
      Object value = into.putIfAbsent(entry.getKey(), entry.getValue());
      if (value instanceof Map && entry.getValue() instanceof Map) {
        merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
      }
    }
  }
}
