// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names and hands it typed commands.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private static final Map<String, World> worlds = new HashMap<>();
    private static final Map<String, Player> players = new HashMap<>();

    private static Location spawn(String world) {
        return new Location(worlds.computeIfAbsent(world, World::new), 0, 64, 0);
    }

    private static Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, spawn("world")));
    }

    public static void main(String[] args) throws Exception {
        Map<String, Object> yml = new Yaml().load(Console.class.getClassLoader().getResourceAsStream("plugin.yml"));
        Map<?, ?> commands = (Map<?, ?>) yml.get("commands");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.setDataFolder(new File("plugins", (String) yml.get("name")));
        plugin.onEnable();
        CommandSender console = message -> System.out.println("[console] " + message);
        Player player = player("alex");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            CommandSender sender = player;
            if (words[0].equals("console") && words.length > 1) {
                sender = console;
                words = Arrays.copyOfRange(words, 1, words.length);
            }
            String word = words[0];
            if (word.startsWith("/")) {
                String label = word.substring(1);
                // Only exact command names match here. A Bukkit server also accepts the aliases
                // that plugin.yml declares, checks each command's declared permission before
                // calling onCommand, and sends the usage text when onCommand returns false.
                if (commands.containsKey(label)) {
                    plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
                } else {
                    System.out.println("Unknown command");
                }
            } else if (word.equals("player") && words.length == 2) {
                player = player(words[1]);
            } else if (word.equals("op")) {
                player.setOp(true);
            } else if (word.equals("perm") && words.length == 3) {
                player.setPermission(words[1], Boolean.parseBoolean(words[2]));
            } else if (word.equals("world") && words.length == 2) {
                player.teleport(spawn(words[1]));
            } else if (word.equals("give") && words.length == 3) {
                player.getInventory().addItem(new ItemStack(words[1], Integer.parseInt(words[2])));
            } else if (word.equals("inv")) {
                for (ItemStack item : player.getInventory().getContents()) {if (item != null) {System.out.println(item);}}
            }
        }
    }
}
