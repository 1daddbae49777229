// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockExplodeEvent extends Event implements Cancellable {
    private final Block block;
    private final List<Block> blockList;

    public BlockExplodeEvent(Block block, List<Block> blockList) {
        this.block = block;
        this.blockList = blockList;
    }

    public Block getBlock() {
        return block;
    }

    public List<Block> blockList() {
        return blockList;
    }
}
