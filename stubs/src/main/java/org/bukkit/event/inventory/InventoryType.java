// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), BARREL(27, "Barrel"), SHULKER_BOX(27, "Shulker Box"), HOPPER(5, "Hopper"),
    FURNACE(3, "Furnace"), BLAST_FURNACE(3, "Blast Furnace"), SMOKER(3, "Smoker"),
    WORKBENCH(10, "Crafting"), CRAFTING(5, "Crafting"), PLAYER(36, "Inventory");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }
}
