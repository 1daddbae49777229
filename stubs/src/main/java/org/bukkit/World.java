// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The blocks by position and the entities by the id the console names them with. */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<String, Entity> entities = new LinkedHashMap<>();
    private int droppedItems;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), position -> new Block(this, x, y, z));
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        Bukkit.getServer().print("world sound " + sound + " at " + location);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item drop = createItem(item);
        land(drop);
        return drop;
    }

    /** An item entity with the next id item1, item2, ..., not yet in the world. */
    public Item createItem(ItemStack item) {
        return new Item(this, "item" + ++droppedItems, UUID.randomUUID(), item);
    }

    public void land(Item drop) {
        addEntity(drop);
        Bukkit.getServer().print("dropped " + drop.getName() + ": " + Bukkit.getServer().describe(drop.getItemStack()));
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getName(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getName(), entity);
    }

    public Entity getEntity(String id) {
        return entities.get(id);
    }
}
