// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.World;

/** A vehicle with its riders. */
public class Vehicle extends Entity {
    private final List<Entity> passengers = new ArrayList<>();

    public Vehicle(World world, String name, UUID uniqueId) {
        super(world, name, uniqueId);
    }

    public boolean addPassenger(Entity passenger) {
        return passengers.add(passenger);
    }
}
