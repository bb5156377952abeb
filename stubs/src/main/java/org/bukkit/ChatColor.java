// Stand-in for the Bukkit server API: chat colours, each written as its colour code.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), RED('c'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
