// Stand-in for the Bukkit server API: a configuration read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    public void load(File file) throws IOException {
        // A missing file leaves the config empty here; Bukkit's load throws FileNotFoundException.
        if (!file.exists()) {return;}
        Object root = new Yaml().load(Files.readString(file.toPath()));
        if (root instanceof Map) {fill(this, (Map<?, ?>) root);}
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(this)));
    }

    // Nested maps become sections, and the maps in a list become items.
    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) value);
                value = child;
            } else if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                // Every map in a list becomes an ItemStack here, whereas Bukkit only deserializes
                // maps tagged with the == key.
                for (Object item : (List<?>) value) {list.add(item instanceof Map ? ItemStack.deserialize((Map<?, ?>) item) : item);}
                value = list;
            }
            section.set(String.valueOf(entry.getKey()), value);
        }
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack) {return ((ItemStack) value).serialize();}
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {list.add(toYaml(item));}
            return list;
        }
        if (!(value instanceof ConfigurationSection)) {return value;}
        ConfigurationSection section = (ConfigurationSection) value;
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {map.put(key, toYaml(section.get(key)));}
        return map;
    }
}
