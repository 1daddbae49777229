// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;

/** A snapshot of a block; a block that is no container has nothing more to keep. */
public class BlockState {
    private final Block block;
    private final Material type;

    public BlockState(Block block, Material type) {
        this.block = block;
        this.type = type;
    }

    /** The block the snapshot was taken of; null for a state stored in an item. */
    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    public boolean update(boolean force, boolean applyPhysics) {
        return true;
    }

    /** A detached copy, as item meta keeps it. */
    public BlockState copy() {
        return new BlockState(null, type);
    }
}
