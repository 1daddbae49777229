// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

import org.bukkit.block.Block;
import org.bukkit.block.DoubleChest;
import org.bukkit.event.inventory.InventoryType;

/** A double chest's 54 slots: the left half's 27, then the right half's, both live. */
public class DoubleChestInventory extends Inventory {
    private final Block left;
    private final Block right;

    public DoubleChestInventory(Block left, Block right) {
        super(null, InventoryType.CHEST, 0, net.kyori.adventure.text.Component.text("Large Chest"));
        this.left = left;
        this.right = right;
    }

    @Override
    public InventoryHolder getHolder() {
        return new DoubleChest(left, right);
    }

    @Override
    public int getSize() {
        return 54;
    }

    @Override
    public ItemStack getItem(int index) {
        return half(index).getItem(index % 27);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        half(index).setItem(index % 27, item);
    }

    private Inventory half(int index) {
        return (index < 27 ? left : right).getContainerInventory();
    }
}
