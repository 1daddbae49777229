// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;

/** A snapshot with its own copy of the block's persistent data; update() writes it back. */
public class TileState extends BlockState {
    private final PersistentDataContainer data;

    public TileState(Block block, Material type, PersistentDataContainer data) {
        super(block, type);
        this.data = data;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Writes the data back while the block is still of this type. */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        Block block = getBlock();
        if (block == null || block.getType() != getType()) {
            return false;
        }
        block.setTileData(data.copy());
        return true;
    }
}
