// Stand-in for the Bukkit server API: a world, which reports what is dropped in it.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println("[" + name + "] dropped " + item + " at " + location);
    }
}
