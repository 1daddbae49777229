// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {
    @Override
    public String toString() {
        return getWorld.getName() + " " + (int) getX + " " + (int) getY + " " + (int) getZ;
    }
}
