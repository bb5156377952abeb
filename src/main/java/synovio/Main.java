/*
 * Stores item kits in the plugin config and serves them through the /kit and /skits player
 * commands. On enable it loads the config, moves older flat kit entries into the kits section, and
 * fills in the perWorld flag. Shared kits live under "kits.<name>" and per-world kits under
 * "worlds.<world>.<name>". kitPath and currentSection read the flag on every call, so toggling it
 * with /skits changes which set of kits every command sees, without moving any data. Each change
 * to the config is saved to disk as soon as it is made.
 */
package synovio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Null until onEnable assigns it; every command handler reads and writes through this field.
     */
    public FileConfiguration config;

    private static final String SETTINGS = "settings";
    private static final String KITS = "kits";
    private static final String WORLDS = "worlds";

    public void onEnable() {
        reloadConfig();
        config = getConfig();
        // Migration runs before the perWorld default is chosen so that migrated kits count as
        // shared ones: a top-level list "Sword" becomes "kits.sword", so contains(KITS) is true
        // and the default becomes false.
        migrateFlatKits();
        // The default (false if shared kits exist) is written only when the key is absent, so an
        // existing false survives a restart.
        if (!config.contains(SETTINGS + ".perWorld")) {
            config.set(SETTINGS + ".perWorld", !config.contains(KITS));
            saveConfig();
        }
    }

    // Moves kits stored as top-level lists into the "kits" section
    private void migrateFlatKits() {
        boolean changed = false;
        // Iterates over a copy because the loop adds and clears keys while walking them. Only List
        // values move. Other unknown keys stay where they are, and keys are lowercased to match
        // the lowercase names that kit() looks up.
        for (String key : new ArrayList<String>(config.getKeys(false))) {
            if (key.equals(SETTINGS) || key.equals(KITS) || key.equals(WORLDS)) {continue;}
            Object value = config.get(key);
            if (value instanceof List) {
                config.set(KITS + "." + key.toLowerCase(), value);
                // Setting null deletes the old top-level key, so the kit exists only once after
                // migration.
                config.set(key, null);
                changed = true;
            }
        }
        if (changed) {saveConfig();}
    }

    private boolean isPerWorld() {
        // getBoolean yields false for a missing key, but onEnable always writes this key before
        // any command can run.
        return config.getBoolean(SETTINGS + ".perWorld");
    }

    // Kits are allowed unless the permission is explicitly set to false
    private boolean hasKitPermission(Player player, String kitName) {
        // Example: with "synovio.kit.pvp" unset, hasPermission is false and isPermissionSet is
        // false, so the method falls through and allows the kit.
        String perm = "synovio.kit." + kitName;
        if (player.hasPermission(perm)) {return true;}
        if (player.isPermissionSet(perm)) {return false;}
        return true;
    }

    private boolean isKitAdmin(Player player) {
        return player.isOp() || player.hasPermission("synovio.admin");
    }

    private String kitPath(Player player, String kitName) {
        if (isPerWorld()) {
            // The world comes from the player's current location, so the same name resolves per
            // world: kit "pvp" in world "nether" gives "worlds.nether.pvp".
            return WORLDS + "." + player.getWorld().getName() + "." + kitName;
        }
        return KITS + "." + kitName;
    }

    private ConfigurationSection currentSection(Player player) {
        if (isPerWorld()) {
            // Returns null when no kit has been made in this world or mode yet; listKits checks
            // for that.
            return config.getConfigurationSection(WORLDS + "." + player.getWorld().getName());
        }
        return config.getConfigurationSection(KITS);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be run by a player");
            return true;
        }

        Player player = (Player) sender;

        // An unknown command name still returns true, so Bukkit shows no usage text.
        switch (command.getName().toLowerCase()) {
            case "kit": return kit(player, args);
            case "skits": return skits(player, args);
            default: return true;
        }

    }

    public boolean skits(Player player, String[] args) {

        if (!isKitAdmin(player)) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this command");
            return true;
        }

        // With no arguments, or with "perworld" and no value, the command only reports the current
        // state.
        if (args.length == 0) {
            player.sendMessage(ChatColor.GOLD + "Per-world kits: " + ChatColor.RED + (isPerWorld() ? "enabled" : "disabled"));
            player.sendMessage(ChatColor.RED + "/skits perworld <true|false>");
            return true;
        }

        if (!args[0].equalsIgnoreCase("perworld")) {
            player.sendMessage(ChatColor.RED + "/skits perworld <true|false>");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.GOLD + "Per-world kits: " + ChatColor.RED + (isPerWorld() ? "enabled" : "disabled"));
            player.sendMessage(ChatColor.RED + "/skits perworld <true|false>");
            return true;
        }

        boolean on;
        // Accepts true/on and false/off in any case; anything else changes nothing.
        if (args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("on")) {
            on = true;
        } else if (args[1].equalsIgnoreCase("false") || args[1].equalsIgnoreCase("off")) {
            on = false;
        } else {
            player.sendMessage(ChatColor.RED + "Enter either \"true\" or \"false\"");
            return true;
        }

        // Only the flag changes. Kits stored under the other layout stay in the config but are
        // hidden until the flag is switched back.
        config.set(SETTINGS + ".perWorld", on);
        saveConfig();

        if (on) {
            player.sendMessage(ChatColor.GOLD + "Per-world kits " + ChatColor.RED + "enabled"
                    + ChatColor.GOLD + " - kits are now specific to the world they're made in");
        } else {
            player.sendMessage(ChatColor.GOLD + "Per-world kits " + ChatColor.RED + "disabled"
                    + ChatColor.GOLD + " - kits are now shared across all worlds");
        }
        return true;
    }

    public boolean kit(Player player, String[] args) {

        if (args.length == 0) {
            listKits(player);
            return true;
        }

        // Any first argument other than create or remove is taken as a kit name, so a kit named
        // "create" or "remove" can be made but not fetched.
        String sub = args[0].toLowerCase();

        if (sub.equals("create") || sub.equals("remove")) {

            if (!isKitAdmin(player)) {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this command");
                return true;
            }

            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "/kit " + sub + " <name>");
                return true;
            }

            // Lowercased so that stored names match getKit lookups, which use the lowercased
            // args[0].
            String kitName = args[1].toLowerCase();
            if (sub.equals("create")) {
                return createKit(player, kitName);
            } else {
                return removeKit(player, kitName);
            }
        }

        return getKit(player, sub);
    }

    private void listKits(Player player) {

        // The world name in the header depends on op status alone, not on the synovio.admin
        // permission.
        if (isPerWorld() && player.isOp()) {
            player.sendMessage(ChatColor.GOLD + "Available Kits " + ChatColor.GRAY + "(" + player.getWorld().getName() + ")" + ChatColor.GOLD + ":");
        } else {
            player.sendMessage(ChatColor.GOLD + "Available Kits:");
        }

        boolean any = false;
        ConfigurationSection section = currentSection(player);
        if (section != null) {
            for (String kitName : section.getKeys(false)) {
                // Admins see every kit in the section. Other players see only the kits
                // hasKitPermission allows.
                if (isKitAdmin(player) || hasKitPermission(player, kitName)) {
                    any = true;
                    player.sendMessage(ChatColor.RED + capitalize(kitName));
                }
            }
        }

        // any also stays false when kits exist but none are visible to this player, so they see
        // "none yet".
        if (!any) {
            if (player.isOp()) {
                player.sendMessage(ChatColor.GRAY + "  (none yet - use /kit create <name>)");
            } else {
                player.sendMessage(ChatColor.GRAY + "  (none yet)");
            }
        }
    }

    private String capitalize(String s) {
        if (s == null || s.isEmpty()) {return s;}
        // Uppercases only the first character: "pvp" becomes "Pvp".
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public boolean createKit(Player player, String kitName) {

        List<ItemStack> items = new ArrayList<>();
        // Empty slots come back as null and are skipped. Each item is cloned so that later changes
        // to the player's own stacks do not alter the stored list. An empty inventory stores an
        // empty kit.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null) {
                items.add(item.clone());
            }
        }

        String path = kitPath(player, kitName);
        // Checked before the set only to pick the message; the set replaces an existing kit whole.
        boolean exists = config.contains(path);
        config.set(path, items);
        saveConfig();

        if (exists) {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " has been " + ChatColor.RED + "updated");
        } else {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " has been " + ChatColor.RED + "created");
        }
        return true;
    }

    public boolean removeKit(Player player, String kitName) {

        String path = kitPath(player, kitName);
        // Uses the same kitPath as creation, so only the kit in the current mode and world can be
        // removed.
        if (!config.contains(path)) {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " does not exist");
            return true;
        }

        config.set(path, null);
        saveConfig();

        player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " has been " + ChatColor.RED + "removed");
        return true;
    }

    public boolean getKit(Player player, String kitName) {

        String path = kitPath(player, kitName);
        if (!config.contains(path)) {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " does not exist");
            return true;
        }

        // Existence is checked first, so a missing kit reports "does not exist" whatever the
        // player's permissions.
        if (!isKitAdmin(player) && !hasKitPermission(player, kitName)) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use this kit");
            return true;
        }

        Object raw = config.get(path);
        // A non-list value at the path, such as a nested section, is reported here instead of
        // being cast.
        if (!(raw instanceof List)) {
            player.sendMessage(ChatColor.RED + "Kit " + capitalize(kitName) + " is corrupted and could not be loaded");
            return true;
        }

        List<ItemStack> items = new ArrayList<>();
        // Entries that are not ItemStacks are skipped silently. Clones keep the config's items
        // from being changed through the player's inventory.
        for (Object obj : (List<?>) raw) {
            if (obj instanceof ItemStack) {
                items.add(((ItemStack) obj).clone());
            }
        }

        // addItem returns the stacks that did not fit, keyed by their index in the array; the map
        // is empty when everything fit.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(items.toArray(new ItemStack[0]));

        for (ItemStack item : leftover.values()) {
            // Overflow is dropped at the player's feet rather than lost, and it also picks the
            // second message below.
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
        player.updateInventory();

        if (leftover.isEmpty()) {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " has been " + ChatColor.RED + "equipped");
        } else {
            player.sendMessage(ChatColor.GOLD + "Kit " + ChatColor.RED + capitalize(kitName) + ChatColor.GOLD + " equipped " + ChatColor.RED + "(some items dropped - inventory full)");
        }
        return true;
    }
}
