// Stand-in for the Bukkit server API: a player's 36 slots, at most 64 items to a stack.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    // Tops up stacks of the same type, then fills empty slots; returns what did not fit by argument index.
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            String type = items[i].getType();
            int rest = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && rest > 0; s++) {
                    if (pass == 1 && slots[s] == null) {slots[s] = new ItemStack(type, 0);}
                    if (slots[s] == null || !slots[s].getType().equals(type)) {continue;}
                    int put = Math.min(rest, 64 - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + put);
                    rest -= put;
                }
            }
            if (rest > 0) {leftover.put(i, new ItemStack(type, rest));}
        }
        return leftover;
    }
}
