// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockRedstoneEvent extends Event {
    private final Block block;
    private final int oldCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent) {
        this.block = block;
        this.oldCurrent = oldCurrent;
    }

    public Block getBlock() {
        return block;
    }

    public int getOldCurrent() {
        return oldCurrent;
    }

    /**
     * This starts at 0 unless set, while Bukkit takes the new current in the constructor.
     */
    private int newCurrent;

    public int getNewCurrent() {
        return newCurrent;
    }

    public void setNewCurrent(int current) {
        newCurrent = current;
    }
}
