// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** A player's 36 slots (0-8 the hotbar), the held hotbar slot and the off hand. */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;
    private ItemStack offHand;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, InventoryType.PLAYER, 36, Component.text("Inventory"));
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    /** The held stack, or air when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR, 0) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null || item.getType().isAir() ? null : item;
    }
}
