// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A vehicle with 27 slots whose holder is the vehicle. */
public class ChestBoat extends Vehicle implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, InventoryType.CHEST, 27, Component.text("Chest Boat"));

    public ChestBoat(World world, String name, UUID uniqueId) {
        super(world, name, uniqueId);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
