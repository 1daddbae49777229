// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/** The meta of an item that carries a block's state, such as a shulker box with its contents. */
public class BlockStateMeta extends ItemMeta {
    private BlockState state;

    public BlockStateMeta(BlockState state) {
        this.state = state;
    }

    public BlockState getBlockState() {
        return state.copy();
    }

    public void setBlockState(BlockState blockState) {
        state = blockState.copy();
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }
}
