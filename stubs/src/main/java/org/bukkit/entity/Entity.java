// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity of the world, named by its console id (a player by its name). */
public class Entity {
    private final World world;
    private final String name;
    private final UUID uniqueId;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private boolean valid = true;

    public Entity(World world, String name, UUID uniqueId) {
        this.world = world;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, 0, 64, 0);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        world.removeEntity(this);
    }
}
