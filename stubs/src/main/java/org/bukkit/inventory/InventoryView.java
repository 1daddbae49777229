// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

/** What a player has open: the top inventory, then the player's own 36 slots, under a title. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Component title;

    public InventoryView(HumanEntity player, Inventory top, Component title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public Component title() {
        return title;
    }

    /** The inventory a raw slot belongs to, or null outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + 36) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot within getInventory(rawSlot). */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
