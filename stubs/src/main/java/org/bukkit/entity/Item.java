// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack lying in the world. */
public class Item extends Entity {
    private ItemStack stack;

    public Item(World world, String name, UUID uniqueId, ItemStack stack) {
        super(world, name, uniqueId);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() {
        return stack.clone();
    }

    public void setItemStack(ItemStack item) {
        stack = item.clone();
    }
}
