// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit;

/** Legacy colours; each prints as its section-sign code. */
public enum ChatColor {
    BLACK('0'), DARK_GRAY('8'), GRAY('7'), WHITE('f'), RED('c'), GREEN('a'), YELLOW('e'), AQUA('b'), GOLD('6');

    public static final char COLOR_CHAR = '\u00a7';
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[]{COLOR_CHAR, code});
    }

    /** Removes every section-sign code from the text. */
    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll(COLOR_CHAR + ".", "");
    }
}
