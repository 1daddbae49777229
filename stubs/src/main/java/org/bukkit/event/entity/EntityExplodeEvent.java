// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event implements Cancellable {
    private final Entity entity;
    private final List<Block> blockList;

    public EntityExplodeEvent(Entity entity, List<Block> blockList) {
        this.entity = entity;
        this.blockList = blockList;
    }

    public Entity getEntity() {
        return entity;
    }

    public List<Block> blockList() {
        return blockList;
    }
}
