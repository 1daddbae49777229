// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

/** A chest: getInventory is the combined inventory when a chest of the same type stands beside it. */
public class Chest extends Container {
    public Chest(Block block, Material type, PersistentDataContainer data, Inventory inventory) {
        super(block, type, data, inventory);
    }

    @Override
    public Inventory getInventory() {
        Block partner = getBlock() == null ? null : partner(getBlock());
        if (partner == null) {
            return super.getInventory();
        }
        boolean thisLeft = getBlock().getX() + getBlock().getZ() < partner.getX() + partner.getZ();
        Block left = thisLeft ? getBlock() : partner;
        Block right = thisLeft ? partner : getBlock();
        return new DoubleChestInventory(left, right);
    }

    /** The chest of the same type beside this one, along x or z, or null. */
    static Block partner(Block block) {
        for (BlockFace face : new BlockFace[]{BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH}) {
            Block other = block.getRelative(face);
            if (other.getType() == block.getType()) {
                return other;
            }
        }
        return null;
    }
}
