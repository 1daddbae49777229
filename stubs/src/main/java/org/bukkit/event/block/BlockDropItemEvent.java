// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockDropItemEvent extends Event implements Cancellable {
    private final BlockState blockState;
    private final List<Item> items;

    public BlockDropItemEvent(BlockState blockState, List<Item> items) {
        this.blockState = blockState;
        this.items = items;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public List<Item> getItems() {
        return items;
    }
}
