// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, CLONE_STACK, MOVE_TO_OTHER_INVENTORY,
    COLLECT_TO_CURSOR
}
