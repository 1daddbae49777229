// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** The holder of a double chest's combined inventory. */
public class DoubleChest implements InventoryHolder {
    private final Block left;
    private final Block right;

    public DoubleChest(Block left, Block right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide() {
        return (InventoryHolder) left.getState();
    }

    public InventoryHolder getRightSide() {
        return (InventoryHolder) right.getState();
    }

    @Override
    public Inventory getInventory() {
        return new DoubleChestInventory(left, right);
    }
}
