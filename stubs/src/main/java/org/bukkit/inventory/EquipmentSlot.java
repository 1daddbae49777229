// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
