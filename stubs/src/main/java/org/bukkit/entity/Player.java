// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * A player of an offline-mode server: the UUID comes from the name, an op has every permission and
 * anyone else none. What the player would see is printed, led by the name.
 */
public class Player extends HumanEntity implements CommandSender {
    private final boolean op;
    private boolean sneaking;

    public Player(World world, String name, boolean op) {
        super(world, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print(getName() + ": " + ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print(getName() + ": " + Bukkit.getServer().plain(message));
    }

    public void sendActionBar(Component message) {
        Bukkit.getServer().print(getName() + " action bar: " + Bukkit.getServer().plain(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print(getName() + " hears " + sound);
    }

    /** The client view is printed by the console on demand, so there is nothing to resend. */
    public void updateInventory() {
    }
}
