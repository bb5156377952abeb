/*
 * Drives the kit plug-in's Main through onEnable and onCommand against a JUnit temporary data
 * folder, then checks chat replies, inventories and config.yml contents. Each test calls enable,
 * which can write config.yml, then builds and enables a fresh Main. run sends one command and
 * returns only the messages from that call, joined by "|". The told and dropped lists collect
 * every message, with colour codes removed, and every item the world drops. admin is an op and
 * user is not, and both start in the same world.
 */
package synovio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    /**
     * The world section holds a valid kit, iron with 40 stone. bad sits under the shared kits
     * section as a number rather than a list, and the tests expect it to be reported as corrupted
     * once per-world mode is off.
     */
    static final String KITS = "settings: {perWorld: true}\nkits: {bad: 5}\nworlds: {world: {iron: [{type: stone, amount: 40}]}}\n";
    @TempDir File dir;
    Main main = new Main();
    List<String> told = new ArrayList<>();
    List<ItemStack> dropped = new ArrayList<>();
    /**
     * Records overflow drops instead of printing them, so permissionsAndFullInventory can assert
     * on them.
     */
    World world = new World("world") {
        public void dropItemNaturally(Location at, ItemStack item) {dropped.add(item);}
    };
    /**
     * These initializers run after world's, which player() reads; placed above world, the players
     * would get a null world.
     */
    Player admin = player(true), user = player(false);

    Player player(boolean op) {
        Player p = new Player("p", new Location(world, 0, 64, 0)) {
            // Removes each section sign and the character after it, e.g. a GOLD prefix, so
            // assertions compare plain text.
            public void sendMessage(String message) {told.add(message.replaceAll("\u00A7.", ""));}
        };
        p.setOp(op);
        return p;
    }

    Main enable(String yml) throws Exception {
        // A null yml keeps the config.yml already in the folder, so a second enable(null) reloads
        // what the previous Main saved.
        if (yml != null) {Files.writeString(new File(dir, "config.yml").toPath(), yml);}
        main = new Main();
        main.setDataFolder(dir);
        main.onEnable();
        return main;
    }

    String run(Player p, String cmd, String... args) {
        // Marks where told ended, so two replies come back as e.g. "Available Kits:|Iron".
        int from = told.size();
        main.onCommand(p, new Command(cmd), cmd, args);
        return String.join("|", told.subList(from, told.size()));
    }

    String inv(Player p) {
        // Shows only the first two of the 36 slots, e.g. "[40 stone, null]" after a one-stack kit.
        return Arrays.asList(p.getInventory().getContents()).subList(0, 2).toString();
    }

    @Test
    void enableWritesPerWorldDefault() throws Exception {
        enable(null);
        assertTrue(Files.readString(new File(dir, "config.yml").toPath()).contains("perWorld: true"));
        // A flat file with no settings section still lets the user equip gold, even though its
        // list is empty.
        enable("gold: []\n");
        assertEquals("Kit Gold has been equipped", run(user, "kit", "gold"));
    }

    @Test
    void listKits() throws Exception {
        enable(null);
        assertEquals("Available Kits (world):|  (none yet - use /kit create <name>)", run(admin, "kit"));
        enable(KITS);
        assertEquals("Available Kits:|Iron", run(user, "kit"));
    }

    @Test
    void createKitSurvivesRestart() throws Exception {
        enable(null);
        assertEquals("/kit create <name>", run(admin, "kit", "create"));
        admin.getInventory().addItem(new ItemStack("stone", 5));
        // Names are matched case-insensitively and shown capitalised: IRON creates Iron, and iron
        // then updates that kit instead of adding a second one.
        assertEquals("Kit Iron has been created", run(admin, "kit", "create", "IRON"));
        assertEquals("Kit Iron has been updated", run(admin, "kit", "create", "iron"));
        enable(null);
        assertEquals("Kit Iron has been equipped", run(user, "kit", "iron"));
        assertEquals("[5 stone, null]", inv(user));
    }

    @Test
    void removeKit() throws Exception {
        enable(KITS);
        assertEquals("Kit Iron has been removed", run(admin, "kit", "remove", "iron"));
        assertEquals("Kit Iron does not exist", run(admin, "kit", "remove", "iron"));
    }

    @Test
    void getKit() throws Exception {
        enable(KITS);
        assertEquals("Kit Iron has been equipped", run(user, "kit", "iron"));
        assertEquals("[40 stone, null]", inv(user));
        assertEquals("Kit Gold does not exist", run(user, "kit", "gold"));
    }

    @Test
    void switchPerWorld() throws Exception {
        enable(KITS);
        assertEquals("Per-world kits: enabled|/skits perworld <true|false>", run(admin, "skits"));
        assertEquals("Enter either \"true\" or \"false\"", run(admin, "skits", "perworld", "maybe"));
        assertEquals("Per-world kits disabled - kits are now shared across all worlds", run(admin, "skits", "perworld", "off"));
        // Reloading from disk and still reading false shows the switch was saved; "off" counts as
        // false, although the hint names only true and false.
        assertEquals(false, enable(null).config.get("settings.perWorld"));
        // With per-world off only the shared kits section counts, so world's iron is gone and bad
        // is listed but cannot load.
        assertEquals("Kit Iron does not exist", run(admin, "kit", "iron"));
        assertEquals("Available Kits:|Bad", run(admin, "kit"));
        assertEquals("Kit Bad is corrupted and could not be loaded", run(admin, "kit", "bad"));
    }

    @Test
    void consoleIsRefused() throws Exception {
        enable(null);
        main.onCommand(told::add, new Command("skits"), "skits", new String[0]);
        assertEquals(List.of("This command can only be run by a player"), told);
    }

    @Test
    void permissionsAndFullInventory() throws Exception {
        enable(KITS);
        user.setPermission("synovio.kit.iron", false);
        // The admin still lists and equips Iron below, so the tests expect op status to outweigh
        // an explicit false.
        admin.setPermission("synovio.kit.iron", false);
        assertEquals("You do not have permission to use this kit", run(user, "kit", "iron"));
        assertEquals("Available Kits:|  (none yet)", run(user, "kit"));
        assertEquals("Available Kits (world):|Iron", run(admin, "kit"));
        for (String[] args : new String[][] {{"kit", "create", "x"}, {"kit", "remove", "iron"}, {"skits", "perworld", "off"}}) {
            assertEquals("You do not have permission to use this command", run(user, args[0], Arrays.copyOfRange(args, 1, 3)));
        }
        // 36 * 64 dirt fills every slot with a full stack, so all 40 stone must be dropped.
        admin.getInventory().addItem(new ItemStack("dirt", 36 * 64));
        assertEquals("Kit Iron equipped (some items dropped - inventory full)", run(admin, "kit", "iron"));
        assertEquals("[40 stone]", dropped.toString());
        // In nether the lookup finds no Iron, because KITS defines it only for world.
        admin.teleport(new Location(new World("nether"), 0, 64, 0));
        assertEquals("Kit Iron does not exist", run(admin, "kit", "iron"));
    }

    @Test
    void enableKeepsFalseAndMovesOnlyFlatLists() throws Exception {
        // Expects false to be kept, the top-level iron list to move under kits and motd, not a
        // list, to stay put.
        enable("settings: {perWorld: false}\niron: [{type: stone, amount: 2}]\nmotd: hi\n");
        assertEquals(false, main.config.get("settings.perWorld"));
        assertNull(main.config.get("iron"));
        assertEquals("[2 stone]", main.config.get("kits.iron").toString());
        assertEquals("hi", main.config.get("motd"));
    }
}
