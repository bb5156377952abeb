// Stand-in for the Bukkit server API: a stack of items of one type.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

public class ItemStack {
    private final String type;
    private int amount;

    public ItemStack(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("amount", amount);
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        // A missing amount fails here; Bukkit's deserialize falls back to an amount of 1.
        return new ItemStack(String.valueOf(map.get("type")), ((Number) map.get("amount")).intValue());
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
