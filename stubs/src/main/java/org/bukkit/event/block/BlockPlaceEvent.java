// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit's constructor also takes the replaced state, the block placed against, canBuild and the
 * hand; this one takes three values.
 */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block blockPlaced;
    private final ItemStack itemInHand;
    private final Player player;

    public BlockPlaceEvent(Block blockPlaced, ItemStack itemInHand, Player player) {
        this.blockPlaced = blockPlaced;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlockPlaced() {
        return blockPlaced;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }
}
