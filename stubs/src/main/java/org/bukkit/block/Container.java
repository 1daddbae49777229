// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

/** A container's state: the block's live inventory, or in an item its own copy. */
public class Container extends TileState implements InventoryHolder {
    private final Inventory inventory;

    public Container(Block block, Material type, PersistentDataContainer data, Inventory inventory) {
        super(block, type, data);
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A detached copy with copied data and contents, whose inventory's holder is the copy. */
    @Override
    public Container copy() {
        Inventory contents = new Inventory(null, inventory.getType(), inventory.getSize(), inventory.title());
        contents.setContents(inventory.getContents());
        Container copy = new Container(null, getType(), getPersistentDataContainer().copy(), contents);
        contents.setHolder(copy);
        return copy;
    }
}
